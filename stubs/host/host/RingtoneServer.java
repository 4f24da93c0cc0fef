/*
 * Stand-in for the ringtone server, which can't be had here: a small HTTP server on 127.0.0.1
 * that answers the app's ringtone.php form posts from a catalogue file (data/catalogue.tsv) and
 * serves the audio files it names. Every answer is computed from the catalogue and the request.
 */
package host;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RingtoneServer {

    public static final int PAGE = 20;

    static class Entry {
        int id, downloads;
        String category, title, album, artist;
        File audio;
    }

    private final List<Entry> catalogue = new ArrayList<>();
    private HttpServer http;

    /** Reads a tab-separated catalogue: id, category, title, album, artist, downloads, audio. */
    public RingtoneServer(File catalogueFile, File audioDir) throws IOException {
        List<String> lines = Files.readAllLines(catalogueFile.toPath(), StandardCharsets.UTF_8);
        for (String line : lines.subList(1, lines.size())) {
            String[] f = line.split("\t");
            Entry e = new Entry();
            e.id = Integer.parseInt(f[0]);
            e.category = f[1];
            e.title = f[2];
            e.album = f[3];
            e.artist = f[4];
            e.downloads = Integer.parseInt(f[5]);
            e.audio = new File(audioDir, f[6]);
            catalogue.add(e);
        }
    }

    /** Binds 127.0.0.1 at port (0 for any free one) and returns the base URL the app should use. */
    public String start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/ringtone.php", this::api);
        http.createContext("/files/", this::file);
        http.start();
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized int downloads(int id) {
        for (Entry e : catalogue) if (e.id == id) return e.downloads;
        return -1;
    }

    private synchronized void api(HttpExchange ex) throws IOException {
        Map<String, String> p = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String thread = String.valueOf(p.get("thread"));
        List<Entry> found = new ArrayList<>();
        for (Entry e : catalogue) if (e.category.equals(p.get("category"))) found.add(e);
        Map<String, Object> out = new LinkedHashMap<>();
        if (thread.equals("download")) {
            int n = -1;
            for (Entry e : found) if (String.valueOf(e.id).equals(p.get("id"))) n = ++e.downloads;
            if (n < 0) {
                send(ex, 404, "text/plain", "no such ringtone".getBytes(StandardCharsets.UTF_8));
                return;
            }
            out.put("downloads", n);
        } else {
            int total = found.size();
            if (thread.equals("top20")) {
                found.sort(Comparator.comparingInt((Entry e) -> -e.downloads).thenComparingInt(e -> e.id));
                found = found.subList(0, Math.min(PAGE, total));
            } else if (thread.equals("search")) {
                String q = String.valueOf(p.get("q")).toLowerCase();
                found.removeIf(e -> !(e.title + "\n" + e.album + "\n" + e.artist).toLowerCase().contains(q));
                total = found.size();
            } else {
                int page;
                try {
                    page = Integer.parseInt(thread);
                } catch (NumberFormatException nfe) {
                    send(ex, 400, "text/plain", ("unknown thread " + thread).getBytes(StandardCharsets.UTF_8));
                    return;
                }
                int from = Math.min(Math.max(page - 1, 0) * PAGE, total);
                found = found.subList(from, Math.min(from + PAGE, total));
            }
            List<Map<String, String>> rows = new ArrayList<>();
            String host = "http://" + ex.getRequestHeaders().getFirst("Host") + "/files/";
            for (Entry e : found) {
                Map<String, String> r = new LinkedHashMap<>();
                r.put("ringid", String.valueOf(e.id));
                r.put("titlesong", e.title);
                r.put("mp3ringname", host + e.title + ".mp3");
                r.put("filesize", String.valueOf((e.audio.length() + 1023) / 1024));
                r.put("albumname", e.album);
                r.put("artistname", e.artist);
                rows.add(r);
            }
            out.put("totalcount", total);
            out.put("avilable", rows.size());
            out.put("ringtones", rows);
        }
        send(ex, 200, "application/json", new Gson().toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    /** GET /files/<title>.mp3 sends the audio of the entry with that title. */
    private void file(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/files/".length());
        for (Entry e : catalogue) {
            if ((e.title + ".mp3").equals(name) && e.audio.isFile()) {
                send(ex, 200, "audio/mpeg", Files.readAllBytes(e.audio.toPath()));
                return;
            }
        }
        send(ex, 404, "text/plain", ("no file " + name).getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> form(String body) {
        Map<String, String> p = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return p;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
