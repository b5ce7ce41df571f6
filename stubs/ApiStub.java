// Stand-in for the app's web API: a small HTTPS server that computes every reply from the request
// and the tab-separated files in stubs/data. Not the real service; for local runs and tests only.
//
// Run: java stubs/ApiStub.java <keystore.p12> <password> <data dir> <question log> [port, 443]
// (stubs/start.sh makes the key store and starts it in the background.)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves the endpoints the app calls, on any host name: answers, scholars, contributors, audio
 * files and question submission. The key parameter is not checked.
 */
public class ApiStub {

    /** Base of every answer's file_url; the hosts file maps api.example to this server. */
    static final String AUDIO_BASE = "https://api.example/audio/";

    static final String[] ANSWER_KEYS = { "id", "question", "mode", "scholar", "city", "language",
            "date", "file_size", "file_url", "created_at", "updated_at" };
    static final String[] SCHOLAR_KEYS = { "id", "name", "qualifications", "bio", "country",
            "country_code", "state", "city" };
    static final String[] CONTRIBUTOR_KEYS = { "id", "name", "phone", "email", "country", "state",
            "city", "lecturer", "created_at", "updated_at", "status" };

    static List<Map<String, String>> answers;
    static List<Map<String, String>> scholars;
    static List<Map<String, String>> contributors;
    static Path questionLog;

