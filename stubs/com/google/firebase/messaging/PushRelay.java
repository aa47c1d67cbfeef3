// Stand-in for FCM's legacy HTTP send API, for this build: an HTTP server on 127.0.0.1:8765 that
// takes POST /fcm/send with {to, data[, notification]}, hands the message to the app instance
// holding the token "to" (see FirebaseMessaging), through the messaging service its manifest
// declares for com.google.firebase.MESSAGING_EVENT, and answers the way FCM does.
package com.google.firebase.messaging;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Starts at most one daemon-threaded server; each POST finds the app holding the token, posts the
 * message to that app's service (made by reflection and cached per Application), and answers with
 * FCM-shaped counts and one result.
 */
public class PushRelay {
    private static final String TAG = "PushRelay";
    private static HttpServer server;
    private static final AtomicLong ids = new AtomicLong(System.currentTimeMillis());
    /** The messaging service created for each app instance; it lives as long as the instance. */
    private static final Map<Application, FirebaseMessagingService> services = new WeakHashMap<>();

    /** The body of a send request. */
    private static class Send {
        String to;
        Map<String, String> data;
        RemoteMessage.Notification notification;
    }

    public static synchronized void start() {
        if (server != null) return;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
        } catch (IOException e) {
            throw new IllegalStateException("push relay: port 8765", e);
        }
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, TAG);
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/fcm/send", exchange -> {
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                exchange.close();
                return;
            }
            // Unlike FCM, no Authorization key is checked here, and a body Gson cannot read throws
            // out of the handler instead of getting a 400 answer.
            Send send = new Gson().fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), Send.class);
            Application app = FirebaseMessaging.holder(send.to);
            JsonObject result = new JsonObject();
            if (app != null) {
                long id = ids.incrementAndGet();
                result.addProperty("message_id", "0:" + id);
                deliver(app, new RemoteMessage(send.data, send.notification));
            } else {
                result.addProperty("error", "NotRegistered");
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("multicast_id", ids.incrementAndGet());
            answer.addProperty("success", app != null ? 1 : 0);
            answer.addProperty("failure", app != null ? 0 : 1);
            answer.addProperty("canonical_ids", 0);
            JsonArray results = new JsonArray();
            results.add(result);
            answer.add("results", results);
            byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(out);
            }
        });
        server.start();
    }

    /** Runs the app's messaging service on the main looper; the HTTP answer does not wait for it. */
    private static void deliver(Application app, RemoteMessage message) {
        // Firebase calls onMessageReceived on a background thread; here it runs on the main
        // thread, and it runs for every message, including those with a notification.
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                service(app).onMessageReceived(message);
            } catch (Exception e) {
                Log.e(TAG, "push not delivered", e);
            }
        });
    }

    private static FirebaseMessagingService service(Application app) throws Exception {
        FirebaseMessagingService service = services.get(app);
        if (service != null) return service;
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        ResolveInfo declared = app.getPackageManager().resolveService(intent, 0);
        if (declared == null) throw new IllegalStateException("no service declared for " + intent.getAction());
        service = (FirebaseMessagingService) Class.forName(declared.serviceInfo.name, true, app.getClassLoader())
                .getDeclaredConstructor().newInstance();
        Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
        attach.setAccessible(true);
        attach.invoke(service, app);
        service.onCreate();
        services.put(app, service);
        return service;
    }
}
