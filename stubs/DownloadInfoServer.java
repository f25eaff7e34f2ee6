/*
 * Stand-in for the app maker's download-info server, which can't be had here. Plain JDK Java:
 *
 *     java stubs/DownloadInfoServer.java [port]      (default 8080, the app's server_url)
 *
 * It takes a POST of {"url": "..."} on any path and asks that URL itself with a HEAD request.
 * When the URL answers, it returns {"info": {url, ext, format, webpage_url, formats: []}} built
 * from the URL and its headers; when it doesn't, or answers with an error, it returns 502.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DownloadInfoServer {
    private static final Pattern URL_FIELD = Pattern.compile("\"url\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", DownloadInfoServer::handle);
        server.start();
        System.out.println("DownloadInfoServer listening on port " + server.getAddress().getPort());
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Matcher matcher = URL_FIELD.matcher(body);
        int status = 400;
        String answer = "{\"error\": \"no url\"}";

        if (matcher.find()) {
            String url = unescape(matcher.group(1));
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("HEAD");
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                int code = connection.getResponseCode();
                if (code >= 400) {
                    throw new IOException(url + " answered " + code);
                }
                String path = connection.getURL().getPath();
                String ext = path.contains(".") ? path.substring(path.lastIndexOf('.') + 1) : "";
                String type = connection.getContentType();
                status = 200;
                answer = "{\"info\": {\"url\": " + quote(connection.getURL().toString())
                        + ", \"ext\": " + quote(ext)
                        + ", \"format\": " + quote(type != null ? type : ext)
                        + ", \"webpage_url\": " + quote(url)
                        + ", \"formats\": []}}";
            } catch (IOException | IllegalArgumentException e) {
                status = 502;
                answer = "{\"error\": " + quote(e.toString()) + "}";
            }
        }

        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Reads a JSON string's escapes, such as the \u003d that Gson writes for '='. */
    private static String unescape(String text) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c != '\\') {
                out.append(c);
            } else if (text.charAt(++i) == 'u') {
                out.append((char) Integer.parseInt(text.substring(i + 1, i + 5), 16));
                i += 4;
            } else {
                out.append(text.charAt(i));
            }
        }
        return out.toString();
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
