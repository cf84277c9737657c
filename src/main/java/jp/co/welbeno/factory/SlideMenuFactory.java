/*
 * Marker interface with no methods, implemented by DefaultSlideMenuFactory.
 */
package jp.co.welbeno.factory;

public interface SlideMenuFactory {
}
