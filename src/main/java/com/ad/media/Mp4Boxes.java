/*
 * Turns the bytes of an MP4 file into a tree of typed box objects. parseBox takes one box whose
 * header the caller has already read from a ByteQueue and copies its payload out. parsePayload
 * then picks a class from the four-character type. Boxes with fields read them and return.
 * Container types fall through to a loop that cuts each child out as its own slice and parses it
 * recursively. Running out of bytes or seeking past a buffer's limit becomes a ParseException with
 * MOVIE_FILE_PARSE_ERROR. BoxReader keeps the state of a header walk over a file that is still
 * arriving, and says which byte range to read next.
 */
package com.ad.media;

import com.ad.media.playback.error.ParseException;
import com.ad.media.playback.log.LogSink;
import com.ad.media.playback.util.ByteQueue;
import com.ad.media.playback.util.ChunkHeader;
import com.ads.playback.ErrorCode;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The ISO base media (MP4) boxes the partial-cache player needs: the moov tree down to the sample
 * tables and the AVC / AAC decoder configs. Other boxes are kept as plain boxes without content.
 */
final class Mp4Boxes {
    private static final Charset ASCII = Charset.forName("US-ASCII");

    private Mp4Boxes() {
    }

    /**
     * Keeps only the low 32 bits, so an int read as -1 (0xffffffff) becomes 4294967295; unsigned
     * 32-bit counts, sizes and times pass through here before use.
     */
    static long toUnsigned(int value) {
        return value & 0xffffffffL;
    }

    /**
     * The result is compared with Arrays.equals against type bytes read from the file.
     */
    private static byte[] fourCc(String type) {
        return type.getBytes(ASCII);
    }

    /**
     * Children are filled only for the types whose switch case breaks into the child loop: moov,
     * trak, mdia, minf, stbl, stsd, avc1, avc3 and mp4a.
     */
    static class Box {
        /**
         * A child of this type has a 16-byte extended type after its header; the child loop steps
         * over it and counts it into the header size.
         */
        static final byte[] UUID_TYPE = fourCc("uuid");
        final List<Box> children = new ArrayList<Box>();
    }

    /**
     * The root under esds is a plain Descriptor; only ES and decoder config descriptors are ever
     * added as children.
     */
    static class Descriptor {
        final List<Descriptor> children = new ArrayList<Descriptor>();
    }

    static final class MovieBox extends Box {
        /**
         * The four-character type of a box class; only the movie box is looked up this way.
         */
        static byte[] typeOf(Class<? extends Box> clas) {
            if (clas == MovieBox.class) return fourCc("moov");
            throw new IllegalArgumentException(clas.getName());
        }
    }

    static final class TrackBox extends Box {
    }

    static final class MediaBox extends Box {
    }

    static final class MediaInfoBox extends Box {
    }

    static final class SampleTableBox extends Box {
    }

    static final class SampleDescriptionBox extends Box {
    }

    static final class MovieHeaderBox extends Box {
        /**
         * Duration is in timescale ticks, so a timescale of 1000 and a duration of 15000 is 15
         * seconds; version 1 reads the duration as a signed 64-bit long.
         */
        long timescale;
        long duration;
    }

    static final class MediaHeaderBox extends Box {
        /**
         * Ticks per second for this track's sample times.
         */
        long timescale;
    }

    static final class HandlerBox extends Box {
        /**
         * Kept as the four raw bytes from the file, such as "vide" or "soun", not decoded to a
         * string.
         */
        byte[] handlerType = new byte[4];
    }

    static final class VideoSampleEntry extends Box {
        int width;
        int height;
    }

    static final class AudioSampleEntry extends Box {
        int channels;
        int sampleRate;
    }

    static final class AvcConfigBox extends Box {
        int profile;
        int level;
        /**
         * Each parameter set is stored without its 16-bit length prefix.
         */
        byte[][] spsList;
        byte[][] ppsList;
    }

    static final class EsdsBox extends Box {
        Descriptor descriptor;
    }

    static final class EsDescriptor extends Descriptor {
    }

    /**
     * Holds the decoder specific info (for AAC the AudioSpecificConfig) found below it.
     */
    static final class DecoderConfigDescriptor extends Descriptor {
        /**
         * Stays null when no tag 5 descriptor is found inside the decoder config.
         */
        byte[] bytes;
    }

