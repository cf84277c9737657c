// Stand-in for the comic API server, for local runs and tests; serves ApiUrls' endpoints from comic-catalog.json.
// Loopback only (127.0.0.1). Every answer is computed from the request and the catalog; the rules are listed in the
// catalog's "_about" entry. Endpoints (all GET, relative to baseUrl()): apps/top, genres, comics, comics/search,
// comics/{id}, specials/{id}, infos, comic-volumes/{id}/download, images/*.
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import net.lingala.zip4j.io.outputstream.ZipOutputStream;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.AesKeyStrength;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Each GET is dispatched in handle by its path to a builder that reads the catalog tree loaded
 * once in start and returns JSON or bytes. Catalog nodes are deep-copied or rebuilt before
 * relative URLs are made absolute, so the shared catalog itself is never modified. List endpoints
 * sort, page and add a next link while more items remain. The volume download is a zip of
 * solid-colour PNG pages, encrypted when the comic has a password, and the comic detail's zip_size
 * comes from building that same archive. Lookup and parameter failures throw HttpError, which
 * handle turns into a plain-text reply with its status, and any other runtime failure becomes a
 * 500.
 */
public final class ComicServer extends LoopbackServer {
    private static final ObjectMapper JSON = new ObjectMapper();
    private static final DateTimeFormatter DAY =
            DateTimeFormatter.ofPattern("yyyy/MM/dd").withZone(ZoneId.of("Asia/Tokyo"));
    private static final String[] COMIC_KEYS = {"id", "title", "copyright", "catchcopy", "priority", "release_date",
            "expiration_date", "thumbnail_url", "genre_id", "authors", "is_completed", "is_latest", "is_volume_latest",
            "download_count_daily", "download_count_weekly", "download_count_monthly", "download_count_total",
            "business_model_type"};
    private static final String[] DETAIL_KEYS = {"id", "title", "copyright", "description", "catchcopy", "password",
            "lastpage_pr_image_url", "lastpage_pr_link_android", "thumbnail_url", "authors", "genre_id",
            "is_completed", "is_latest", "is_family_safe"};

    private final JsonNode cat;

    private ComicServer(JsonNode cat, int port) throws IOException {
        super(port, "comic-server", 4);
        this.cat = cat;
    }

    /** Starts serving the catalog on 127.0.0.1:port (0 = any free port). */
    public static ComicServer start(int port, File catalog) throws IOException {
        ComicServer s = new ComicServer(JSON.readTree(catalog), port);
        s.http.start();
        return s;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File catalog = new File(args.length > 1 ? args[1] : "stubs/servers/comic-catalog.json");
        System.out.println(start(port, catalog).baseUrl());
        Thread.currentThread().join();
    }

