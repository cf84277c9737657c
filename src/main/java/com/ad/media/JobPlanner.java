/*
 * Chooses loaders to stop (ads) and request labels to start (labels) for Dispatcher.
 */
package com.ad.media;

import java.util.List;

interface JobPlanner {

    PendingAdItems plan(ListenerRegistry listenerRegistry, List<ContentLoader> jobs);
}