    static final class SttsBox extends Box {
        /**
         * count consecutive samples each last delta ticks, so (30, 1000) covers 30 samples of 1000
         * ticks each.
         */
        static final class SttsEntry {
            final long count;
            final long delta;

            SttsEntry(long count, long delta) {
                this.count = count;
                this.delta = delta;
            }
        }

        final List<SttsEntry> entries = new ArrayList<SttsEntry>();
    }

    static final class StscBox extends Box {
        /**
         * An entry holds from firstChunk, which is 1-based, up to the chunk before the next
         * entry's firstChunk.
         */
        static final class StscEntry {
            final int firstChunk;
            final int samplesPerChunk;

            StscEntry(int firstChunk, int samplesPerChunk) {
                this.firstChunk = firstChunk;
                this.samplesPerChunk = samplesPerChunk;
            }
        }

        final List<StscEntry> entries = new ArrayList<StscEntry>();
    }

    static final class StszBox extends Box {
        /**
         * When fixedSize is non-zero, every sample has that size and sizes stays null; otherwise
         * sizes holds count entries.
         */
        int fixedSize;
        int count;
        int[] sizes;
    }

    static final class Stz2Box extends Box {
        /**
         * Every field width (4, 8 or 16 bits) is widened to an int here.
         */
        int[] sizes;
    }

    static final class StcoBox extends Box {
        final List<Long> offsets = new ArrayList<Long>();
    }

    static final class Co64Box extends Box {
        /**
         * Same as stco, but each chunk offset is a 64-bit value.
         */
        final List<Long> offsets = new ArrayList<Long>();
    }

    static final class StssBox extends Box {
        /**
         * Sample numbers of the sync samples, 1-based.
         */
        final List<Long> entries = new ArrayList<Long>();
    }

    /**
     * Reads one box whose header (headerSize bytes of boxSize) has already been taken from the
     * queue; its payload must be queued in full.
     */
    static Box parseBox(ByteQueue queue, long boxSize, byte[] boxType, byte[] extendedType, int headerSize,
                        LogSink errors) throws ParseException {
        // boxSize includes the header, so a 1000-byte box with an 8-byte header has 992 payload
        // bytes; all of them must already be unread in the queue, so the caller waits until the
        // whole box has arrived.
        long payloadSize = boxSize - headerSize;
        if (payloadSize < 0 || payloadSize > queue.size - queue.position()) {
            throw new ParseException(ErrorCode.MOVIE_FILE_PARSE_ERROR, "box payload out of range", null);
        }
        byte[] payload = new byte[(int) payloadSize];
        queue.read(payload);
        try {
            // Reading past the payload raises BufferUnderflowException, and a skip or limit
            // outside a buffer raises IllegalArgumentException; both are logged and rethrown as
            // ParseException.
            return parsePayload(new String(boxType, ASCII), ByteBuffer.wrap(payload));
        } catch (BufferUnderflowException | IllegalArgumentException e) {
            errors.log("broken " + new String(boxType, ASCII) + " box: " + e);
            throw new ParseException(ErrorCode.MOVIE_FILE_PARSE_ERROR, "broken box " + new String(boxType, ASCII), e);
        }
    }

