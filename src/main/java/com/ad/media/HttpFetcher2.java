/*
 * Downloads a PartialFile over HTTP into storage, resuming from the bytes already stored. fetch
 * serializes work on each file name through KeyLockManager, reads the file's state from Storage,
 * and downloads only when the file is not complete. downloadRange requests a byte range and writes
 * the body through writeStream and writeChunk, which add each chunk to disk and then to the
 * PartialFile. Once the response reaches the end of the resource, it writes a success marker.
 * Failures return as TaskResult error codes; client errors and several storage failures also go to
 * ErrorReporter.
 */
package com.ad.media;

import com.ads.playback.ErrorCode;
import com.ads.playback.PartialFile;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

class HttpFetcher2 implements Fetcher {

    private static final String logTag = "com.a.a.cj";

    /**
     * One lock per file name, so concurrent fetches of the same file run one after another.
     */
    private final KeyLockManager keyedLocks;

    private final ErrorReporter errorReporter;

    final Storage store;

    @Override
    public final TaskResult fetch(PartialFile file, int maxBytes) {
        final FetchTask task = new FetchTask() {
            @Override
            final void execute() {
                // Storage is read before isComplete is checked, and a failed read ends the task
                // with that result.
                TaskResult readResult = store.readFile(file);
                if (!readResult.isSuccess) {
                    this.result = readResult;
                    return;
                }
                if (file.isComplete()) {
                    this.result = TaskResult.success();
                    return;
                }
                Result result = HttpFetcher2.this.downloadRange(file, maxBytes);
                if (!result.isSuccess) {
                    this.result = TaskResult.failure(result.errorType);
                    return;
                }
                this.result = TaskResult.success();
            }
        };
        try {
            // runExclusive runs the task on this thread once no other fetch holds this file name,
            // so task.result is set when it returns.
            this.keyedLocks.runExclusive(file.getFileName(), task);
        } catch (InterruptedException e) {
            // Interruption while waiting for the file's lock is reported as an interrupted network
            // error.
            return TaskResult.failure(ErrorCode.NETWORK_INTERRUPTED_ERROR);
        }
        return task.result;
    }

    HttpFetcher2(Storage storageManager, KeyLockManager fileLockManager, ErrorReporter errorReporter) {
        this.store = storageManager;
        this.keyedLocks = fileLockManager;
        this.errorReporter = errorReporter;
    }

