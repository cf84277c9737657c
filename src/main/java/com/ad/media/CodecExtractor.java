/*
 * Holds the state that the media callbacks share. It builds one ResultHolder and passes it to the
 * base dispatcher, and it keeps the storage used to open files and the ErrorCallback handed to
 * source operations. Callbacks are queued through the inherited onResult, and each one acts on the
 * holder's result field, which is null while no source is open.
 */
package com.ad.media;

import android.media.MediaFormat;
import com.ad.media.playback.callback.ErrorCallback;
import com.ad.media.playback.extractor.sample.SampleCallback;

class CodecExtractor extends HandlerDispatcher<ResultHolder> {
    static final String tag = CodecExtractor.class.getName();
    final Storage config;
    final ErrorCallback mode;

    CodecExtractor(Thread.UncaughtExceptionHandler ueh, Storage storage, ErrorCallback errorCallback) {
        super("com.five_corp.ad.MediaCodecExtractor", new ResultHolder(), ueh);
        this.config = storage;
        this.mode = errorCallback;
    }

    interface Submitter {
        void submit(Callback<ResultHolder> callback);
    }

    interface FormatListener {
        void onFormatReady(int trackIndex, MediaFormat videoFormat, MediaFormat audioFormat);
    }

    final void submitBuffer(SampleCallback bufferData) {
        onResult(new Callback<ResultHolder>() {
            @Override
            public final void accept(ResultHolder holder) {
                // A buffer that arrives with no open source is dropped, and no error is reported.
                if (holder.result != null) {
                    holder.result.queueBuffer(bufferData, CodecExtractor.this.mode);
                }
            }
        });
    }

}
