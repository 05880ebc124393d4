/*
 * Sends one push message to a topic through Firebase Cloud Messaging without blocking the caller.
 * sendPushNotification builds the JSON body on the calling thread and hands the finished string to
 * a new PushNotifyThread, which it starts at once. run then POSTs that body to SEND_URL with
 * SERVER_KEY in the Authorization header, and logs the status code and the reply. The caller never
 * learns the outcome: JSON, network and HTTP failures only reach the log.
 */
package com.fennotia.yousefmetany;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Posts one push message to a topic through FCM's send endpoint, on its own thread. The endpoint
 * and the server key are settings: the system properties fcm.send.url and fcm.server.key.
 */
public class PushNotifyThread extends Thread {
    /**
     * Both settings are read once, when the class loads, but they are public and not final. run
     * reads the current values each time a thread runs.
     */
    public static String SEND_URL = System.getProperty("fcm.send.url", "https://fcm.googleapis.com/fcm/send");
    public static String SERVER_KEY = System.getProperty("fcm.server.key", "");

    /**
     * The whole request body, built before the thread starts, so the thread shares no mutable
     * state beyond the two static settings.
     */
    private final String message;

    /**
     * Package-private, so callers outside the package go through sendPushNotification.
     */
    PushNotifyThread(String message) {
        this.message = message;
    }

    /**
     * The data goes with "ntf-category" = category, which MyFirebaseMessagingService reads.
     */
    public static void sendPushNotification(String category, String topic, String title, String body, Map<String, String> data) {
        try {
            JSONObject dataJson = new JSONObject();
            // The caller's entries are copied one by one. With org.json, a null value removes the
            // key instead of storing it.
            for (Map.Entry<String, String> e : data.entrySet()) dataJson.put(e.getKey(), e.getValue());
            // This is put after the loop, so it replaces any "ntf-category" key the caller put in
            // data.
            dataJson.put("ntf-category", category);

            JSONObject message = new JSONObject();
            // Topic sends are addressed as "/topics/" plus the name. For example, topic
            // "tpc_lawyer" gives "/topics/tpc_lawyer".
            message.put("to", "/topics/" + topic);
            message.put("notification", new JSONObject().put("title", title).put("body", body));
            message.put("data", dataJson);
            // Each call starts its own thread. Android forbids network calls on the main thread.
            new PushNotifyThread(message.toString()).start();
        } catch (JSONException e) {
            // If building the JSON fails, no thread is started and nothing is sent.
            Log.d("mhd-mbd", "sendPushNotification : " + e.getMessage());
        }
    }

    @Override
    public void run() {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(SEND_URL).openConnection();
            conn.setRequestMethod("POST");
            // Needed before getOutputStream so the POST can carry a body.
            conn.setDoOutput(true);
            // The 10 s limits end the thread instead of leaving it blocked on a stalled server.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.setRequestProperty("Authorization", "key=" + SERVER_KEY);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(message.getBytes(StandardCharsets.UTF_8));
            }
            // This completes the request and reads the status. The body was already written and
            // its stream closed above.
            int code = conn.getResponseCode();
            // For codes of 400 and above, getInputStream throws, so the error stream is read
            // instead. It can be null when there is no body, hence the check below.
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream source = in) {
                    byte[] buffer = new byte[4096];
                    // read returns -1 at the end, and with a non-empty buffer never returns 0, so
                    // "> 0" stops exactly at the end.
                    for (int n; (n = source.read(buffer)) > 0; ) reply.write(buffer, 0, n);
                }
            }
            Log.d("mhd-mbd", "PushNotify reply " + code + " : " + reply.toString("UTF-8"));
        } catch (IOException e) {
            // Connection and I/O failures are only logged, with no retry.
            Log.d("mhd-mbd", "PushNotify error : " + e.getMessage());
        }
    }
}