    /**
     * Cases that return directly are leaves. Cases that break leave in positioned at their first
     * child box. The default case returns a childless Box without reading the payload.
     */
    private static Box parsePayload(String type, ByteBuffer in) throws ParseException {
        Box box;
        switch (type) {
            case "moov":
                box = new MovieBox();
                break;
            case "trak":
                box = new TrackBox();
                break;
            case "mdia":
                box = new MediaBox();
                break;
            case "minf":
                box = new MediaInfoBox();
                break;
            case "stbl":
                box = new SampleTableBox();
                break;
            case "stsd": {
                box = new SampleDescriptionBox();
                // stsd has 8 bytes of its own before the sample entries.
                in.getInt(); // version and flags
                in.getInt(); // entry count; the entries follow as child boxes
                break;
            }
            case "mvhd": {
                MovieHeaderBox mvhd = new MovieHeaderBox();
                // Version 1 stores creation and modification times as 64-bit values (16 bytes) and
                // a 64-bit duration; version 0 uses 32-bit values (8 bytes and a 32-bit duration).
                int version = in.get();
                skip(in, 3);
                if (version == 1) {
                    skip(in, 16);
                    mvhd.timescale = toUnsigned(in.getInt());
                    mvhd.duration = in.getLong();
                } else {
                    skip(in, 8);
                    mvhd.timescale = toUnsigned(in.getInt());
                    mvhd.duration = toUnsigned(in.getInt());
                }
                return mvhd;
            }
            case "mdhd": {
                MediaHeaderBox mdhd = new MediaHeaderBox();
                int version = in.get();
                skip(in, 3);
                // The same version rule picks the width of the times that come before the
                // timescale.
                skip(in, version == 1 ? 16 : 8);
                mdhd.timescale = toUnsigned(in.getInt());
                return mdhd;
            }
            case "hdlr": {
                HandlerBox hdlr = new HandlerBox();
                skip(in, 8); // version, flags, pre_defined
                in.get(hdlr.handlerType);
                return hdlr;
            }
            case "avc1":
            case "avc3": {
                VideoSampleEntry entry = new VideoSampleEntry();
                // Width sits 24 bytes into the entry; with the 50 bytes after height, the fixed
                // part is 78 bytes, and in then points at child boxes such as avcC.
                skip(in, 6 + 2 + 16); // reserved, data reference index, pre_defined and reserved
                entry.width = in.getShort() & 0xffff;
                entry.height = in.getShort() & 0xffff;
                skip(in, 4 + 4 + 4 + 2 + 32 + 2 + 2); // resolutions, frame count, compressor, depth
                box = entry;
                break;
            }
            case "mp4a": {
                AudioSampleEntry entry = new AudioSampleEntry();
                skip(in, 6 + 2 + 8); // reserved, data reference index, reserved
                entry.channels = in.getShort() & 0xffff;
                skip(in, 2 + 4); // sample size, pre_defined and reserved
                // The rate is 16.16 fixed point and the shift keeps the integer part, so
                // 0xAC440000 gives 44100.
                entry.sampleRate = (int) (toUnsigned(in.getInt()) >>> 16);
                box = entry;
                break;
            }
            case "avcC": {
                AvcConfigBox avcC = new AvcConfigBox();
                in.get(); // configuration version
                avcC.profile = in.get() & 0xff;
                in.get(); // profile compatibility
                avcC.level = in.get() & 0xff;
                in.get(); // NAL length size
                // The SPS count is only the low 5 bits of its byte, so 0xE1 means one SPS; the PPS
                // count uses the whole next byte.
                avcC.spsList = readParameterSets(in, in.get() & 0x1f);
                avcC.ppsList = readParameterSets(in, in.get() & 0xff);
                return avcC;
            }
            case "esds": {
                EsdsBox esds = new EsdsBox();
                skip(in, 4); // version and flags
                esds.descriptor = new Descriptor();
                // The descriptors run to the end of this box's slice, which is its limit.
                readDescriptors(in, in.limit(), esds.descriptor);
                return esds;
            }
            case "stts": {
                SttsBox stts = new SttsBox();
                skip(in, 4);
                long count = toUnsigned(in.getInt());
                // The counter is a long because counts are unsigned 32-bit; a count larger than
                // the data ends in BufferUnderflowException.
                for (long i = 0; i < count; i++) {
                    stts.entries.add(new SttsBox.SttsEntry(toUnsigned(in.getInt()), toUnsigned(in.getInt())));
                }
                return stts;
            }
            case "stsc": {
                StscBox stsc = new StscBox();
                skip(in, 4);
                long count = toUnsigned(in.getInt());
                for (long i = 0; i < count; i++) {
                    int firstChunk = in.getInt();
                    int samplesPerChunk = in.getInt();
                    in.getInt(); // sample description index
                    stsc.entries.add(new StscBox.StscEntry(firstChunk, samplesPerChunk));
                }
                return stsc;
            }
            case "stsz": {
                StszBox stsz = new StszBox();
                skip(in, 4);
                stsz.fixedSize = in.getInt();
                stsz.count = in.getInt();
                // Read as a signed int and rejected when negative, because it sizes an array.
                if (stsz.count < 0) {
                    throw new ParseException(ErrorCode.MOVIE_FILE_PARSE_ERROR, "stsz sample count " + stsz.count, null);
                }
                if (stsz.fixedSize == 0) {
                    stsz.sizes = new int[stsz.count];
                    for (int i = 0; i < stsz.count; i++) {
                        stsz.sizes[i] = in.getInt();
                    }
                }
                return stsz;
            }
            case "stz2": {
                Stz2Box stz2 = new Stz2Box();
                skip(in, 4 + 3);
                int fieldSize = in.get() & 0xff;
                int count = in.getInt();
                if (count < 0) {
                    throw new ParseException(ErrorCode.MOVIE_FILE_PARSE_ERROR, "stz2 sample count " + count, null);
                }
                stz2.sizes = new int[count];
                for (int i = 0; i < count; i++) {
                    if (fieldSize == 4) {
                        // Two sizes share a byte, high nibble first, so 0x35 gives 3 then 5; with
                        // an odd count, the low nibble of the last byte is not used.
                        int packed = in.get() & 0xff;
                        stz2.sizes[i] = packed >>> 4;
                        if (++i < count) stz2.sizes[i] = packed & 0xf;
                    } else if (fieldSize == 8) {
                        stz2.sizes[i] = in.get() & 0xff;
                    } else if (fieldSize == 16) {
                        stz2.sizes[i] = in.getShort() & 0xffff;
                    } else {
                        throw new ParseException(ErrorCode.MOVIE_FILE_PARSE_ERROR, "stz2 field size " + fieldSize, null);
                    }
                }
                return stz2;
            }
            case "stco": {
                StcoBox stco = new StcoBox();
                skip(in, 4);
                long count = toUnsigned(in.getInt());
                for (long i = 0; i < count; i++) {
                    stco.offsets.add(toUnsigned(in.getInt()));
                }
                return stco;
            }
            case "co64": {
                Co64Box co64 = new Co64Box();
                skip(in, 4);
                long count = toUnsigned(in.getInt());
                for (long i = 0; i < count; i++) {
                    co64.offsets.add(in.getLong());
                }
                return co64;
            }
            case "stss": {
                StssBox stss = new StssBox();
                skip(in, 4);
                long count = toUnsigned(in.getInt());
                for (long i = 0; i < count; i++) {
                    stss.entries.add(toUnsigned(in.getInt()));
                }
                return stss;
            }
            default:
                return new Box();
        }
        // container boxes: the rest of the payload is a sequence of child boxes
        while (in.remaining() >= 8) {
            long size = toUnsigned(in.getInt());
            byte[] childType = new byte[4];
            in.get(childType);
            int header = 8;
            if (size == 1) {
                size = in.getLong();
                header = 16;
            } else if (size == 0) {
                size = in.remaining() + header;
            }
            if (Arrays.equals(childType, Box.UUID_TYPE)) {
                skip(in, 16);
                header += 16;
            }
            // Each child gets a slice limited to its own payload, so its parse cannot read into
            // the next sibling; the parent then moves past it.
            if (size < header || size - header > in.remaining()) {
                throw new ParseException(ErrorCode.MOVIE_FILE_PARSE_ERROR, "child box out of range", null);
            }
            ByteBuffer child = in.slice();
            child.limit((int) (size - header));
            skip(in, (int) (size - header));
            box.children.add(parsePayload(new String(childType, ASCII), child));
        }
        return box;
    }

