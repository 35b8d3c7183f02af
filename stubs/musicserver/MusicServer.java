/*
 * Each request is answered on a pooled thread. handle picks a branch from the Host header (with
 * its port stripped) and the path. api builds JSON from the catalog, which is loaded once at
 * construction. media builds cover PNGs and WAV tones from a hash of the file name. Unknown routes
 * get 404 and any exception gives 500, and the exchange is closed in every case.
 */
package musicserver;

/*
 * Stands in for the app's music servers (the fixed *.example hosts: app content, switches, song
 * sheets, search, hot tags, suggestions, artists, feedback, stats, covers and audio). It listens on
 * 127.0.0.1 as an HTTP proxy (the JVM's http.proxyHost/http.proxyPort point the app at it), routes
 * by host and path, and computes each answer from its data file (catalog.json beside this file,
 * or -Dmusicserver.data=FILE) and the request. API bodies are Base64 of UTF-8 JSON (what
 * app.util2.AppInfo.decode undoes); covers are generated PNGs and audio generated WAV tones,
 * served with Content-Length and Range.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicServer {

    static final String MEDIA = "http://media.musicserver.example/";

    final HttpServer server;
    final ExecutorService executor = Executors.newCachedThreadPool();
    final JSONObject data;
    final String mediaType;

    MusicServer(int port, String mediaType) throws IOException, JSONException {
        this.mediaType = mediaType;
        String file = System.getProperty("musicserver.data", "stubs/musicserver/catalog.json");
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /** Starts a server on 127.0.0.1 (port 0: any free port) whose switches carry mediaType. */
    public static MusicServer start(int port, String mediaType) {
        try {
            return new MusicServer(port, mediaType);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** java musicserver.MusicServer [port] [media_type]: runs until the process ends. */
    public static void main(String[] args) {
        MusicServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? args[1] : "2");
        System.out.println("music server on 127.0.0.1:" + s.getPort()
                + " (run the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.getPort() + ")");
    }

    void handle(HttpExchange ex) throws IOException {
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (host.equals("media.musicserver.example")) {
                media(ex, path);
            } else if (host.equals("stats.statsserver.example")) {
                send(ex, 200, new byte[0], "text/plain");
            } else if (host.equals("feedback.example") && path.equals("/Api/feedback_song")) {
                System.out.println("feedback: title=" + q.get("title") + " artist=" + q.get("artist"));
                send(ex, 200, "ok".getBytes(StandardCharsets.UTF_8), "text/plain");
            } else {
                Object answer = api(host + path, q);
                if (answer == null) {
                    send(ex, 404, new byte[0], "text/plain");
                } else {
                    byte[] json = answer.toString().getBytes(StandardCharsets.UTF_8);
                    send(ex, 200, Base64.getEncoder().encode(json), "text/plain");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, new byte[0], "text/plain");
        } finally {
            ex.close();
        }
    }

    Object api(String route, Map<String, String> q) throws JSONException {
        switch (route) {
            case "mus1.musicapi.example/Publicapi/getSwitcs":
                return new JSONObject(data.getJSONObject("switches").toString()).put("media_type", mediaType);
            case "mus1.musicapi.example/Publicapi/getAppContent":
                return appContent(q.containsKey("media_type") ? q.get("media_type") : mediaType);
            case "mus1.musicapi.example/Publicapi/getSongSheetData":
            case "api.catalog.example/Publicapi/getSongSheetData":
                JSONObject sheet = byKey("sheets", "id", q.get("id"));
                JSONArray sheetSongs = new JSONArray();
                JSONArray ids = sheet == null ? new JSONArray() : sheet.getJSONArray("songs");
                for (int i = 0; i < ids.length(); i++) {
                    sheetSongs.put(song(byKey("songs", "id", ids.getString(i))));
                }
                return page(sheetSongs, q.get("page"), intOr(q.get("pageSize"), 20));
            case "api.musicserver.example/Publicapi/getArtistData":
                return page(songsWhere(q.get("name"), true), q.get("page"), data.getInt("artistPageSize"));
            case "service.example/Publicapi/search":
                return songsWhere(q.get("search"), false);
            case "service.example/Publicapi/hotTag":
                return data.getJSONArray("hotTags");
            case "mus1.search-service.example/Publicapi/associative_search":
                return suggestions(q.get("search"));
            case "api.example/Publicapi/getArtistList":
                JSONArray artists = new JSONArray();
                for (int i = 0; i < data.getJSONArray("artists").length(); i++) {
                    artists.put(item(data.getJSONArray("artists").getJSONObject(i)));
                }
                return artists;
            default:
                return null;
        }
    }

    /** [0] the song sheets, with media type "2" [1] the radio categories, then the config. */
    JSONArray appContent(String type) throws JSONException {
        JSONArray root = new JSONArray();
        JSONArray sheets = new JSONArray();
        for (int i = 0; i < data.getJSONArray("sheets").length(); i++) {
            sheets.put(item(data.getJSONArray("sheets").getJSONObject(i)));
        }
        root.put(new JSONObject().put("data", sheets));
        if ("2".equals(type)) {
            JSONArray radio = new JSONArray();
            for (int i = 0; i < data.getJSONArray("radio").length(); i++) {
                JSONObject r = data.getJSONArray("radio").getJSONObject(i);
                radio.put(item(r).put("subtitle", r.getString("subtitle")));
            }
            root.put(new JSONObject().put("data", radio));
        }
        JSONArray config = new JSONArray();
        for (int i = 0; i < data.getJSONArray("sections").length(); i++) {
            JSONObject s = data.getJSONArray("sections").getJSONObject(i);
            JSONArray items = new JSONArray();
            for (int j = 0; j < s.getJSONArray("sheets").length(); j++) {
                items.put(item(byKey("sheets", "id", s.getJSONArray("sheets").getString(j))));
            }
            config.put(new JSONObject().put("data", items)
                    .put("us_name", s.getString("us_name")).put("zh_name", s.getString("zh_name")));
        }
        root.put(new JSONObject().put("data", config));
        return root;
    }

    /** The songs whose author is name (byAuthor), or whose title or author contains it. */
    JSONArray songsWhere(String text, boolean byAuthor) throws JSONException {
        String k = text == null ? "" : text.toLowerCase(Locale.ROOT);
        JSONArray found = new JSONArray();
        JSONArray songs = data.getJSONArray("songs");
        for (int i = 0; i < songs.length(); i++) {
            JSONObject s = songs.getJSONObject(i);
            String title = s.getString("title").toLowerCase(Locale.ROOT);
            String author = s.getString("author").toLowerCase(Locale.ROOT);
            if (byAuthor ? author.equals(k) : !k.isEmpty() && (title.contains(k) || author.contains(k))) {
                found.put(song(s));
            }
        }
        return found;
    }

    /** Titles and authors that start with the keyword first, then those that contain it. */
    JSONArray suggestions(String text) throws JSONException {
        String k = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
        LinkedHashSet<String> starts = new LinkedHashSet<>();
        LinkedHashSet<String> contains = new LinkedHashSet<>();
        JSONArray songs = data.getJSONArray("songs");
        for (int i = 0; i < songs.length() && !k.isEmpty(); i++) {
            for (String name : new String[]{songs.getJSONObject(i).getString("title"), songs.getJSONObject(i).getString("author")}) {
                String n = name.toLowerCase(Locale.ROOT);
                if (n.startsWith(k)) {
                    starts.add(name);
                } else if (n.contains(k)) {
                    contains.add(name);
                }
            }
        }
        starts.addAll(contains);
        return new JSONArray(starts);
    }

    JSONArray page(JSONArray all, String page, int size) {
        // Pages count from 1, so a missing, unparsable or non-positive page gives page 1. For
        // example, page 3 with size 20 gives items 40 to 59.
        int from = (Math.max(intOr(page, 1), 1) - 1) * size;
        JSONArray out = new JSONArray();
        for (int i = from; i < all.length() && i < from + size; i++) {
            out.put(all.opt(i));
        }
        return out;
    }

    JSONObject song(JSONObject s) throws JSONException {
        String id = s.getString("id");
        return new JSONObject().put("id", id).put("title", s.getString("title")).put("author", s.getString("author"))
                .put("pic", MEDIA + "cover/" + id + ".png").put("url", MEDIA + "audio/" + id + ".wav").put("lrc", "");
    }

    JSONObject item(JSONObject o) throws JSONException {
        return new JSONObject().put("id", o.getString("id")).put("name", o.getString("name"))
                .put("pic", MEDIA + "cover/" + o.getString("id") + ".png");
    }

    JSONObject byKey(String list, String key, String value) throws JSONException {
        JSONArray a = data.getJSONArray(list);
        for (int i = 0; i < a.length(); i++) {
            if (a.getJSONObject(i).getString(key).equals(value)) {
                return a.getJSONObject(i);
            }
        }
        return null;
    }

    /** /cover/ID.png: a 64x64 PNG of one colour; /audio/ID.wav: a two-second tone. Both by id. */
    void media(HttpExchange ex, String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        // The hash is taken from the name without its extension and masked to stay non-negative.
        // That keeps the hue at one of 12 steps (hash % 12) and the tone between 220 and 659 Hz. A
        // name without a dot hashes as the empty string.
        int hash = name.substring(0, Math.max(name.lastIndexOf('.'), 0)).hashCode() & 0x7fffffff;
        byte[] body;
        String type;
        if (path.startsWith("/cover/") && name.endsWith(".png")) {
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            Color color = Color.getHSBColor((hash % 12) / 12f, 0.5f, 0.8f);
            for (int x = 0; x < 64; x++) {
                for (int y = 0; y < 64; y++) {
                    image.setRGB(x, y, color.getRGB());
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            body = out.toByteArray();
            type = "image/png";
        } else if (path.startsWith("/audio/") && name.endsWith(".wav")) {
            body = wav(220 + hash % 440, 8000, 2);
            type = "audio/wav";
        } else {
            send(ex, 404, new byte[0], "text/plain");
            return;
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            // bytes=N- runs to the end of the body, and bytes=N-M is clipped to the body. For
            // example, a 32044-byte WAV asked for bytes=32000- gets a 206 with 44 bytes and
            // Content-Range 32000-32043/32044. A start beyond the end gives 416.
            String[] r = range.substring(6).split("-", -1);
            int from = Integer.parseInt(r[0]);
            int to = r[1].isEmpty() ? body.length - 1 : Math.min(Integer.parseInt(r[1]), body.length - 1);
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
                send(ex, 416, new byte[0], type);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
            byte[] part = new byte[to - from + 1];
            System.arraycopy(body, from, part, 0, part.length);
            send(ex, 206, part, type);
        } else {
            send(ex, 200, body, type);
        }
    }

    /** 16-bit mono PCM WAV of a sine tone. */
    static byte[] wav(int hz, int rate, int seconds) {
        int n = rate * seconds;
        byte[] b = new byte[44 + n * 2];
        java.nio.ByteBuffer bb = java.nio.ByteBuffer.wrap(b).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        // The header sizes follow from n samples of 2 bytes each: RIFF size is 36 + 2n, byte rate
        // is rate*2 and block align is 2. At 8000 Hz for 2 s that is 16000 samples, 32000 data
        // bytes and 32044 bytes in all.
        bb.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n * 2).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n * 2);
        for (int i = 0; i < n; i++) {
            bb.putShort((short) (Math.sin(2 * Math.PI * hz * i / rate) * 8000));
        }
        return b;
    }

    void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // sendResponseHeaders takes -1 to mean no body, so empty replies send no body.
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    static int intOr(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