    public static void main(String[] args) throws Exception {
        if (args.length < 4) {
            System.err.println("usage: java ApiStub.java <keystore.p12> <password> <data dir> <question log> [port]");
            System.exit(2);
        }
        char[] password = args[1].toCharArray();
        Path data = Path.of(args[2]);
        answers = readTable(data.resolve("answers.tsv"));
        scholars = readTable(data.resolve("scholars.tsv"));
        contributors = readTable(data.resolve("contributors.tsv"));
        questionLog = Path.of(args[3]);
        int port = args.length > 4 ? Integer.parseInt(args[4]) : 443;

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[0])) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", ApiStub::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("ApiStub: " + answers.size() + " answers, " + scholars.size() + " scholars, "
                + contributors.size() + " contributors; listening on https://127.0.0.1:" + port);
    }

    /** Reads a tab-separated file: lines starting with '#' are comments, the first other line names the columns. */
    static List<Map<String, String>> readTable(Path file) throws IOException {
        List<Map<String, String>> rows = new ArrayList<>();
        String[] header = null;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#"))
                continue;
            String[] cells = line.split("\t", -1);
            if (header == null) {
                header = cells;
                continue;
            }
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < header.length; i++)
                row.put(header[i], i < cells.length ? cells[i] : "");
            rows.add(row);
        }
        return rows;
    }

    static void handle(HttpExchange ex) throws IOException {
        int status;
        try {
            // The app's paths end in '/'; both forms are accepted.
            String path = ex.getRequestURI().getPath().replaceAll("/+$", "");
            Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
            if (path.equals("/api/v1/answers/get"))
                status = sendJson(ex, 200, listJson("answers", findAnswers(query), ANSWER_KEYS));
            else if (path.equals("/api/v1/scholars/get"))
                status = sendJson(ex, 200, listJson("scholars", scholars, SCHOLAR_KEYS));
            else if (path.equals("/api/v1/contributors/get"))
                status = sendJson(ex, 200, listJson("contributors", contributors, CONTRIBUTOR_KEYS));
            else if (path.equals("/api/v1/question/submit") && ex.getRequestMethod().equals("POST"))
                status = sendJson(ex, 200, "{\"message\":" + quote(submit(ex)) + "}");
            else if (path.startsWith("/audio/"))
                status = sendAudio(ex, path.substring("/audio/".length()));
            else
                status = sendJson(ex, 404, "{\"error\":" + quote("Not found: " + ex.getRequestMethod() + " " + path) + "}");
        } catch (Exception e) {
            e.printStackTrace();
            status = sendJson(ex, 500, "{\"error\":" + quote(String.valueOf(e)) + "}");
        } finally {
            ex.close();
        }
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host")
                + ex.getRequestURI() + " -> " + status);
    }

    /** Filters, orders and slices the answers as the query asks, and gives each the keys the app reads. */
    static List<Map<String, String>> findAnswers(Map<String, String> query) {
        String language = query.getOrDefault("language", "");
        String scholar = query.getOrDefault("scholar", "");
        String search = query.getOrDefault("search", "").trim();
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> a : answers) {
            if (!language.isEmpty() && !a.get("language").equals(language))
                continue;
            if (!scholar.isEmpty() && !a.get("scholar").equals(scholar))
                continue;
            if (search.matches("#\\d+") ? !a.get("id").equals(search.substring(1).replaceFirst("^0+(?=\\d)", ""))
                    : search.startsWith("@shortener:") ? !a.get("code").equals(search.substring("@shortener:".length()))
                    : !a.get("question").toLowerCase().contains(search.toLowerCase()))
                continue;
            found.add(a);
        }
        Comparator<Map<String, String>> order = Comparator.<Map<String, String>, String>comparing(a -> a.get("created_at"))
                .thenComparing(a -> Long.parseLong(a.get("id")));
        found.sort("ASC".equalsIgnoreCase(query.get("orderType")) ? order : order.reversed());

        int start = Math.max(0, parseInt(query.get("start"), 0));
        int length = Math.max(0, parseInt(query.get("length"), found.size()));
        List<Map<String, String>> page = new ArrayList<>();
        for (int i = start; i < found.size() && i < start + length; i++) {
            Map<String, String> a = found.get(i);
            Map<String, String> out = new LinkedHashMap<>(a);
            out.put("scholar", scholarName(a.get("scholar")));
            out.put("date", a.get("created_at").split(" ")[0]);
            out.put("file_url", AUDIO_BASE + a.get("id") + ".mp3");
            out.put("updated_at", a.get("created_at"));
            page.add(out);
        }
        return page;
    }

    static String scholarName(String id) {
        for (Map<String, String> s : scholars)
            if (s.get("id").equals(id))
                return s.get("name");
        return "";
    }

    /** Sends the audio of answer ID for "ID.mp3": file_size bytes of a pattern made from the id. */
    static int sendAudio(HttpExchange ex, String file) throws IOException {
        for (Map<String, String> a : answers) {
            if (!file.equals(a.get("id") + ".mp3"))
                continue;
            int id = Integer.parseInt(a.get("id"));
            byte[] bytes = new byte[Integer.parseInt(a.get("file_size"))];
            for (int i = 0; i < bytes.length; i++)
                bytes[i] = (byte) (i * 31 + id * 17);
            ex.getResponseHeaders().set("Content-Type", "audio/mpeg");
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
            return 200;
        }
        return sendJson(ex, 404, "{\"error\":" + quote("No audio file " + file) + "}");
    }

    /** Appends the posted question to the log and returns the message for the app. */
    static synchronized String submit(HttpExchange ex) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = parseMultipart(type, body);
        String email = form.getOrDefault("question_email", "").trim();
        String question = form.getOrDefault("question_question", "").trim();
        String language = form.getOrDefault("question_language", "").trim();
        List<String> missing = new ArrayList<>();
        if (email.isEmpty())
            missing.add("question_email");
        if (question.isEmpty())
            missing.add("question_question");
        if (!missing.isEmpty())
            return "Your question was not sent: " + String.join(" and ", missing)
                    + (missing.size() > 1 ? " are" : " is") + " missing.";

        if (questionLog.getParent() != null)
            Files.createDirectories(questionLog.getParent());
        String time = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        String line = String.join("\t", time, email, language, question.replaceAll("\\s+", " ")) + "\n";
        Files.writeString(questionLog, line, StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        long number = Files.readAllLines(questionLog, StandardCharsets.UTF_8).size();
        return "Thank you! Your question no. " + number + " (" + (language.isEmpty() ? "no language given" : language)
                + ", " + question.length() + " characters) was received.";
    }

    /** Reads the text parts of a multipart/form-data body (what okhttp3's MultipartBody sends). */
    static Map<String, String> parseMultipart(String type, String body) {
        Map<String, String> form = new LinkedHashMap<>();
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (!b.find())
            return form;
        for (String part : body.split(Pattern.quote("--" + b.group(1)))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(split < 0 ? "" : part.substring(0, split));
            if (name.find())
                form.put(name.group(1), part.substring(split + 4).replaceFirst("\r\n$", ""));
        }
        return form;
    }

    /** Parses a query string "a=1&b=x+y" into decoded pairs. */
    static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty())
            return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** {"name":[{...},...]} with the given keys of each row, all as strings. */
    static String listJson(String name, List<Map<String, String>> rows, String[] keys) {
        StringBuilder sb = new StringBuilder("{").append(quote(name)).append(":[");
        for (int r = 0; r < rows.size(); r++) {
            sb.append(r > 0 ? ",{" : "{");
            for (int k = 0; k < keys.length; k++)
                sb.append(k > 0 ? "," : "").append(quote(keys[k])).append(':')
                        .append(quote(rows.get(r).getOrDefault(keys[k], "")));
            sb.append('}');
        }
        return sb.append("]}").toString();
    }

    /** A JSON string literal. */
    static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default: sb.append(c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
        }
        return sb.append('"').toString();
    }

    static int sendJson(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        return status;
    }
}
