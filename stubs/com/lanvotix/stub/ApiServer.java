/*
 * Stand-in for Google's Custom Search JSON API and 4shared's file search and OAuth 1.0a sign-in.
 * Results are the names of the files in a folder that hold every word of the query (ignoring
 * case), by where the match begins, or with sort=date newest first. The sign-in approves at once
 * and checks no signature; /files needs an access token issued here.
 * Run: java -cp target/classes com.lanvotix.stub.ApiServer PORT FOLDER
 */
package com.lanvotix.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class ApiServer {

    private final HttpServer server;
    private final File folder;
    private final Map<String, String> callbacks = new HashMap<>();
    private final Map<String, String> verifiers = new HashMap<>();
    private final List<String> accessTokens = new ArrayList<>();

    public ApiServer(int port, File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        new ApiServer(Integer.parseInt(args[0]), new File(args[1]));
    }

    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = params("([^&=]+)=([^&]*)", exchange.getRequestURI().getRawQuery());
        Map<String, String> oauth = params("(\\w+)=\"([^\"]*)\"", exchange.getRequestHeaders().getFirst("Authorization"));

        int code = 200;
        String body = "";
        String token = UUID.randomUUID().toString();
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/customsearch/v1")) {
            // Google's Custom Search JSON API requires the key and cx parameters, returns at most
            // ten items per request (paged with num and start), and gives each item a link and a
            // snippet as well as a title; this stub reads only q and sort, ignores key, cx, num
            // and start, and returns every matching name in one response, each with a title alone.
            body = search(query.get("q"), "date".equals(query.get("sort")), "items", "title");
        } else if (path.equals("/files") && accessTokens.contains(oauth.get("oauth_token"))) {
            body = search(query.get("query"), false, "files", "name");
        } else if (path.equals("/oauth/initiate")) {
            callbacks.put(token, oauth.get("oauth_callback"));
            body = "oauth_token=" + token + "&oauth_token_secret=" + token + "&oauth_callback_confirmed=true";
        } else if (path.equals("/oauth/authorize") && callbacks.containsKey(query.get("oauth_token"))) {
            verifiers.put(query.get("oauth_token"), token);
            exchange.getResponseHeaders().set("Location", callbacks.remove(query.get("oauth_token"))
                    + "?oauth_token=" + query.get("oauth_token") + "&oauth_verifier=" + token);
            code = 302;
        } else if (path.equals("/oauth/token") && oauth.get("oauth_verifier") != null && oauth.get("oauth_verifier").equals(verifiers.remove(oauth.get("oauth_token")))) {
            accessTokens.add(token);
            body = "oauth_token=" + token + "&oauth_token_secret=" + token;
        } else {
            code = 401;
        }

        byte[] bytes = body.getBytes("UTF-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /*-- The matching names as {"array":[{"field":name},...]} --*/
    private String search(String q, boolean byDate, String array, String field) {
        String[] words = String.valueOf(q).toLowerCase().trim().split("\\s+");
        return "{\"" + array + "\":[" + Arrays.stream(folder.listFiles())
                .filter(file -> Arrays.stream(words).allMatch(file.getName().toLowerCase()::contains))
                .sorted(byDate ? Comparator.comparingLong(File::lastModified).reversed() : Comparator.comparingInt(
                        (File file) -> Arrays.stream(words).mapToInt(file.getName().toLowerCase()::indexOf).min().getAsInt()))
                .map(file -> "{\"" + field + "\":\"" + file.getName().replace("\\", "\\\\").replace("\"", "\\\"") + "\"}")
                .collect(Collectors.joining(",")) + "]}";
    }

    private static Map<String, String> params(String pattern, String text) throws IOException {
        Map<String, String> params = new HashMap<>();
        Matcher matcher = Pattern.compile(pattern).matcher(String.valueOf(text));
        while (matcher.find()) {
            params.put(matcher.group(1), URLDecoder.decode(matcher.group(2), "UTF-8"));
        }
        return params;
    }
}
