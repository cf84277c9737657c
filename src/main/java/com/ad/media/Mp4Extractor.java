/*
 * Reads an MP4 file through a ContentSource, finds and parses its movie box from streamed chunks,
 * then turns the video ('vide') and audio ('soun') tracks into sample tables plus decoder
 * configuration. Only after drainAndRun has run its success callback may seek, release,
 * queueBuffer, flushBuffer or getPosition be used, because those methods read the tables it
 * builds. After that the extractor keeps one read cursor per track. queueBuffer and flushBuffer
 * fetch the sample at the cursor, deliver it with its time and flags, and advance the cursor. seek
 * moves the video cursor to a key frame, and release then aligns the audio cursor to it.
 */
package com.ad.media;

import android.media.MediaCodec;

import com.ad.media.Mp4Boxes.BoxReader.State;
import com.ads.playback.ErrorCode;
import com.ad.media.playback.callback.ChunkCallback;
import com.ad.media.playback.callback.CompletionCallback;
import com.ad.media.playback.callback.ErrorCallback;
import com.ad.media.playback.error.ParseException;
import com.ad.media.playback.log.LogSink;
import com.ad.media.playback.extractor.sample.Sample;
import com.ad.media.playback.extractor.sample.SampleCallback;
import com.ad.media.playback.util.ArrayUtils;
import com.ad.media.playback.util.ByteQueue;
import com.ad.media.playback.util.ChunkHeader;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class Mp4Extractor {
  private static final String TAG = "com.a.a.bn";

  private final ContentSource sampleReader;
  private final LogSink errors;

  /**
   * Zero-based cursors into the video and audio sample tables. Each one advances by one only when
   * a sample's last chunk arrives.
   */
  private int videoSampleIndex = 0, audioSampleIndex = 0;
  private Mp4Boxes.MovieBox movieBox;
  private SampleTable videoTable, audioTable;
  /**
   * Movie duration in milliseconds, set by parseMovie and 0 until then.
   */
  private int durationMs;
  /**
   * Header-walking state for the current read pass. It is replaced when a read jumps ahead and set
   * to null once the movie box is accepted.
   */
  private Mp4Boxes.BoxReader atomParser;
  /**
   * Set once the movie box has been parsed and accepted, so any chunks delivered to the
   * drainAndRun callback afterwards are ignored.
   */
  private boolean finished = false;

  /**
   * Decoder setup for the video and audio tracks, filled by parseMovie and read by the
   * format-building subclass. Each stays null while the file has no matching track or has not been
   * parsed yet.
   */
  VideoConfig videoConfig;
  ByteChunk audioConfig;

  Mp4Extractor(ContentSource sampleReader, LogSink errors) {
    this.sampleReader = sampleReader;
    this.errors = errors;
  }

  /**
   * Returns the first child descriptor of the requested type, or null. It is used for the
   * descriptors nested inside esds.
   */
  private static <T> T findChildBox(Mp4Boxes.Descriptor box, Class<T> clas) {
    for (Mp4Boxes.Descriptor descriptor : box.children)
      if (clas.isInstance(descriptor)) return (T) descriptor;
    return null;
  }

  /**
   * Returns the first direct child box of the requested type, or null, so when boxes are
   * duplicated the earliest one is used.
   */
  private static <T> T findBox(Mp4Boxes.Box box, Class<T> clas) {
    for (Mp4Boxes.Box subBox : box.children)
      if (clas.isInstance(subBox)) return (T) subBox;
    return null;
  }

  /**
   * Fills in the duration, sample tables and decoder configs from the parsed movie box. It returns
   * false when the movie header is missing, when a timescale is zero, or when any box a 'vide' or
   * 'soun' track needs is missing. Tracks with other handler types are skipped, and a later track
   * of the same kind replaces an earlier one.
   */
  private boolean parseMovie() {
    if (movieBox == null) return false;
    Mp4Boxes.MovieHeaderBox mvhd = findBox(movieBox, Mp4Boxes.MovieHeaderBox.class);
    if (mvhd == null || mvhd.timescale == 0) return false;
    // Converts the header duration to milliseconds. For example, duration 450000 at timescale
    // 90000 gives 450000*1000/90000 = 5000 ms; multiplying before dividing keeps the sub-second
    // part.
    durationMs = (int) (mvhd.duration * 1000L / mvhd.timescale);
    List<Mp4Boxes.TrackBox> tracks = new ArrayList<>();
    for (Mp4Boxes.Box child : movieBox.children) {
      if (child instanceof Mp4Boxes.TrackBox) tracks.add((Mp4Boxes.TrackBox) child);
    }
    for (Mp4Boxes.TrackBox track : tracks) {
      Mp4Boxes.MediaBox media = findBox(track, Mp4Boxes.MediaBox.class);
      if (media == null) return false;
      Mp4Boxes.MediaHeaderBox mdhd = findBox(media, Mp4Boxes.MediaHeaderBox.class);
      Mp4Boxes.HandlerBox hdlr = findBox(media, Mp4Boxes.HandlerBox.class);
      if (hdlr == null) return false;
      if (Arrays.equals(hdlr.handlerType, "vide".getBytes())) {
        Mp4Boxes.MediaInfoBox minf = findBox(media, Mp4Boxes.MediaInfoBox.class);
        if (minf == null) return false;
        Mp4Boxes.SampleTableBox stbl = findBox(minf, Mp4Boxes.SampleTableBox.class);
        if (mdhd == null || mdhd.timescale == 0) return false;
        if (stbl == null) return false;
        videoTable = new SampleTable(mdhd.timescale, stbl, errors);
        Mp4Boxes.SampleDescriptionBox stsd = findBox(stbl, Mp4Boxes.SampleDescriptionBox.class);
        if (stsd == null) return false;
        Mp4Boxes.VideoSampleEntry avc1 = findBox(stsd, Mp4Boxes.VideoSampleEntry.class);
        if (avc1 == null) return false;
        Mp4Boxes.AvcConfigBox avcC = findBox(avc1, Mp4Boxes.AvcConfigBox.class);
        if (avcC == null) return false;
        if (avcC.spsList == null || avcC.spsList.length == 0 || avcC.spsList[0] == null
            || avcC.ppsList == null || avcC.ppsList.length == 0 || avcC.ppsList[0] == null) {
          return false;
        }

        // SPS and PPS are handed to the decoder with an Annex B start code
        ByteBuffer sps = ByteBuffer.allocate(4 + avcC.spsList[0].length);
        sps.put(new byte[]{0, 0, 0, 1});
        sps.put(avcC.spsList[0]);
        ((Buffer) sps).rewind();
        ByteBuffer pps = ByteBuffer.allocate(4 + avcC.ppsList[0].length);
        pps.put(new byte[]{0, 0, 0, 1});
        pps.put(avcC.ppsList[0]);
        ((Buffer) pps).rewind();
        videoConfig = new VideoConfig(avc1.width, avc1.height, sps, pps, avcC.profile, avcC.level);
      }
      if (Arrays.equals(hdlr.handlerType, "soun".getBytes())) {
        Mp4Boxes.MediaInfoBox minf = findBox(media, Mp4Boxes.MediaInfoBox.class);
        if (minf == null) return false;
        Mp4Boxes.SampleTableBox stbl = findBox(minf, Mp4Boxes.SampleTableBox.class);
        if (mdhd == null || mdhd.timescale == 0) return false;
        if (stbl == null) return false;
        audioTable = new SampleTable(mdhd.timescale, stbl, errors);
        Mp4Boxes.SampleDescriptionBox stsd = findBox(stbl, Mp4Boxes.SampleDescriptionBox.class);
        if (stsd == null) return false;
        Mp4Boxes.AudioSampleEntry mp4a = findBox(stsd, Mp4Boxes.AudioSampleEntry.class);
        if (mp4a == null) return false;
        Mp4Boxes.EsdsBox esds = findBox(mp4a, Mp4Boxes.EsdsBox.class);
        if (esds == null) return false;
        Mp4Boxes.EsDescriptor esDescriptor = findChildBox(esds.descriptor,
            Mp4Boxes.EsDescriptor.class);
        if (esDescriptor == null) return false;
        Mp4Boxes.DecoderConfigDescriptor decConfig = findChildBox(esDescriptor,
            Mp4Boxes.DecoderConfigDescriptor.class);
        if (decConfig == null) return false;
        // The sample rate and channel count from the mp4a entry travel in one chunk together with
        // the decoder-config bytes.
        audioConfig = new ByteChunk(mp4a.sampleRate, mp4a.channels, ByteBuffer.wrap(decConfig.bytes));
      }
    }
    return true;
  }

  /**
   * Moves the audio cursor to the audio key frame found for the current video sample's time, which
   * keeps the tracks aligned after a video seek. Both tables must exist.
   */
  public final void release() {
    long videoPositionUs = videoTable.getSampleTimeUs(videoSampleIndex);
    audioSampleIndex = audioTable.getOffsetForTime(videoPositionUs);
  }

  public final void seek(long targetPositionUs) {
    // Only the video cursor moves, to the key frame found for the target time. Call release
    // afterwards to bring the audio cursor along.
    videoSampleIndex = videoTable.getOffsetForTime(targetPositionUs);
  }

  public final void seekAndRead(long positionUs, final CompletionCallback callback) {
    // Preloads far enough to cover the sample at this position in each track, using the larger of
    // the two byte ends, or 0 when neither track exists. For example, a video end of 80000 and an
    // audio end of 95000 preload up to 95000.
    int position = videoTable != null ? Math.max(0, videoTable.getSampleEndForTime(positionUs)) : 0;
    if (audioTable != null) {
      position = Math.max(position, audioTable.getSampleEndForTime(positionUs));
    }
    sampleReader.preload(position, callback);
  }

  public final void drainAndRun(final Runnable callback, final ErrorCallback errorCallback) {
    // Each pass gets a fresh box reader, and readTail's chunks feed it until the movie box is
    // found.
    atomParser = new Mp4Boxes.BoxReader(errors);
    sampleReader.readTail(new ChunkCallback() {
      @Override
      public final void onChunk(byte[] data, int offset, int chunkLength, int chunkOffset,
          boolean chunkFinished) {
        if (finished) return;
        Mp4Boxes.BoxReader reader = atomParser;
        if (reader.parsedMovie == null) {
          ByteQueue queue = reader.buffer;
          // Only the chunk's own slice, offset to offset + chunkLength, is copied into the queue.
          queue.chunks.add(ByteBuffer.wrap(Arrays.copyOfRange(data, offset, offset + chunkLength)));
          queue.size += chunkLength;
          if (queue.chunkIndex < 0) {
            queue.chunkIndex = 0;
          }
          // Walk the box headers until more data is needed or the movie box has been read
          parse:
          while (true) {
            switch (reader.state) {
              case State.SIZE:
                // Each new box starts with a zero header length. The following states add to it: 4
                // for the size, 4 for the type, 8 for a 64-bit size and 16 for a uuid extended
                // type.
                reader.headerSize = 0L;
                if (queue.size < queue.position() + 4) {
                  reader.bytesNeeded = queue.position() + 8 - queue.size;
                  break parse;
                }
                reader.boxSize = Mp4Boxes.toUnsigned(queue.readInt());
                reader.state = State.TYPE;
                reader.headerSize += 4L;
                continue;
              case State.TYPE:
                if (queue.size < queue.position() + 4) {
                  reader.bytesNeeded = queue.position() + 4 - queue.size;
                  break parse;
                }
                queue.read(reader.boxType);
                reader.state = State.LARGE_SIZE;
                reader.headerSize += 4L;
                continue;
              case State.LARGE_SIZE:
                // A size of 0 marks a box that runs to the end of the file. This walker does not
                // follow such a box, so it stops with -1.
                if (reader.boxSize == 0L) {
                  reader.state = State.EXTENDED_TYPE;
                  reader.bytesNeeded = -1;
                  break parse;
                }
                if (reader.boxSize == 1L) {
                  // a size of 1 means a 64-bit size follows the type
                  if (queue.size < queue.position() + 8) {
                    reader.bytesNeeded = queue.position() + 8 - queue.size;
                    break parse;
                  }
                  reader.boxSize = queue.readLong();
                  reader.state = State.EXTENDED_TYPE;
                  reader.headerSize += 8L;
                  continue;
                }
                reader.state = State.EXTENDED_TYPE;
                continue;
              case State.EXTENDED_TYPE:
                // Only 'uuid' boxes carry the 16-byte extended type after the header.
                if (Arrays.equals(reader.boxType, Mp4Boxes.Box.UUID_TYPE)) {
                  if (queue.size < queue.position() + reader.extendedType.length) {
                    reader.bytesNeeded = reader.extendedType.length + queue.position() - queue.size;
                    break parse;
                  }
                  queue.read(reader.extendedType);
                  reader.state = State.PAYLOAD;
                  reader.headerSize += 16L;
                  continue;
                }
                reader.state = State.PAYLOAD;
                continue;
              case State.PAYLOAD:
                // The box ends at the current position plus whatever remains after the header. For
                // example, at position 100 with size 5000 and an 8-byte header, it ends at 100 +
                // 5000 - 8 = 5092. A size smaller than its header, or an end beyond int range,
                // stops the walk with -1.
                long boxEndLong = queue.position() + reader.boxSize - reader.headerSize;
                if (reader.boxSize < reader.headerSize || boxEndLong > Integer.MAX_VALUE) {
                  reader.bytesNeeded = -1;
                  break parse;
                }
                int boxEnd = (int) boxEndLong;
                // The movie box must be fully buffered before parseBox runs. On success -3 is
                // recorded and the walk stops; on a ParseException -1 is recorded.
                if (Arrays.equals(reader.boxType, Mp4Boxes.MovieBox.typeOf(Mp4Boxes.MovieBox.class))) {
                  if (queue.size < boxEnd) {
                    reader.bytesNeeded = boxEnd - queue.size;
                    break parse;
                  }
                  try {
                    reader.parsedMovie = (Mp4Boxes.MovieBox) Mp4Boxes.parseBox(queue, reader.boxSize,
                        reader.boxType, reader.extendedType, (int) reader.headerSize, reader.errors);
                    reader.bytesNeeded = -3;
                  } catch (ParseException e) {
                    reader.bytesNeeded = -1;
                  }
                  break parse;
                }
                // Any other box is skipped only when all of its bytes are already buffered.
                // Otherwise -2 is recorded and the walk stops.
                if (queue.size < boxEnd) {
                  reader.bytesNeeded = -2;
                  break parse;
                }
                queue.skipTo(boxEnd);
                reader.state = State.SIZE;
                continue;
              default:
                continue;
            }
          }
        }
        // A parsed movie box ends the pass. parseMovie validates it, and then either the success
        // callback runs once or the error callback reports a parse error.
        if (!finished && atomParser.parsedMovie != null) {
          movieBox = atomParser.parsedMovie;
          if (!parseMovie()) {
            errorCallback.onError(ErrorCode.MOVIE_FILE_PARSE_ERROR);
            return;
          }
          atomParser = null;
          finished = true;
          callback.run();
          return;
        }
        // When the current read ends without a movie box, the reader's next header decides what to
        // fetch. With a zero offset, reading continues right after this chunk and the buffered
        // state is kept. With a nonzero offset, reading starts that many bytes past the chunk's
        // end with a new reader. In both cases the range ends size bytes past this chunk's end and
        // is fed back into this same callback.
        if (chunkFinished) {
          ChunkHeader nextHeader = atomParser.nextHeader();
          if (nextHeader == null) {
            errorCallback.onError(ErrorCode.MOVIE_FILE_PARSE_ERROR);
            return;
          }
          if (nextHeader.offset == 0L) {
            int position = chunkOffset + chunkLength;
            Result result = sampleReader.read(position, (int) (position + nextHeader.size), this,
                errorCallback);
            if (!result.isSuccess) errorCallback.onError(result.errorType);
            return;
          }
          atomParser = new Mp4Boxes.BoxReader(errors);
          long position = chunkOffset + chunkLength;
          Result result = sampleReader.read((int) (nextHeader.offset + position),
              (int) (position + nextHeader.size), this, errorCallback);
          if (!result.isSuccess) errorCallback.onError(result.errorType);
        }
      }
    }, errorCallback);
  }

  /**
   * Delivers the video sample at the cursor to the sink, or signals end of stream once the cursor
   * is past the last sample. A sample may arrive in several chunks, which are gathered into one
   * buffer sized to the sample. The cursor advances only after the final chunk, so the next call
   * should wait until the sample is delivered.
   */
  public final void queueBuffer(final SampleCallback sink, final ErrorCallback errorCallback) {
    if (videoSampleIndex >= videoTable.sampleCount) {
      sink.onEndOfStream();
      return;
    }
    final int videoSampleOffset = videoTable.getSampleOffset(videoSampleIndex);
    final int videoSampleSize = videoTable.getSampleSize(videoSampleIndex);
    // The table returns -1 for a chunk or sample it cannot locate. The overflow check keeps offset
    // + size inside int range; for example, offset 2147483000 with size 1000 would exceed
    // 2147483647 and is rejected.
    if (videoSampleOffset < 0 || videoSampleSize < 0
        || videoSampleOffset > Integer.MAX_VALUE - videoSampleSize) {
      errorCallback.onError(ErrorCode.MOVIE_FILE_PARSE_ERROR);
      return;
    }
    final ByteBuffer buffer = ByteBuffer.allocate(videoSampleSize);
    Result result = sampleReader.read(videoSampleOffset, videoSampleOffset + videoSampleSize,
        new ChunkCallback() {
          @Override
          public final void onChunk(byte[] data, int offset, int length, int position, boolean finished) {
            buffer.put(data, offset, length);
            if (finished) {
              sink.onSample(new Sample(buffer.array(), buffer.arrayOffset(), videoSampleSize,
                  videoTable.getSampleTimeUs(videoSampleIndex),
                  videoTable.getSampleFlags(videoSampleIndex)));
              videoSampleIndex++;
            }
          }
        }, errorCallback);
    if (!result.isSuccess) errorCallback.onError(result.errorType);
  }

  /**
   * Audio counterpart of queueBuffer, with the same chunk gathering, validation and end-of-stream
   * rule, driven by the audio cursor.
   */
  public final void flushBuffer(final SampleCallback sink, final ErrorCallback errorCallback) {
    if (audioSampleIndex >= audioTable.sampleCount) {
      sink.onEndOfStream();
      return;
    }
    final int audioSampleOffset = audioTable.getSampleOffset(audioSampleIndex);
    final int audioSampleSize = audioTable.getSampleSize(audioSampleIndex);
    if (audioSampleOffset < 0 || audioSampleSize < 0
        || audioSampleOffset > Integer.MAX_VALUE - audioSampleSize) {
      errorCallback.onError(ErrorCode.MOVIE_FILE_PARSE_ERROR);
      return;
    }
    final ByteBuffer buffer = ByteBuffer.allocate(audioSampleSize);
    Result result = sampleReader.read(audioSampleOffset, audioSampleOffset + audioSampleSize,
        new ChunkCallback() {
          @Override
          public final void onChunk(byte[] data, int offset, int length, int position, boolean finished) {
            buffer.put(data, offset, length);
            if (finished) {
              sink.onSample(new Sample(buffer.array(), buffer.arrayOffset(), audioSampleSize,
                  audioTable.getSampleTimeUs(audioSampleIndex),
                  audioTable.getSampleFlags(audioSampleIndex)));
              audioSampleIndex++;
            }
          }
        }, errorCallback);
    if (!result.isSuccess) errorCallback.onError(result.errorType);
  }

  public final void close() {
    sampleReader.close();
  }

  public final int getDurationMs() {
    return durationMs;
  }

  /**
   * Time in microseconds of the current video sample, or -1 once the cursor is past the last timed
   * sample.
   */
  public final long getPosition() {
    return videoTable.getSampleTimeUs(videoSampleIndex);
  }

  /**
   * Per-track index built from the sample-table boxes: the chunk that holds each sample, each
   * sample's start time in microseconds, and the 1-based numbers of the sync samples. With these,
   * a sample's byte range, time and key-frame status can be looked up by index.
   */
  static final class SampleTable {
    /**
     * Returned as the flag for key-frame samples; 1 is also the key-frame bit in MediaCodec buffer
     * flags.
     */
    private static final int SYNC_FLAG = 1;

    private final long timescale;
    private final Mp4Boxes.StscBox sampleToChunk;
    private final Mp4Boxes.StszBox sampleSizes;
    private final Mp4Boxes.Stz2Box compactSampleSizes;
    private final Mp4Boxes.StcoBox chunkOffsets;
    private final Mp4Boxes.Co64Box chunkOffsets64;
    /**
     * Zero-based chunk index for each sample, derived from the stsc runs.
     */
    private final int[] sampleChunkIndex;
    private final long[] sampleTimesUs;
    /**
     * One-based numbers of the sync samples from stss. It is null when the box is absent, and then
     * every sample counts as a key frame.
     */
    private final long[] syncSampleNumbers;
    final int sampleCount;
    private final LogSink errors;

    SampleTable(long timescale, Mp4Boxes.SampleTableBox stbl, LogSink errors) {
      this.errors = errors;
      this.timescale = timescale;
      sampleToChunk = findBox(stbl, Mp4Boxes.StscBox.class);
      sampleSizes = findBox(stbl, Mp4Boxes.StszBox.class);
      compactSampleSizes = findBox(stbl, Mp4Boxes.Stz2Box.class);
      Mp4Boxes.SttsBox timeToSamples = findBox(stbl, Mp4Boxes.SttsBox.class);
      chunkOffsets = findBox(stbl, Mp4Boxes.StcoBox.class);
      chunkOffsets64 = findBox(stbl, Mp4Boxes.Co64Box.class);
      Mp4Boxes.StssBox avcSync = findBox(stbl, Mp4Boxes.StssBox.class);
      // The sample count comes from stsz when present, otherwise from the stz2 size list,
      // otherwise 0.
      sampleCount = sampleSizes != null ? sampleSizes.count : compactSampleSizes != null ? compactSampleSizes.sizes.length : 0;
      sampleChunkIndex = new int[sampleCount];
      int currentChunk = 0;
      int count = 0;
      int stscIndex = 0;
      int samplesPerChunk = 0;
      // Expands the stsc runs into one chunk number per sample. A new run is taken when its
      // 1-based first chunk is no later than the next chunk; otherwise the last run's
      // samples-per-chunk repeats in the next chunk. For example, with runs {first 1, 2 per chunk}
      // and {first 3, 1 per chunk}, six samples land in chunks 0,0,1,1,2,3. Without stsc, every
      // sample stays in chunk 0.
      for (int i = 0; i < sampleCount; i++) {
        if (count <= 0 && sampleToChunk != null) {
          if (sampleToChunk.entries.size() > stscIndex &&
              sampleToChunk.entries.get(stscIndex).firstChunk <= currentChunk + 2) {
            Mp4Boxes.StscBox.StscEntry stscEntry = sampleToChunk.entries.get(stscIndex);
            currentChunk = stscEntry.firstChunk - 1;
            count = stscEntry.samplesPerChunk;
            samplesPerChunk = count;
            stscIndex++;
          } else {
            count = samplesPerChunk;
            currentChunk++;
          }
        }
        sampleChunkIndex[i] = currentChunk;
        count--;
      }
      sampleTimesUs = new long[sampleCount];
      long currentTimeUs = 0;
      // Start times add up the stts deltas and are converted to microseconds. At timescale 90000
      // with delta 3000, samples start at 0, 33333 and 66666. Samples not covered by the stts
      // entries keep time 0.
      if (timeToSamples != null) {
        int index = 0;
        for (Mp4Boxes.SttsBox.SttsEntry entry : timeToSamples.entries) {
          for (int i = 0; i < entry.count && index < sampleCount; i++) {
            sampleTimesUs[index] = 1000000L * currentTimeUs / this.timescale;
            currentTimeUs += entry.delta;
            index++;
          }
        }
      }
      if (avcSync != null) {
        syncSampleNumbers = new long[avcSync.entries.size()];
        for (int i = 0; i < syncSampleNumbers.length; i++) {
          syncSampleNumbers[i] = avcSync.entries.get(i).intValue();
        }
      } else {
        syncSampleNumbers = null;
      }
    }

    /**
     * Index of the sample found by binary search over the start times. A negative search result
     * maps to sample 0.
     */
    private int findSampleForTime(long targetPositionUs) {
      int i = ArrayUtils.binarySearch(sampleTimesUs, targetPositionUs);
      return i < 0 ? 0 : i;
    }

    /**
     * Maps a sample index to a sync sample's zero-based index, using the 1-based sync list.
     * Without stss the index itself is returned. An index of 0 or less gives 0, an empty list
     * leaves the index unchanged, and an out-of-range search result falls back to the first sync
     * sample.
     */
    private int findKeyFrameBefore(int sampleIndex) {
      if (syncSampleNumbers == null) return sampleIndex;
      if (sampleIndex <= 0) return 0;
      if (syncSampleNumbers.length == 0) return sampleIndex;
      int i = ArrayUtils.binarySearch(syncSampleNumbers, sampleIndex + 1);
      if (i < 0 || i >= syncSampleNumbers.length) i = 0;
      return (int) (syncSampleNumbers[i] - 1);
    }

    /**
     * A sample's byte offset is its chunk's file offset, plus the sizes of the earlier samples in
     * the same chunk. The chunk offset comes from stco, or from co64 when stco is absent. For
     * example, a chunk offset of 1000 with earlier samples of 200 and 300 bytes gives 1500. A
     * chunk index beyond the offset table gives -1.
     */
    final int getSampleOffset(int sampleIndex) {
      int currentChunk = sampleChunkIndex[sampleIndex];
      int offset = 0;
      for (int i = sampleIndex - 1; i >= 0 && sampleChunkIndex[i] == currentChunk; --i) {
        offset += getSampleSize(i);
      }
      if (currentChunk < 0) {
        return -1;
      }
      int chunkOffset = 0;
      if (chunkOffsets != null) {
        if (chunkOffsets.offsets.size() <= currentChunk) {
          return -1;
        }
        chunkOffset = chunkOffsets.offsets.get(currentChunk).intValue();
      } else {
        assert chunkOffsets64 != null;
        if (chunkOffsets64.offsets.size() <= currentChunk) {
          return -1;
        }
        chunkOffset = chunkOffsets64.offsets.get(currentChunk).intValue();
      }
      return chunkOffset + offset;
    }

    /**
     * The key-frame sample index to start from for a given time; both seek and release use it.
     */
    final int getOffsetForTime(long positionUs) {
      return findKeyFrameBefore(findSampleForTime(positionUs));
    }

    /**
     * A nonzero stsz fixed size applies to every sample; otherwise the per-sample sizes come from
     * stsz or stz2. Indices past the table give -1.
     */
    final int getSampleSize(int sampleIndex) {
      if (sampleSizes != null) {
        if (sampleIndex >= sampleSizes.count) return -1;
        return sampleSizes.fixedSize == 0 ? sampleSizes.sizes[sampleIndex] : sampleSizes.fixedSize;
      }
      assert compactSampleSizes != null;
      return sampleIndex < compactSampleSizes.sizes.length ? compactSampleSizes.sizes[sampleIndex] : -1;
    }

    /**
     * The byte just past the sample found for the time. A negative search result gives 0.
     */
    final int getSampleEndForTime(long positionUs) {
      int i = ArrayUtils.binarySearch(sampleTimesUs, positionUs);
      if (i < 0) return 0;
      return getSampleOffset(i) + getSampleSize(i);
    }

    /**
     * Returns -1 past the end of the times array.
     */
    final long getSampleTimeUs(int sampleIndex) {
      return sampleTimesUs.length <= sampleIndex ? -1 : sampleTimesUs[sampleIndex];
    }

    /**
     * Decoder flags for a sample. Past the last sample it returns end of stream. It returns the
     * sync flag when there is no stss or when the sample's 1-based number appears in it, and 0
     * otherwise.
     */
    final int getSampleFlags(int sampleIndex) {
      if (sampleCount <= sampleIndex) return MediaCodec.BUFFER_FLAG_END_OF_STREAM;
      if (syncSampleNumbers == null) return SYNC_FLAG;
      long sampleNumber = sampleIndex + 1;
      int i = ArrayUtils.binarySearch(syncSampleNumbers, sampleNumber);
      if (i >= 0 && i < syncSampleNumbers.length && syncSampleNumbers[i] == sampleNumber) return SYNC_FLAG;
      return 0;
    }
  }

}