    /**
     * Returns success when the body was written, whether or not the file became complete;
     * completion is signalled through markComplete.
     */
    final TaskResult downloadRange(PartialFile file, int maxBytes) {
        int filePosition = file.getBytesLoaded();
        ErrorCode errorCode;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection)new URL(file.key).openConnection();
            // A read timeout while the body is copied throws SocketTimeoutException, an
            // InterruptedIOException, which writeStream maps to NETWORK_INTERRUPTED_ERROR; a
            // timeout while connecting maps to NETWORK_CONNECTION_ERROR.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setUseCaches(true);
            conn.setDoInput(true);
            // 1073741824 stands for "no upper bound"
            if (maxBytes < 1073741824) {
                // Range ends are inclusive: with nothing stored and maxBytes 500000 the header is
                // bytes=0-499999.
                conn.setRequestProperty("Range", "bytes=" + filePosition + "-" + (maxBytes - 1));
            } else if (filePosition > 0) {
                conn.setRequestProperty("Range", "bytes=" + filePosition + "-");
            }
            conn.connect();
            int responseCode = conn.getResponseCode();
            if (200 <= responseCode && responseCode < 300) {
                InputStream src = conn.getInputStream();
                // A 200 answer carries the whole resource, so the bytes already stored are skipped.
                if (responseCode == 200 && filePosition > 0) {
                    long toSkip = filePosition;
                    // The stored prefix is read and dropped in 16 KB blocks; a body that ends
                    // first raises an IOException, giving NETWORK_CONNECTION_ERROR.
                    byte[] skipBuf = new byte[16384];
                    while (toSkip > 0) {
                        int skipped = src.read(skipBuf, 0, (int) Math.min(skipBuf.length, toSkip));
                        if (skipped < 0) {
                            throw new IOException("Body shorter than stored bytes");
                        }
                        toSkip -= skipped;
                    }
                }
                TaskResult result = this.writeStream(src, file);
                if (!result.isSuccess) {
                    return result;
                }
                // Content-Range bytes 0-499999/2000000 gives endByte 499999 and size 2000000, and
                // 2000000 <= 500000 is false, so the file stays incomplete; bytes 0-999/1000
                // counts as full, as does a response with no such header.
                String contentRange = conn.getHeaderField("content-range");
                boolean isFullContent = true;
                if (contentRange != null) {
                    String[] parts = contentRange.split("/", 2);
                    int contentSize = Integer.parseInt(parts[1], 10);
                    int endByte = Integer.parseInt(parts[0].split("-")[1], 10);
                    isFullContent = contentSize <= endByte + 1;
                }
                if (isFullContent) {
                    // The marker is written before markComplete, so the in-memory flag is set only
                    // after storage has recorded completion.
                    TaskResult markerResult = this.store.writeSuccessMarker(file);
                    if (!markerResult.isSuccess) {
                        this.errorReporter.report(file, markerResult.errorType);
                        return markerResult;
                    }
                    file.markComplete();
                }
                return TaskResult.success();
            }
            // A 416 (range not satisfiable) is taken to mean nothing is left to fetch, so the file
            // is marked complete if the marker can be written.
            if (responseCode == 416) {
                TaskResult markerResult = this.store.writeSuccessMarker(file);
                if (markerResult.isSuccess) {
                    file.markComplete();
                }
                return markerResult;
            }
            // Redirect codes that reach here are reported and returned like client errors.
            if (responseCode / 100 == 3) {
                this.errorReporter.report(file, ErrorCode.NETWORK_CLIENT_ERROR);
                return TaskResult.failure(ErrorCode.NETWORK_CLIENT_ERROR);
            }
            if (responseCode / 100 == 4) {
                this.errorReporter.report(file, ErrorCode.NETWORK_CLIENT_ERROR);
                return TaskResult.failure(ErrorCode.NETWORK_CLIENT_ERROR);
            }
            // Server errors are returned but not reported.
            if (responseCode / 100 == 5) {
                return TaskResult.failure(ErrorCode.NETWORK_SERVER_ERROR);
            }
            // Any other status, such as 1xx, counts as a connection error.
            return TaskResult.failure(ErrorCode.NETWORK_CONNECTION_ERROR);
        } catch (MalformedURLException e) {
            this.errorReporter.report(file, ErrorCode.NETWORK_CLIENT_ERROR);
            errorCode = ErrorCode.NETWORK_CLIENT_ERROR;
        } catch (IOException e) {
            // Connection and read failures are returned without being reported.
            errorCode = ErrorCode.NETWORK_CONNECTION_ERROR;
        } finally {
            if (conn != null) {
                // Runs on every path, including the early returns above.
                conn.disconnect();
            }
        }
        return TaskResult.failure(errorCode);
    }

    /**
     * Copies src into the file's output stream until end of stream; read failures become network
     * codes and write failures STORAGE_ERROR.
     */
    private TaskResult writeStream(InputStream src, PartialFile file) {
        Result<FileOutputStream> streamResult = this.store.openOutputStream(file);
        if (!streamResult.isSuccess) {
            // If the stream cannot be opened, the file's listeners are failed instead of the error
            // being sent to ErrorReporter.
            file.failListeners(streamResult.errorType);
            return TaskResult.failure(streamResult.errorType);
        }
        FileOutputStream out = streamResult.value;
        try {
            FileChannel chan = out.getChannel();
            byte[] buf = new byte[16384];
            while (true) {
                int n;
                // read failures are network errors, write failures below are storage errors
                try {
                    n = src.read(buf);
                } catch (InterruptedIOException e) {
                    return TaskResult.failure(ErrorCode.NETWORK_INTERRUPTED_ERROR);
                } catch (IOException e) {
                    return TaskResult.failure(ErrorCode.NETWORK_CONNECTION_ERROR);
                }
                if (n < 0) {
                    return TaskResult.success();
                }
                // A zero-byte read writes nothing and reads again.
                if (n <= 0) continue;
                // The position before the write is passed so writeChunk can cut the file back to
                // it.
                long filePosition = chan.position();
                TaskResult writeResult = this.writeChunk(file, chan, filePosition, buf, n);
                if (writeResult.isSuccess) continue;
                return writeResult;
            }
        } catch (IOException e) {
            this.errorReporter.report(file, ErrorCode.STORAGE_ERROR);
            return TaskResult.failure(ErrorCode.STORAGE_ERROR);
        } finally {
            // A return inside finally replaces any earlier result, so a failed close turns even a
            // finished copy into STORAGE_ERROR.
            try {
                out.close();
            } catch (IOException e) {
                this.errorReporter.report(file, ErrorCode.STORAGE_ERROR);
                return TaskResult.failure(ErrorCode.STORAGE_ERROR);
            }
        }
    }

    private TaskResult writeChunk(PartialFile file, FileChannel chan, long pos, byte[] buf, int len) throws IOException {
        try {
            int retry = 0;
            int written = 0;
            ByteBuffer bb = ByteBuffer.wrap(buf, 0, len);
            // FileChannel.write may write fewer bytes than remain, so up to 128 calls are made; a
            // chunk still short afterwards raises an IOException that writeStream turns into
            // STORAGE_ERROR.
            while (retry < 128 && written < len) {
                written += chan.write(bb);
                ++retry;
            }
            if (written < len) {
                throw new IOException("FileChannel can not complete writing. Maybe DiskFull.");
            }
        } catch (InterruptedIOException e) {
            // On an interrupted write the file is cut back to pos and the chunk is written again,
            // and the call reports an interrupted network error without calling append.
            chan.truncate(pos);
            this.writeChunk(file, chan, pos, buf, len);
            return TaskResult.failure(ErrorCode.NETWORK_INTERRUPTED_ERROR);
        }
        // append runs only after the whole chunk is on disk, keeping the PartialFile's byte count
        // in step with the file.
        file.append(buf, len);
        return TaskResult.success();
    }

    abstract class FetchTask
    extends SafeTask {
        /**
         * If execute throws, SafeTask logs it and this default leaves a failure with EMPTY.
         */
        TaskResult result = TaskResult.failure(ErrorCode.EMPTY);

    }
}
