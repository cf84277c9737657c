/*
 * Reads byte ranges of a media file that may still be downloading. read and readTail first block
 * on the PartialFile until data is there (up to a limit, or the whole file), then readRange copies
 * the available bytes from one FileInputStream, opened lazily, guarded by a lock and shared by all
 * calls, and hands them to the chunk callback. Each failure is reported to the error callback and
 * in the returned TaskResult. close drops the stream so a later read reopens it; preload only
 * waits for the first bytes without reading them.
 */
package com.ad.media;

import com.ads.playback.ErrorCode;
import com.ads.playback.PartialFile;
import com.ad.media.playback.callback.ChunkCallback;
import com.ad.media.playback.callback.CompletionCallback;
import com.ad.media.playback.callback.ErrorCallback;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

class FileContentSource implements ContentSource {
    private static final String TAG = "com.a.a.w";
    private final Object lock = new Object();
    private final Storage storage;
    private final PartialFile source;
    private FileInputStream stream;

    // Reads the bytes in [startPos, endPos) from the cached file
    private TaskResult readRange(final int startPos, final int endPos, final ChunkCallback chunkCallback, ErrorCallback errorCallback, final boolean complete) {
        final FileInputStream streamCopy;
        final int length = endPos - startPos;

        synchronized (this.lock) {
            // The stream is opened on first use or after close; if opening fails, the storage
            // error type goes to both the callback and the result.
            if (this.stream == null) {
                Result<FileInputStream> fileResult = storage.openInputStream(source);

                if (fileResult.isSuccess) {
                    this.stream = fileResult.value;
                } else {
                    errorCallback.onError(fileResult.errorType);
                    return TaskResult.failure(fileResult.errorType);
                }
            }
            // A local reference is taken under the lock so the read below does not hold it.
            streamCopy = this.stream;
        }

        try {
            final ByteBuffer buffer = ByteBuffer.allocate(length);
            int totalRead = 0;
            // Each read passes its own file position because the stream is shared across
            // calls.
            FileChannel channel = streamCopy.getChannel();

            // Loops because a positional read may return fewer bytes than asked for; -1 means the
            // file ended early.
            while (totalRead < length) {
                int bytesRead = channel.read(buffer, (long) startPos + totalRead);

                if (bytesRead < 0) {
                    break;
                } else {
                    totalRead += bytesRead;
                }
            }
            // Hands over the backing array from arrayOffset, which is 0 for an allocated buffer,
            // together with startPos so the receiver knows where the chunk sits in the file; a
            // file shorter than endPos ends as STORAGE_ERROR.
            if (totalRead >= length) {
                chunkCallback.onChunk(buffer.array(), buffer.arrayOffset(), length, startPos, complete);

                return TaskResult.success();
            }
            errorCallback.onError(ErrorCode.STORAGE_ERROR);
            return TaskResult.failure(ErrorCode.STORAGE_ERROR);
        } catch (IOException e) {
            errorCallback.onError(ErrorCode.STORAGE_ERROR);
            return TaskResult.failure(ErrorCode.STORAGE_ERROR);
        }
    }

    FileContentSource(Storage storage, PartialFile file) {
        this.storage = storage;
        this.source = file;
    }

    @Override
    public final TaskResult read(int offset, int limit, ChunkCallback chunkCallback, ErrorCallback errorCallback) {
        // awaitRange returns how far the file is available: offset 0, limit 1000 and end 600 reads
        // 600 bytes with complete false, while end 1000 marks the chunk complete. When end is not
        // past offset nothing is read and success is returned.
        int end = this.source.awaitRange(offset, limit, chunkCallback, errorCallback);
        if (offset < end) {
            return readRange(offset, end, chunkCallback, errorCallback, end >= limit);
        }
        return TaskResult.success();
    }

    @Override
    public final TaskResult readTail(ChunkCallback chunkCallback, ErrorCallback errorCallback) {
        // Reads everything from byte 0 once the file is complete; an end of 0 reads nothing and
        // returns success.
        int end = this.source.awaitComplete(chunkCallback, errorCallback);
        if (end > 0) {
            return readRange(0, end, chunkCallback, errorCallback, true);
        }
        return TaskResult.success();
    }

    @Override
    public final void close() {
        synchronized (this.lock) {
            if (this.stream != null) {
                try {
                    // A failure on close is ignored; the field is cleared either way so the next
                    // read reopens the file.
                    this.stream.close();
                } catch (IOException e) {
                }
                this.stream = null;
            }
        }
    }

    @Override
    public final void preload(final int length, final CompletionCallback callback) {
        // The wrapping callbacks drop the data: a chunk marked complete becomes onComplete and any
        // error becomes onFailure, without its error code.
        int end = this.source.awaitRange(0, length, new ChunkCallback() {
            @Override
            public final void onChunk(byte[] data, int offset, int size, int position, boolean complete) {
                if (complete) {
                    callback.onComplete();
                }
            }
        }, new ErrorCallback() {
            @Override
            public final void onError(ErrorCode errorCode) {
                callback.onFailure();
            }
        });
        // onComplete is also called directly when awaitRange already reports at least length bytes
        // available.
        if (end >= length) {
            callback.onComplete();
        }
    }
}
