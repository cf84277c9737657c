/*
 * Runs one download pass, on a dedicated thread, over the files that the cap store lists for a
 * request, and reports the outcome to a listener. The worker walks the files in order and fetches
 * only those that PriorityGate.bytesAllowed grants bytes to at this loader's priority. It stops at
 * the first failure.
 */
package com.ad.media;

import com.ads.playback.PartialFile;
import com.ads.media.playback.markup.AdMarkup;

final class ContentLoader {
    // Drives the download-and-cache pass for a single AdMarkup.
    // Construction creates (but does not start) the worker thread.

    final AdMarkup request;
    final int priority;
    final FrequencyCapStore capStore;
    final Fetcher fetcher;
    final Thread worker;
    private final PriorityGate gate;
    final LoaderListener loaderListener;

    ContentLoader(AdMarkup request, int priority, FrequencyCapStore capStore, Fetcher fetcher,
                  LoaderListener listener, PriorityGate gate) {
        this.request = request;
        this.priority = priority;
        this.capStore = capStore;
        this.fetcher = fetcher;

        this.gate = gate;

        worker = new Thread(
                new SafeTask() {
                    @Override
                    final void execute() {
                        for (final PartialFile item : capStore.getCaps(request)) {
                            int maxBytes = PriorityGate.bytesAllowed(item, priority);
                            // Files granted zero or fewer bytes are skipped and are not treated as
                            // failures.
                            if (maxBytes > 0) {
                                // At FLAG_ONE priority the fetch is capped at the file's own size;
                                // any other priority uses the fixed 1_073_741_824 limit.
                                int cap = priority == PlaybackFlags.FLAG_ONE ? item.size : 1_073_741_824;
                                Result result = fetcher.fetch(item, cap);

                                if (!result.isSuccess) {
                                    // Connection and server errors end the pass through
                                    // onNetworkError; any other error ends it through onItemError,
                                    // which names the file.
                                    switch (result.errorType) {
                                        case NETWORK_CONNECTION_ERROR:
                                        case NETWORK_SERVER_ERROR:
                                            loaderListener.onNetworkError(ContentLoader.this);
                                            return;
                                        default:
                                            loaderListener.onItemError(ContentLoader.this, item, result.errorType);
                                            return;
                                    }
                                }
                            }
                        }

                        // Reached only when no fetch failed, which includes the cases where every
                        // file was skipped or the list was empty.
                        loaderListener.onComplete(ContentLoader.this, priority);
                    }
                }
        );

        // Assigned after the thread is built, and the task reads it only when it runs, so the
        // worker must be started only after construction returns.
        this.loaderListener = listener;
    }
}
