package com.ad.media;

import com.ads.playback.PartialFile;
import com.ads.media.playback.markup.AdMarkup;

final class ContentLoader {
    // Drives the download-and-cache pass for a single AdMarkup.
    // Construction creates (but does not start) the worker thread.

    final AdMarkup request;
    final int index;
    final FrequencyCapStore source;
    final Fetcher decoder;
    /**
     * Created but not started; the owner must call start().
     */
    final Thread worker;
    private final PriorityGate limits;
    final LoaderListener loaderListener;

    ContentLoader(AdMarkup request, int index, FrequencyCapStore source, Fetcher decoder,
                  LoaderListener listener, PriorityGate limits) {
        this.request = request;
        this.index = index;
        this.source = source;
        this.decoder = decoder;

        this.limits = limits;

        worker = new Thread(
                new SafeTask() {
                    @Override
                    final void execute() {
                        for (final PartialFile item : source.getCaps(request)) {
                            // Files with no allowed bytes are skipped, not treated as failures.
                            int maxBytes = PriorityGate.bytesAllowed(item, index);
                            if (maxBytes > 0) {
                                // Under FLAG_ONE the fetch is capped at the item's declared size;
                                // otherwise it is capped at 2^30 bytes (1 GiB).
                                int cap = index == PlaybackFlags.FLAG_ONE ? item.size : 1_073_741_824;
                                Result result = decoder.fetch(item, cap);

                                if (!result.isSuccess) {
                                    // The first failure ends the pass, and onComplete is then
                                    // never called. Network errors are reported apart from other
                                    // errors.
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

                        loaderListener.onComplete(ContentLoader.this, index);
                    }
                }
        );

        // Assigned last; the worker reads it only when run, so the thread must not be started
        // inside this constructor.
        this.loaderListener = listener;
    }
}
