/*
 * Stand-in for the SMS gateway's API server, which can't be reached from here. It answers the app's
 * login, logout and confirmation requests from accounts read from a text file (one "email password"
 * a line, "blocked" after a blocked account's password), with phones and reports kept in memory.
 * Run alone: java stubs/server/stubserver/ApiServer.java PORT stubs/server/accounts.txt
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ApiServer {
    public static final String BASE = "/api/operateur/android/v1/";

    private final Map<String, String[]> accounts = new HashMap<>(); // email -> email, password[, blocked]
    private final Map<String, String[]> phones = new HashMap<>();   // token -> phone id, email
    private int lastPhoneId;
    public final List<String> reports = new CopyOnWriteArrayList<>();          // "phoneId smsId result"
    private final HttpServer server;

    public ApiServer(int port, Path accountsFile) throws IOException {
        for (String line : Files.readAllLines(accountsFile)) {
            String[] account = line.trim().split("\\s+");
            if (account.length >= 2) {
                accounts.put(account[0], account);
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(BASE, this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + BASE;
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String token = auth == null ? null : auth.replaceFirst("^Bearer ", "");
        String[] phone = token == null ? null : phones.get(token);
        String endpoint = exchange.getRequestURI().getPath().substring(BASE.length());
        String reply;
        int status = 200;
        if (endpoint.equals("login")) {
            String[] account = accounts.get(form.get("email"));
            reply = account == null || !account[1].equals(form.get("password")) ? "wrong"
                    : isBlocked(account) ? "blocked" : register(form.get("token"), account[0]);
        } else if (endpoint.equals("logout")) {
            String[] account = phone == null ? null : accounts.get(phone[1]);
            reply = account == null ? "unknown"
                    : !account[1].equals(form.get("password")) ? "wrong"
                    : isBlocked(account) ? "blocked" : "ok";
            if (reply.equals("ok")) {
                phones.remove(token);
            }
        } else if (endpoint.equals("confirmation") && phone != null) {
            reply = "ok";
            reports.add(phone[0] + " " + form.get("smsId") + " " + form.get("result"));
            System.out.println("confirmation: " + reports.get(reports.size() - 1));
        } else {
            status = endpoint.equals("confirmation") ? 401 : 404;
            reply = status == 401 ? "unauthorized" : "not found";
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static boolean isBlocked(String[] account) {
        return account.length > 2 && account[2].equals("blocked");
    }

    private String register(String token, String email) {
        String[] phone = phones.computeIfAbsent(token, t -> new String[] {String.valueOf(++lastPhoneId), null});
        phone[1] = email;
        return phone[0];
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = new ApiServer(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("API stand-in at " + server.baseUrl());
    }
}