    /** RGB (0xRRGGBB) of page {@code page} (1-based) in the download of volume {@code volumeId}. */
    public static int pageRgb(long volumeId, int page) {
        double hue = (volumeId * 0.137 + (page - 1) * 0.618034) % 1.0;
        return Color.HSBtoRGB((float) hue, 0.75f, 0.95f) & 0xFFFFFF;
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
                if (!"GET".equals(ex.getRequestMethod())) throw new HttpError(405, "GET only");
                String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
                Map<String, String> q = query(ex.getRequestURI().getRawQuery());
                String[] seg = path.split("/");
                if (path.equals("apps/top")) sendJson(ex, top());
                else if (path.equals("genres")) sendJson(ex, genres());
                else if (path.equals("comics")) sendJson(ex, comicList("comics", q, filter(q)));
                else if (path.equals("comics/search")) sendJson(ex, comicList("comics/search", q, search(q)));
                else if (seg.length == 2 && seg[0].equals("comics")) comicDetail(ex, id(seg[1]));
                else if (seg.length == 2 && seg[0].equals("specials")) sendJson(ex, special(id(seg[1])));
                else if (path.equals("infos")) sendJson(ex, infos(q));
                else if (seg.length == 3 && seg[0].equals("comic-volumes") && seg[2].equals("download")) download(ex, id(seg[1]));
                else if (seg[0].equals("images") && seg.length > 1) send(ex, 200, "image/png", png(160, 120, path.hashCode() & 0xFFFFFF));
                else throw new HttpError(404, "no such endpoint: " + path);
            } catch (HttpError e) {
                send(ex, e.status, "text/plain; charset=UTF-8", e.getMessage().getBytes(StandardCharsets.UTF_8));
            } catch (RuntimeException e) {
                send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private static long id(String s) {
        try { return Long.parseLong(s); } catch (NumberFormatException e) { throw new HttpError(404, "bad id: " + s); }
    }

    /** Query parameters, percent-decoded as UTF-8 (the JDK server itself rejects raw non-ASCII request lines with 400). */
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

    private static int intParam(Map<String, String> q, String name, int def) {
        String v = q.get(name);
        if (v == null || v.isEmpty()) return def;
        try { return Integer.parseInt(v); } catch (NumberFormatException e) { throw new HttpError(400, "bad " + name + ": " + v); }
    }

    // ---------------------------------------------------------------- endpoints

    private ObjectNode top() {
        ObjectNode o = JSON.createObjectNode();
        ArrayNode banners = o.putArray("banners");
        sorted(list(cat.path("banners")), "priority").forEach(b -> banners.add(absolute(b.deepCopy())));
        List<JsonNode> comics = listed();
        o.set("prComics", dtos(sorted(comics.stream().filter(c -> c.path("pr").asBoolean()).collect(Collectors.toList()), "priority")));
        o.set("rankingComics", dtos(sorted(comics, "-download_count_weekly")));
        long newest = comics.stream().mapToLong(c -> c.path("release_date").asLong()).max().orElse(0);
        long from = newest - cat.path("recent_week_days").asLong(7) * 86400L;
        o.set("recentlyWeekComics", dtos(sorted(comics.stream().filter(c -> c.path("release_date").asLong() >= from)
                .collect(Collectors.toList()), "-release_date")));
        o.set("recentlyComics", dtos(sorted(comics, "-release_date")));
        ArrayNode specials = o.putArray("specials");
        for (JsonNode s : cat.path("specials"))
            specials.addObject().put("id", s.path("id").asLong())
                    .put("banner_image_url", abs(s.path("banner_image_url").asText("")))
                    .put("banner_height", s.path("banner_height").asInt());
        return o;
    }

    private ObjectNode genres() {
        ObjectNode o = JSON.createObjectNode();
        ArrayNode arr = o.putArray("genres");
        for (JsonNode g : cat.path("genres")) {
            long gid = g.path("id").asLong();
            arr.addObject().put("id", gid).put("name", g.path("name").asText())
                    .set("comics", dtos(sorted(listed().stream().filter(c -> c.path("genre_id").asLong() == gid)
                            .collect(Collectors.toList()), "-release_date")));
        }
        return o;
    }

    private List<JsonNode> filter(Map<String, String> q) {
        Predicate<JsonNode> p = c -> true;
        for (String key : new String[]{"genre_id", "week_id"}) {
            if (!q.containsKey(key)) continue;
            long want = intParam(q, key, 0);
            p = p.and(c -> c.has(key) && c.path(key).asLong() == want);
        }
        if (q.containsKey("is_completed")) {
            boolean want = q.get("is_completed").equals("1") || q.get("is_completed").equalsIgnoreCase("true");
            p = p.and(c -> c.path("is_completed").asBoolean() == want);
        }
        return listed().stream().filter(p).collect(Collectors.toList());
    }

    private List<JsonNode> search(Map<String, String> q) {
        String needle = q.getOrDefault("query", "").toLowerCase(Locale.ROOT);
        return listed().stream().filter(c -> c.path("title").asText().toLowerCase(Locale.ROOT).contains(needle)
                || list(c.path("authors")).stream().anyMatch(a -> a.path("name").asText().toLowerCase(Locale.ROOT).contains(needle)))
                .collect(Collectors.toList());
    }

    /** {comics:[page of items], _links:{next:{href}}}; next only when a further page exists. */
    private ObjectNode comicList(String path, Map<String, String> q, List<JsonNode> items) {
        int perPage = perPage(q), page = Math.max(1, intParam(q, "page", 1));
        List<JsonNode> all = sorted(items, q.get("sort"));
        ObjectNode o = JSON.createObjectNode();
        o.set("comics", dtos(pageOf(all, perPage, page)));
        ObjectNode links = o.putObject("_links");
        if ((long) page * perPage < all.size()) {
            Map<String, String> next = new LinkedHashMap<>(q);
            next.put("page", String.valueOf(page + 1));
            links.putObject("next").put("href", base + path + "?" + next.entrySet().stream()
                    .map(e -> URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8) + "=" + URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8))
                    .collect(Collectors.joining("&")));
        }
        return o;
    }

    private void comicDetail(HttpExchange ex, long id) throws IOException {
        JsonNode c = comic(id);
        if (c.has("status"))
            throw new HttpError(c.path("status").asInt(), c.path("message").asText(""));
        ObjectNode o = JSON.createObjectNode();
        for (String k : DETAIL_KEYS) if (c.has(k)) o.set(k, c.get(k).deepCopy());
        absolute(o);
        o.put("password", c.path("password").asText(""));
        o.put("release_date", String.valueOf(c.path("release_date").asLong()));
        o.put("expiration_date", String.valueOf(c.path("expiration_date").asLong()));
        ArrayNode vols = o.putArray("comicVolumes");
        for (JsonNode v : c.path("volumes")) {
            ObjectNode vo = vols.addObject();
            vo.put("id", v.path("id").asLong()).put("volume", v.path("volume").asInt())
                    .put("title", v.path("title").asText("")).put("release_date", String.valueOf(v.path("release_date").asLong()))
                    .put("thumbnail_url", abs(v.path("thumbnail_url").asText("")))
                    .put("is_lock", v.has("is_lock") ? v.path("is_lock").asBoolean() : v.path("lock_flag").asInt() != 0)
                    .put("lock_flag", v.path("lock_flag").asInt()).put("pagefile_name", v.path("pagefile_name").asText(""))
                    .put("zip_size", zip(c, v).length);
        }
        sendJson(ex, o);
    }

    private ObjectNode special(long id) {
        for (JsonNode s : cat.path("specials")) {
            if (s.path("id").asLong() != id) continue;
            ObjectNode o = JSON.createObjectNode().put("cover_image_url", abs(s.path("cover_image_url").asText("")));
            List<JsonNode> comics = new ArrayList<>();
            for (JsonNode cid : s.path("comic_ids")) comics.add(comic(cid.asLong()));
            o.set("comics", dtos(comics));
            return o;
        }
        throw new HttpError(404, "no special " + id);
    }

    private ArrayNode infos(Map<String, String> q) {
        ArrayNode arr = JSON.createArrayNode();
        for (JsonNode i : pageOf(sorted(list(cat.path("infos")), q.get("sort")), perPage(q), Math.max(1, intParam(q, "page", 1)))) {
            ObjectNode o = arr.addObject();
            for (String k : new String[]{"id", "title", "text", "link_android", "link_ios", "release_date"})
                if (i.has(k)) o.set(k, i.get(k).deepCopy());
            o.put("release_date_text", day(i.path("release_date").asLong()));
        }
        return arr;
    }

    private void download(HttpExchange ex, long volumeId) throws IOException {
        for (JsonNode c : listed())
            for (JsonNode v : c.path("volumes"))
                if (v.path("id").asLong() == volumeId) { send(ex, 200, "application/zip", zip(c, v)); return; }
        throw new HttpError(404, "no volume " + volumeId);
    }

    // ---------------------------------------------------------------- catalog helpers

    private static List<JsonNode> list(JsonNode arr) {
        List<JsonNode> l = new ArrayList<>();
        arr.forEach(l::add);
        return l;
    }

    /** Catalog comics that appear in lists (those without an error status). */
    private List<JsonNode> listed() {
        return list(cat.path("comics")).stream().filter(c -> !c.has("status")).collect(Collectors.toList());
    }

    private JsonNode comic(long id) {
        for (JsonNode c : cat.path("comics")) if (c.path("id").asLong() == id) return c;
        throw new HttpError(404, "no comic " + id);
    }

    private int perPage(Map<String, String> q) {
        int max = cat.path("per_page_max").asInt(30);
        return Math.max(1, Math.min(max, intParam(q, "per-page", 30)));
    }

    private static List<JsonNode> pageOf(List<JsonNode> all, int perPage, int page) {
        long from = (long) (page - 1) * perPage;
        if (from >= all.size()) return List.of();
        return all.subList((int) from, (int) Math.min(all.size(), from + perPage));
    }

    /** Sorts by a field ("name" ascending, "-name" descending), ties by id; null/empty sort keeps catalog order. */
    private static List<JsonNode> sorted(List<JsonNode> items, String sort) {
        List<JsonNode> l = new ArrayList<>(items);
        if (sort == null || sort.isEmpty()) return l;
        boolean desc = sort.startsWith("-");
        String field = desc ? sort.substring(1) : sort;
        Comparator<JsonNode> cmp = (a, b) -> {
            JsonNode x = a.path(field), y = b.path(field);
            if (x.isNumber() || y.isNumber() || x.isBoolean() || y.isBoolean())
                return Double.compare(x.isBoolean() ? (x.asBoolean() ? 1 : 0) : x.asDouble(), y.isBoolean() ? (y.asBoolean() ? 1 : 0) : y.asDouble());
            return x.asText("").compareTo(y.asText(""));
        };
        l.sort((desc ? cmp.reversed() : cmp).thenComparingLong(n -> n.path("id").asLong()));
        return l;
    }

    private ArrayNode dtos(List<JsonNode> comics) {
        ArrayNode arr = JSON.createArrayNode();
        for (JsonNode c : comics) arr.add(dto(c));
        return arr;
    }

    /** A catalog comic in the ComicDto shape. */
    private ObjectNode dto(JsonNode c) {
        ObjectNode o = JSON.createObjectNode();
        for (String k : COMIC_KEYS) if (c.has(k)) o.set(k, c.get(k).deepCopy());
        absolute(o);
        o.put("release_date_text", day(c.path("release_date").asLong()));
        o.put("expiration_date_text", day(c.path("expiration_date").asLong()));
        String genre = "";
        for (JsonNode g : cat.path("genres")) if (g.path("id").asLong() == c.path("genre_id").asLong()) genre = g.path("name").asText();
        o.put("genre_name", genre);
        return o;
    }

    private static String day(long seconds) { return seconds == 0 ? "" : DAY.format(Instant.ofEpochSecond(seconds)); }

    private String abs(String url) { return url.startsWith("/") ? base + url.substring(1) : url; }

    /** Makes every top-level "*_url" string starting with '/' absolute on this server. */
    private ObjectNode absolute(ObjectNode o) {
        List<String> keys = new ArrayList<>();
        o.fieldNames().forEachRemaining(keys::add);
        for (String k : keys) if (k.endsWith("_url") && o.get(k).isTextual()) o.put(k, abs(o.get(k).asText()));
        return o;
    }

    // ---------------------------------------------------------------- zip and png

    /** The volume's pages 001.png..NNN.png, encrypted with the comic's password when it is non-empty. */
    private byte[] zip(JsonNode comic, JsonNode vol) throws IOException {
        String pw = comic.path("password").asText("");
        EncryptionMethod method = EncryptionMethod.valueOf(comic.path("zip_encryption").asText(cat.path("zip_encryption").asText("AES")));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = pw.isEmpty() ? new ZipOutputStream(bytes) : new ZipOutputStream(bytes, pw.toCharArray())) {
            int pages = vol.path("pages").asInt(3);
            for (int p = 1; p <= pages; p++) {
                ZipParameters zp = new ZipParameters();
                zp.setFileNameInZip(String.format("%03d.png", p));
                if (!pw.isEmpty()) {
                    zp.setEncryptFiles(true);
                    zp.setEncryptionMethod(method);
                    zp.setAesKeyStrength(AesKeyStrength.KEY_STRENGTH_256);
                }
                zip.putNextEntry(zp);
                zip.write(png(60, 90, pageRgb(vol.path("id").asLong(), p)));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** A solid-colour PNG (the other stand-ins serve these too). */
    static byte[] png(int w, int h, int rgb) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try { ImageIO.write(img, "png", out); } catch (IOException e) { throw new IllegalStateException(e); }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- responses

    private static void sendJson(HttpExchange ex, JsonNode body) throws IOException {
        send(ex, 200, "application/json; charset=UTF-8", JSON.writeValueAsBytes(body));
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }
}
