/*
 * Stand-in for the update service, for the tests only: an HTTP server on 127.0.0.1 that offers one plug-in
 * package of a given version, serves it, and keeps the events posted to /event as "event_type:event_status".
 */
package com.brarofen.updateservice;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UpdateServiceStub {
    public final List<String> events = new CopyOnWriteArrayList<String>();
    /** What /upgrade gives as the package's MD5: its real one unless a test changes it. */
    public String md5;
    /** Where /upgrade sends the download: the package unless a test changes it. */
    public String downloadPath = "/standalone_sdk.apk";
    /** What /upgrade answers instead of its own reply, if a test sets it. */
    public String upgradeAnswer;

    private final HttpServer server;
    private final byte[] apk;
    private final int version;

    public UpdateServiceStub(File apkFile, int version) throws Exception {
        this.apk = Files.readAllBytes(apkFile.toPath());
        this.version = version;
        this.md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(apk)));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                if (path.equals("/upgrade")) {
                    JsonObject request = read(exchange);
                    JsonObject answer = new JsonObject();
                    boolean newer = request.get("version_code").getAsInt() < UpdateServiceStub.this.version;
                    answer.addProperty("update", newer ? "yes" : "no");
                    if (newer) {
                        answer.addProperty("download_url", url() + downloadPath);
                        answer.addProperty("md5", md5);
                        answer.addProperty("ekey", "ekey-" + UpdateServiceStub.this.version);
                    }
                    send(exchange, 200, (upgradeAnswer != null ? upgradeAnswer : answer.toString()).getBytes("UTF-8"));
                } else if (path.equals("/event")) {
                    JsonObject event = read(exchange);
                    events.add(event.get("event_type").getAsString() + ":" + event.get("event_status").getAsString());
                    send(exchange, 200, new byte[0]);
                } else if (path.equals("/standalone_sdk.apk")) {
                    send(exchange, 200, apk);
                } else {
                    send(exchange, 404, new byte[0]);
                }
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static JsonObject read(HttpExchange exchange) {
        return JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody())).getAsJsonObject();
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