    private static byte[][] readParameterSets(ByteBuffer in, int count) {
        byte[][] sets = new byte[count][];
        for (int i = 0; i < count; i++) {
            // Each set is preceded by a 16-bit big-endian length, the default ByteBuffer order.
            sets[i] = new byte[in.getShort() & 0xffff];
            in.get(sets[i]);
        }
        return sets;
    }

    /**
     * Reads the MPEG-4 descriptors in in up to end and adds them to parent: ES_Descriptor (tag 3)
     * holds DecoderConfigDescriptor (tag 4), whose DecoderSpecificInfo (tag 5) bytes it keeps.
     */
    private static void readDescriptors(ByteBuffer in, int end, Descriptor parent) {
        while (in.position() < end) {
            int tag = in.get() & 0xff;
            int length = 0;
            // The length takes up to four bytes of 7 bits each, and a set high bit means another
            // byte follows; 0x80 0x80 0x80 0x22 gives 34.
            for (int i = 0; i < 4; i++) {
                int b = in.get() & 0xff;
                length = (length << 7) | (b & 0x7f);
                if ((b & 0x80) == 0) break;
            }
            // Moving to next at the end of each pass passes over unknown tags and any bytes left
            // unread inside known ones.
            int next = in.position() + length;
            if (tag == 3) {
                EsDescriptor es = new EsDescriptor();
                skip(in, 2); // ES_ID
                // Flag 0x80 adds a 2-byte dependency id, 0x40 a URL preceded by its length byte,
                // and 0x20 a 2-byte OCR stream id.
                int flags = in.get() & 0xff;
                if ((flags & 0x80) != 0) skip(in, 2);
                if ((flags & 0x40) != 0) skip(in, in.get() & 0xff);
                if ((flags & 0x20) != 0) skip(in, 2);
                readDescriptors(in, next, es);
                parent.children.add(es);
            } else if (tag == 4) {
                DecoderConfigDescriptor config = new DecoderConfigDescriptor();
                // Object type 1, stream type 1, buffer size 3, max bitrate 4 and average bitrate 4
                // bytes.
                skip(in, 13); // object type, stream type, buffer size, bitrates
                while (in.position() < next) {
                    int innerTag = in.get() & 0xff;
                    int innerLength = 0;
                    for (int i = 0; i < 4; i++) {
                        int b = in.get() & 0xff;
                        innerLength = (innerLength << 7) | (b & 0x7f);
                        if ((b & 0x80) == 0) break;
                    }
                    if (innerTag == 5) {
                        config.bytes = new byte[innerLength];
                        in.get(config.bytes);
                    } else {
                        skip(in, innerLength);
                    }
                }
                parent.children.add(config);
            }
            in.position(next);
        }
    }

