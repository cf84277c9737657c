// Stand-in for the video-ad SDK's ad server, for local runs and tests; answers from ad-catalog.json.
// Loopback only (127.0.0.1). The wire format is the SDK's own (DefaultAdRequestSerializer for the URLs, SessionState for
// the ad check JSON); the rules are listed in the catalog's "_about" entry. Endpoints (relative to baseUrl(), which is the
// value for the system property ad.api.base_url): GET ad/check, ad/beacon, ad/redirect, track, media/*; POST ad/error, log.
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AdServer extends LoopbackServer {
    private static final ObjectMapper JSON = new ObjectMapper();
    private static final ZoneId JST = ZoneId.of("Asia/Tokyo");
    /** Codes of the SDK's CreativeType and AdMarkup.AdBlock.ClickType, by position. */
    private static final List<String> CREATIVE_TYPES = Arrays.asList("NOT_LOADED", "MOVIE", "IMAGE");
    private static final List<String> CLICK_TYPES = Arrays.asList("NONE", "PAUSE_RESUME", "REDIRECT", "PLAY_IN_FULLSCREEN", "TOGGLE_SOUND");
    /** Codes of AdMarkup.AdBlock.ShowButtonMode (when a W320_H180 ad's close button shows), by position. */
    private static final List<String> BUTTON_MODES = Arrays.asList("NONE", "ALL_TIME", "AFTER_VIEW_THROUGH", "BEFORE_VIEW_THROUGH");
    /** Markup keys copied from a catalog ad as they are, when present. */
    private static final String[] PASSED_KEYS = {"adId", "campaignId", "creativeId", "width", "height", "sizeType",
            "redirectType", "countTrigger", "countLimit", "maxActive", "viewabilityThreshold", "advertiserName",
            "adParameter", "impression", "viewableImpression", "durationMs", "playerType", "bufferMs"};
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    private final JsonNode cat;
    /** Receive times of IMPRESSION beacons, by app id, advertising id and creative id. */
    private final Map<String, List<Long>> impressions = new HashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    private AdServer(JsonNode cat, int port) throws IOException {
        super(port, "ad-server", 4);
        this.cat = cat;
    }

    /** Starts serving the catalog on 127.0.0.1:port (0 = any free port). */
    public static AdServer start(int port, File catalog) throws IOException {
        AdServer s = new AdServer(JSON.readTree(catalog), port);
        s.http.start();
        return s;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8081;
        File catalog = new File(args.length > 1 ? args[1] : "stubs/servers/ad-catalog.json");
        System.out.println(start(port, catalog).baseUrl());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- routing

    private static final class HttpError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        HttpError(int status, String message) { super(message); this.status = status; }
    }

    @Override
    void handle(HttpExchange ex) throws IOException {
        try (ex) {
            requests.add(ex.getRequestURI().toString());
            try {
                String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
                Map<String, String> q = query(ex.getRequestURI().getRawQuery());
                if (path.equals("ad/check")) { method(ex, "GET"); adCheck(ex, q); }
                else if (path.equals("ad/beacon")) { method(ex, "GET"); beacon(q); ComicServer.send(ex, 200, "text/plain", new byte[0]); }
                else if (path.equals("ad/redirect") || path.equals("track")) { method(ex, "GET"); ComicServer.send(ex, 200, "text/plain", new byte[0]); }
                else if (path.equals("ad/error") || path.equals("log")) {
                    method(ex, "POST");
                    try (InputStream in = ex.getRequestBody()) { in.readAllBytes(); }
                    ComicServer.send(ex, 200, "text/plain", new byte[0]);
                }
                else if (path.startsWith("media/")) { method(ex, "GET"); media(ex, "/" + path); }
                else throw new HttpError(404, "no such endpoint: " + path);
            } catch (HttpError e) {
                ComicServer.send(ex, e.status, "text/plain; charset=UTF-8", e.getMessage().getBytes(StandardCharsets.UTF_8));
            } catch (RuntimeException e) {
                ComicServer.send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private static void method(HttpExchange ex, String method) {
        if (!method.equals(ex.getRequestMethod())) throw new HttpError(405, method + " only");
    }

    /** Query parameters, percent-decoded as UTF-8. */
    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            try {
                q.put(URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) { throw new HttpError(400, "bad query: " + part); }
        }
        return q;
    }

    // ---------------------------------------------------------------- ad check

    /**
     * The SessionState JSON for the app: its slot rules and the ads that may show in its slots (only in q's slot when
     * given), with listeners for frequency caps and for cached creatives the app no longer gets. 403 for an unknown app
     * id; an empty 200 (no fill) when no ad is left.
     */
    private void adCheck(HttpExchange ex, Map<String, String> q) throws IOException {
        JsonNode app = null;
        for (JsonNode a : cat.path("apps")) if (a.path("appId").asText().equals(q.getOrDefault("app", ""))) app = a;
        if (app == null) throw new HttpError(403, "unknown app id: " + q.getOrDefault("app", ""));
        String slot = q.get("slot");
        long now = System.currentTimeMillis();

        Map<String, Set<String>> formatsBySlot = new LinkedHashMap<>();
        for (JsonNode s : app.path("slots")) {
            Set<String> formats = new LinkedHashSet<>();
            s.path("formats").forEach(f -> formats.add(f.asText()));
            formatsBySlot.put(s.path("slotId").asText(), formats);
        }
        if (slot != null && !formatsBySlot.containsKey(slot)) { ComicServer.send(ex, 200, "text/plain", new byte[0]); return; }

        ObjectNode root = JSON.createObjectNode();
        ObjectNode config = root.putObject("config");
        ArrayNode rules = config.putArray("slots");
        for (JsonNode s : app.path("slots"))
            if (slot == null || slot.equals(s.path("slotId").asText()))
                rules.addObject().put("slotId", s.path("slotId").asText()).put("suppressRate", s.path("suppressRate").asDouble(0))
                        .set("formats", s.path("formats").deepCopy());
        config.put("errorReports", app.path("errorReports").asBoolean(false));
        config.putObject("moat").put("enabled", app.path("moat").asBoolean(false));

        ArrayNode ads = root.putArray("ads");
        ArrayNode listeners = root.putArray("listeners");
        Set<String> served = new LinkedHashSet<>();
        for (JsonNode ad : cat.path("ads")) {
            List<String> slots = new ArrayList<>();
            for (JsonNode s : ad.path("slots")) {
                Set<String> formats = formatsBySlot.get(s.asText());
                if (formats != null && formats.contains(ad.path("format").asText())) slots.add(s.asText());
            }
            List<long[]> ranges = deliverySpans(ad, now);
            if (slots.isEmpty() || ranges.isEmpty()) continue;
            String creative = ad.path("campaignId").asInt() + "-" + ad.path("creativeId").asInt();
            served.add(creative);
            if (slot != null) {
                if (!slots.contains(slot)) continue;
                slots = List.of(slot);
            }
            ads.add(markup(app, ad, creative, slots, ranges));
            Long capUntil = cappedUntil(app, ad, creative, q.getOrDefault("aid", ""), now);
            if (capUntil != null) listeners.addObject().put("action", "ADD").put("key", creative).put("value", capUntil);
        }
        for (String have : q.getOrDefault("have", "").split(","))
            if (!have.isEmpty() && !served.contains(have)) listeners.addObject().put("action", "REMOVE").put("key", have);

        if (listeners.size() == 0) root.remove("listeners");
        if (ads.size() == 0) ComicServer.send(ex, 200, "text/plain", new byte[0]);
        else ComicServer.send(ex, 200, "application/json; charset=UTF-8", JSON.writeValueAsBytes(root));
    }

    /** One markup in SessionState's format, for the given slots of the app. */
    private ObjectNode markup(JsonNode app, JsonNode ad, String creative, List<String> slots, List<long[]> ranges) {
        ObjectNode m = JSON.createObjectNode();
        for (String k : PASSED_KEYS) if (ad.has(k)) m.set(k, ad.get(k).deepCopy());
        m.put("cacheKey", "ad-" + creative);
        int type = CREATIVE_TYPES.indexOf(ad.path("creativeType").asText());
        if (type < 1) throw new IllegalStateException("bad creativeType in catalog: " + ad.path("creativeType"));
        m.put("creativeType", type);
        m.put("expiresAt", ranges.get(ranges.size() - 1)[1]);
        ArrayNode times = m.putArray("timeRanges");
        for (long[] r : ranges) times.addObject().put("start", r[0]).put("end", r[1]);
        m.putObject("media").put("url", abs(ad.path("media").asText())).put("persistent", false);
        if (ad.has("poster")) m.putObject("poster").put("url", abs(ad.path("poster").asText())).put("persistent", false);
        ArrayNode slotArray = m.putArray("slots");
        ArrayNode slotBlocks = m.putArray("slotBlocks");
        for (String s : slots) {
            slotArray.add(s);
            slotBlocks.addObject().put("slotId", s).put("blockId", 1);
        }
        ObjectNode block = m.putArray("blocks").addObject().put("id", 1);
        String format = ad.path("format").asText();
        if (format.equals("W320_H180")) {
            int click = CLICK_TYPES.indexOf(ad.path("click").asText("REDIRECT"));
            if (click < 0) throw new IllegalStateException("bad click in catalog: " + ad.path("click"));
            int close = BUTTON_MODES.indexOf(ad.path("closeButton").asText("NONE"));
            if (close < 0) throw new IllegalStateException("bad closeButton in catalog: " + ad.path("closeButton"));
            ObjectNode clickable = block.putObject("clickable");
            clickable.putObject("clickBehavior").put("type", click).put("delayMs", 0);
            clickable.putObject("effect").put("startMode", close);
        } else if (format.equals("CUSTOM_LAYOUT")) {
            block.set("tracking", absolute(ad.path("template").deepCopy()));
        } else {
            throw new IllegalStateException("format not served by this stand-in: " + format);
        }
        ArrayNode trackers = m.putArray("trackers");
        for (JsonNode ev : ad.path("trackers"))
            trackers.addObject().put("event", ev.asText()).put("url", base + "track?ev=" + enc(ev.asText()) + "&cr=" + enc(creative)
                    + "&app=" + enc(app.path("appId").asText()));
        return m;
    }

    /** The ad's delivery spans [start, end) in epoch ms, one per day of validDays from today (Asia/Tokyo), that end after now. */
    private static List<long[]> deliverySpans(JsonNode ad, long now) {
        List<long[]> spans = new ArrayList<>();
        int from = ad.path("hoursJst").path(0).asInt(0), to = ad.path("hoursJst").path(1).asInt(24);
        LocalDate today = LocalDate.now(JST);
        for (int d = 0; d < ad.path("validDays").asInt(1); d++) {
            long day = today.plusDays(d).atStartOfDay(JST).toInstant().toEpochMilli();
            long start = day + from * 3_600_000L, end = day + to * 3_600_000L;
            if (end > now && start < end) spans.add(new long[]{start, end});
        }
        return spans;
    }

    /** When the creative's frequency cap is reached for this app and advertising id: the time it may show again. */
    private Long cappedUntil(JsonNode app, JsonNode ad, String creative, String aid, long now) {
        JsonNode cap = ad.path("frequencyCap");
        int max = cap.path("impressions").asInt(0);
        if (max <= 0) return null;
        long period = cap.path("periodMinutes").asLong(0) * 60_000L;
        List<Long> inPeriod = new ArrayList<>();
        synchronized (impressions) {
            for (long t : impressions.getOrDefault(app.path("appId").asText() + "|" + aid + "|" + creative, List.of()))
                if (t > now - period) inPeriod.add(t);
        }
        return inPeriod.size() < max ? null : inPeriod.get(inPeriod.size() - max) + period;
    }

    private void beacon(Map<String, String> q) {
        if (!"IMPRESSION".equals(q.get("t")) || !q.containsKey("cr")) return;
        String key = q.getOrDefault("app", "") + "|" + q.getOrDefault("aid", "") + "|" + q.get("cr");
        synchronized (impressions) { impressions.computeIfAbsent(key, k -> new ArrayList<>()).add(System.currentTimeMillis()); }
    }

    private String abs(String url) { return url.startsWith("/") ? base + url.substring(1) : url; }

    /** Makes every "url" string starting with '/' in the tree absolute on this server. */
    private JsonNode absolute(JsonNode node) {
        if (node.isObject()) {
            ObjectNode o = (ObjectNode) node;
            List<String> keys = new ArrayList<>();
            o.fieldNames().forEachRemaining(keys::add);
            for (String k : keys) {
                if (k.equals("url") && o.get(k).isTextual()) o.put(k, abs(o.get(k).asText()));
                else absolute(o.get(k));
            }
        } else if (node.isArray()) {
            node.forEach(this::absolute);
        }
        return node;
    }

    private static String enc(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8); }

    // ---------------------------------------------------------------- media

    /**
     * A catalog image as a PNG, or a catalog movie as an MP4: 200 with the whole file, or 206 for one satisfiable byte
     * range, 416 past the end.
     */
    private void media(HttpExchange ex, String path) throws IOException {
        boolean movie = path.endsWith(".mp4");
        byte[] file = files.computeIfAbsent(path, p -> {
            for (JsonNode i : cat.path(movie ? "movies" : "images"))
                if (i.path("path").asText().equals(p))
                    return movie ? mp4(i.path("width").asInt(), i.path("height").asInt(), i.path("durationMs").asInt())
                            : ComicServer.png(i.path("width").asInt(), i.path("height").asInt(), Integer.parseInt(i.path("color").asText(), 16));
            throw new HttpError(404, "no " + (movie ? "movie " : "image ") + p);
        });
        String type = movie ? "video/mp4" : "image/png";
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m == null || !m.matches() || m.group(1).isEmpty() && m.group(2).isEmpty()) {
            ComicServer.send(ex, 200, type, file);
            return;
        }
        long len = file.length, first, last;
        if (m.group(1).isEmpty()) {
            first = Math.max(0, len - Long.parseLong(m.group(2)));
            last = len - 1;
        } else {
            first = Long.parseLong(m.group(1));
            last = m.group(2).isEmpty() ? len - 1 : Math.min(len - 1, Long.parseLong(m.group(2)));
        }
        if (first >= len || first > last) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
            ComicServer.send(ex, 416, "text/plain", new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + first + "-" + last + "/" + len);
        ComicServer.send(ex, 206, type, Arrays.copyOfRange(file, (int) first, (int) last + 1));
    }

    /**
     * An MP4 of an H.264 video track (w x h) and an AAC audio track (mono, 44.1 kHz), durationMs long, each in samples of
     * SAMPLE_MS (timescale 1000): ftyp, moov (mvhd with the duration, each track's sample tables) and mdat. The samples are
     * placeholders: they are framed as the tables say but hold no decodable picture or sound.
     */
    static byte[] mp4(int w, int h, int durationMs) {
        int frames = Math.max(1, durationMs / SAMPLE_MS);
        byte[] sps = {0x67, 0x42, (byte) 0xc0, 0x0d}, pps = {0x68, (byte) 0xce, 0x3c, (byte) 0x80};
        ByteBuffer samples = ByteBuffer.allocate(frames * 16), sizes = ByteBuffer.allocate(12 + frames * 4).putInt(0).putInt(0).putInt(frames);
        for (int i = 0; i < frames; i++) {
            samples.putInt(4).put((byte) (i == 0 ? 0x65 : 0x41)).put((byte) 0x88).put((byte) i).put((byte) 0x80);
            sizes.putInt(8);
        }
        for (int i = 0; i < frames; i++) samples.putLong(0x21_00_49_90_02_19_00_23L);  // AAC frames, after the video's
        byte[] ftyp = box("ftyp", "isom".getBytes(StandardCharsets.US_ASCII), ints(0x200), "isomavc1mp41".getBytes(StandardCharsets.US_ASCII));
        byte[] avc1 = box("avc1", new byte[6], shorts(1, 0, 0), new byte[12], shorts(w, h), ints(0x480000, 0x480000, 0),
                shorts(1), new byte[32], shorts(0x18, -1),
                box("avcC", new byte[]{1, 0x42, (byte) 0xc0, 0x0d, (byte) 0xff, (byte) 0xe1}, shorts(sps.length), sps,
                        new byte[]{1}, shorts(pps.length), pps));
        // ES_Descriptor (3) > DecoderConfigDescriptor (4: AAC audio) > DecoderSpecificInfo (5: AAC-LC, 44.1 kHz, mono); SL (6)
        byte[] mp4a = box("mp4a", new byte[6], shorts(1), new byte[8], shorts(1, 16, 0, 0), ints(44100 << 16),
                box("esds", ints(0), new byte[]{3, 25, 0, 1, 0, 4, 17, 0x40, 0x15, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5, 2, 0x12, 0x08, 6, 1, 2}));
        byte[] moov = null;
        for (int pass = 0; pass < 2; pass++) {  // the second pass knows where mdat's samples start
            int chunk = pass == 0 ? 0 : ftyp.length + moov.length + 8;
            moov = box("moov", box("mvhd", ints(0, 0, 0, 1000, durationMs, 0x10000), shorts(0x100), new byte[10], ints(UNITY),
                    new byte[24], ints(3)),
                    trak(1, "vide", box("vmhd", ints(1, 0, 0)), avc1, w, h, durationMs, frames, sizes.array(), chunk),
                    trak(2, "soun", box("smhd", ints(0, 0)), mp4a, 0, 0, durationMs, frames, sizes.array(), chunk + frames * 8));
        }
        return concat(ftyp, moov, box("mdat", samples.array()));
    }

    /**
     * A sample's length. Robolectric's MediaCodec, which plays the partial-cache player's tracks, holds 10 buffers and
     * frees an input buffer only with its output; a 2 s movie in 250 ms samples (8 and the end of stream) fits in them.
     */
    private static final int SAMPLE_MS = 250;
    private static final int[] UNITY = {0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000};

    /** One track of mp4(): frames samples of SAMPLE_MS, all in one chunk at the given offset, the first a sync sample. */
    private static byte[] trak(int id, String handler, byte[] header, byte[] entry, int w, int h, int durationMs, int frames,
                               byte[] stsz, int chunk) {
        byte[] stbl = box("stbl", box("stsd", ints(0, 1), entry), box("stts", ints(0, 1, frames, SAMPLE_MS)), box("stss", ints(0, 1, 1)),
                box("stsc", ints(0, 1, 1, frames, 1)), box("stsz", stsz), box("stco", ints(0, 1, chunk)));
        byte[] minf = box("minf", header, box("dinf", box("dref", ints(0, 1), box("url ", ints(1)))), stbl);
        byte[] mdia = box("mdia", box("mdhd", ints(0, 0, 0, 1000, durationMs), shorts(0x55c4, 0)),
                box("hdlr", ints(0, 0), handler.getBytes(StandardCharsets.US_ASCII), new byte[12], (handler + "\0").getBytes(StandardCharsets.US_ASCII)), minf);
        return box("trak", box("tkhd", ints(3, 0, 0, id, 0, durationMs, 0, 0, 0, id == 1 ? 0 : 0x1000000), ints(UNITY),
                ints(w << 16, h << 16)), mdia);
    }

    /** A box: its size, its type, then its content. */
    private static byte[] box(String type, byte[]... content) {
        byte[] body = concat(content);
        return concat(ints(8 + body.length), type.getBytes(StandardCharsets.US_ASCII), body);
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) out.writeBytes(p);
        return out.toByteArray();
    }

    /** Big-endian 32-bit values. */
    private static byte[] ints(int... values) {
        ByteBuffer b = ByteBuffer.allocate(values.length * 4);
        for (int v : values) b.putInt(v);
        return b.array();
    }

    /** Big-endian 16-bit values. */
    private static byte[] shorts(int... values) {
        ByteBuffer b = ByteBuffer.allocate(values.length * 2);
        for (int v : values) b.putShort((short) v);
        return b.array();
    }

    // ---------------------------------------------------------------- responses
}
