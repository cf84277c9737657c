/*
 * Concrete AdApi implementation that adds no members, so it only has what AdApi itself provides.
 */
package com.ad.media;

public class NoOpAdListener implements AdApi {
}