    /**
     * A position beyond the limit throws IllegalArgumentException, which parseBox turns into a
     * ParseException.
     */
    private static void skip(ByteBuffer in, int count) {
        in.position(in.position() + count);
    }

    /**
     * Walks box headers in the bytes of a file as they arrive, until the movie box is queued in
     * full and parsed. Mp4Extractor drives the walk through state; bytesNeeded tells how many more
     * bytes the walk waits for, or -1 (broken file), -2 (a box to skip) or -3 (movie parsed).
     */
    static final class BoxReader {
        /**
         * The header fields in the order they are read; PAYLOAD means the header is complete.
         */
        static final class State {
            static final int SIZE = 0;
            static final int TYPE = 1;
            static final int LARGE_SIZE = 2;
            static final int EXTENDED_TYPE = 3;
            static final int PAYLOAD = 4;
        }

        /**
         * Bytes received for the walk and not yet consumed.
         */
        final ByteQueue buffer = new ByteQueue();
        final LogSink errors;
        int state = State.SIZE;
        long boxSize;
        long headerSize;
        final byte[] boxType = new byte[4];
        final byte[] extendedType = new byte[16];
        long bytesNeeded;
        MovieBox parsedMovie;

        BoxReader(LogSink errors) {
            this.errors = errors;
        }

        /**
         * The range to read next, or null when the walk cannot go on. While more of the current
         * data is needed it continues right after the bytes read. For a box that is skipped it
         * jumps past the box, to the next box header.
         */
        final ChunkHeader nextHeader() {
            if (bytesNeeded > 0) {
                // A positive need asks for that many more bytes, starting right after the data
                // already read.
                return new ChunkHeader(0, bytesNeeded);
            }
            if (bytesNeeded == -2 && state == State.PAYLOAD) {
                // The box ends payload-size bytes past the read position; subtracting the queued
                // bytes gives how far past them to jump. With position 16, boxSize 1000,
                // headerSize 16 and 100 bytes queued, boxEnd is 1000, skip is 900, and the 8 bytes
                // at 900 hold the next box's size and type.
                long boxEnd = buffer.position() + boxSize - headerSize;
                long skip = boxEnd - buffer.size;
                return new ChunkHeader(skip, skip + 8);
            }
            // Any other value (0, -1, -3, or -2 outside PAYLOAD) ends the walk.
            return null;
        }
    }
}
