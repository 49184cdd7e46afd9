/*
 * Stand-in for the outside hosts the app talks to, run on 127.0.0.1 (JDK only):
 * - the maker's file server (lesson audio and images, txt transcripts, YouTube thumbnails, word audio,
 *   app icons, the app-list database): URL paths map onto the data folder;
 * - the Dropbox links of the tab databases (/scl/fi/<id>/<file>?rlkey=..&dl=1, /s/<id>/<file>?dl=1):
 *   served from <data>/dropbox/<file>;
 * - the dictionary API (/api/v2/entries/en_US/<word>): phonetics from <data>/dictionary/phonetics.txt;
 * - the translation backends asked by TranslatePresenter, Google style (/translate_a/single) and Yandex
 *   style (/api/v1.5/tr.json/translate): word-by-word translation from <data>/translate/words.tsv.
 * The app reaches it through -Djalnotia.server=http://127.0.0.1:PORT (common/Contants).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LocalServer {

    private static final List<String> LANGUAGES = Arrays.asList("en", "vi");
    private static final Pattern TOKEN = Pattern.compile("([A-Za-z']+)|[^A-Za-z']+");
    private static final Pattern SENTENCE = Pattern.compile("[^.?!]*(?:[.?!]+\\s*|$)");

    private final File dataDir;

    private LocalServer(File dataDir) {
        this.dataDir = dataDir;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("jalnotia.server.port", 8089);
        File dataDir = new File(System.getProperty("jalnotia.server.data", "stubs/server-data"));
        start(port, dataDir);
        System.out.println("LocalServer on http://127.0.0.1:" + port + " serving " + dataDir.getAbsolutePath());
    }

    public static HttpServer start(int port, File dataDir) throws IOException {
        LocalServer local = new LocalServer(dataDir);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                local.handle(exchange);
            } catch (Exception e) {
                local.send(exchange, 500, "text/plain", String.valueOf(e));
            } finally {
                exchange.close();
            }
        });
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "local-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        if (!"GET".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "text/plain", "GET only");
        } else if (path.contains("..")) {
            send(exchange, 403, "text/plain", "forbidden");
        } else if (path.startsWith("/api/v2/entries/en_US/")) {
            dictionary(exchange, path.substring("/api/v2/entries/en_US/".length()));
        } else if (path.equals("/translate_a/single")) {
            google(exchange, query);
        } else if (path.equals("/api/v1.5/tr.json/translate")) {
            yandex(exchange, query);
        } else if (path.matches("/scl/fi/[^/]+/[^/]+\\.db") || path.matches("/s/[^/]+/[^/]+\\.db")) {
            // The link id and any rlkey are ignored here, unlike Dropbox: only the last path
            // segment picks a file under dropbox, so two links ending in the same file name give
            // the same file, and only names ending in .db take this route.
            sendFile(exchange, new File(new File(dataDir, "dropbox"), path.substring(path.lastIndexOf('/') + 1)));
        } else {
            sendFile(exchange, new File(dataDir, path));
        }
    }

    private void dictionary(HttpExchange exchange, String word) throws IOException {
        String key = word.trim().toLowerCase(Locale.ENGLISH);
        String[] ipa = readTable("dictionary/phonetics.txt").get(key);
        if (ipa == null) {
            send(exchange, 404, "application/json", "{\"title\":\"No Definitions Found\",\"message\":\"No entry for "
                    + json(word) + ".\"}");
            return;
        }
        // Answers only the word and one phonetic text, while the public dictionary API also
        // returns meanings and audio; a word missing from phonetics.txt gives the 404 above.
        send(exchange, 200, "application/json", "[{\"word\":\"" + json(key) + "\",\"phonetics\":[{\"text\":\""
                + json(ipa[0]) + "\"}]}]");
    }

    // GET /translate_a/single?client=gtx&sl=en&tl=vi&dt=t&q=... -> [[["<translated>","<source>",null,null],...],null,"en"]
    private void google(HttpExchange exchange, Map<String, String> query) throws IOException {
        String from = query.get("sl"), to = query.get("tl"), text = query.get("q");
        // Takes only English as source and en or vi as target, unlike the public service, which
        // takes many languages; other fields the app sends, such as client and dt, are not read.
        if (text == null || !"en".equals(from) || !LANGUAGES.contains(to)) {
            send(exchange, 400, "application/json", "{\"error\":\"bad sl, tl or q\"}");
            return;
        }
        StringBuilder out = new StringBuilder("[[");
        Matcher m = SENTENCE.matcher(text);
        while (m.find()) {
            if (m.group().isEmpty()) continue;
            if (out.length() > 2) out.append(',');
            out.append("[\"").append(json(translate(m.group(), to))).append("\",\"").append(json(m.group()))
                    .append("\",null,null]");
        }
        send(exchange, 200, "application/json", out.append("],null,\"").append(from).append("\"]").toString());
    }

    // GET /api/v1.5/tr.json/translate?lang=en-vi&text=... -> {"code":200,"lang":"en-vi","text":["<translated>"]}
    private void yandex(HttpExchange exchange, Map<String, String> query) throws IOException {
        String lang = query.get("lang"), text = query.get("text");
        String[] pair = lang == null ? new String[0] : lang.split("-");
        // No API key is read here, though the Yandex service required one, and only the pairs
        // en-en and en-vi are accepted, where the real service took many pairs.
        if (text == null || pair.length != 2 || !"en".equals(pair[0]) || !LANGUAGES.contains(pair[1])) {
            send(exchange, 400, "application/json", "{\"code\":400,\"message\":\"bad lang or text\"}");
            return;
        }
        send(exchange, 200, "application/json", "{\"code\":200,\"lang\":\"" + json(lang) + "\",\"text\":[\""
                + json(translate(text, pair[1])) + "\"]}");
    }

    /**
     * Word by word from words.tsv (english, vi). Unknown words, punctuation and the app's
     * markers stay as they are; a plural "s" falls back to the singular; an empty cell drops the word
     * (its capital passes to the next word).
     */
    private String translate(String text, String to) throws IOException {
        if ("en".equals(to)) return text;
        Map<String, String[]> words = readTable("translate/words.tsv");
        int column = LANGUAGES.indexOf(to) - 1;
        StringBuilder out = new StringBuilder();
        boolean dropped = false, capitalNext = false;
        // Each run of letters and apostrophes is looked up on its own, unlike the real services,
        // which translate whole sentences, so the answer keeps English word order and grammar.
        Matcher m = TOKEN.matcher(text);
        while (m.find()) {
            String token = m.group();
            if (m.group(1) == null) {
                out.append(dropped && token.startsWith(" ") ? token.substring(1) : token);
                dropped = false;
                continue;
            }
            String lower = token.toLowerCase(Locale.ENGLISH);
            String[] row = words.get(lower);
            if (row == null && lower.endsWith("s")) row = words.get(lower.substring(0, lower.length() - 1));
            String mean = row == null || row.length <= column ? token : row[column];
            boolean capital = capitalNext || Character.isUpperCase(token.charAt(0));
            dropped = mean.isEmpty();
            capitalNext = dropped && capital;
            if (!dropped) out.append(capital ? Character.toUpperCase(mean.charAt(0)) + mean.substring(1) : mean);
        }
        return out.toString();
    }

    private Map<String, String[]> readTable(String name) throws IOException {
        Map<String, String[]> table = new HashMap<>();
        for (String line : Files.readAllLines(new File(dataDir, name).toPath(), StandardCharsets.UTF_8)) {
            String[] cells = line.split("\t", -1);
            if (cells.length > 1) table.put(cells[0].toLowerCase(Locale.ENGLISH), Arrays.copyOfRange(cells, 1, cells.length));
        }
        return table;
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return query;
    }

    private void sendFile(HttpExchange exchange, File file) throws IOException {
        if (!file.isFile() || !file.getCanonicalPath().startsWith(dataDir.getCanonicalPath() + File.separator)) {
            send(exchange, 404, "text/plain", "not found: " + exchange.getRequestURI().getPath());
            return;
        }
        String name = file.getName();
        String type = name.endsWith(".mp3") ? "audio/mpeg" : name.endsWith(".png") ? "image/png"
                : name.endsWith(".jpg") ? "image/jpeg" : name.endsWith(".txt") ? "text/plain; charset=UTF-8"
                : "application/octet-stream";
        send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    private void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        send(exchange, code, type.contains("charset") ? type : type + "; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String json(String s) {
        StringBuilder out = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') out.append('\\').append(c);
            else if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
            else out.append(c);
        }
        return out.toString();
    }
}
