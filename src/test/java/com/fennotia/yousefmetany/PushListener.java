/*
 * Runs an HTTP server on a loopback port picked by the system and points PushNotifyThread.SEND_URL
 * at it, so pushes the app sends during a test are captured here. Each POST to /fcm/send is parsed
 * as JSON, tagged with its Authorization header, queued, and answered with a fixed message_id
 * reply. next takes messages in arrival order, and close stops the server.
 */
package com.fennotia.yousefmetany;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** A listener on this machine that takes the place of FCM's send endpoint. */
final class PushListener implements AutoCloseable {
    private final HttpServer server;
    private final BlockingQueue<JSONObject> posted = new LinkedBlockingQueue<>();

    PushListener() throws IOException {
        // Port 0 lets the system choose a free port, which is read back below to build the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/fcm/send", exchange -> {
            try {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JSONObject message = new JSONObject(body);
                message.put("authorization", exchange.getRequestHeaders().getFirst("Authorization"));
                posted.add(message);
                byte[] reply = "{\"message_id\":1}".getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, reply.length);
                exchange.getResponseBody().write(reply);
            } catch (Exception e) {
                // A body that does not parse as JSON gets a 400 with no body, and nothing is
                // queued.
                exchange.sendResponseHeaders(400, -1);
            } finally {
                exchange.close();
            }
        });
        server.start();
        PushNotifyThread.SEND_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/fcm/send";
    }

    JSONObject next() throws InterruptedException {
        // Posts are handled on the server's own thread, so this waits up to ten seconds; null
        // means none arrived in that time.
        JSONObject message = posted.poll(10, TimeUnit.SECONDS);
        if (message == null) throw new AssertionError("no push message was posted");
        return message;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
