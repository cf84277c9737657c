/*
 * Mutable holder for two lists: content loaders and string labels.
 */
package com.ad.media;

import java.util.ArrayList;
import java.util.List;

final class PendingAdItems
{
    final List<ContentLoader> ads = new ArrayList<>();
    final List<String> labels = new ArrayList<>();
}
