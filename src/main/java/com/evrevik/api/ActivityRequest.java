/*
 * Builds authenticated form POSTs against a base URL that a system property can override, runs
 * them on OkHttp's background threads and relays each outcome to an ActivityRequestInterface
 * through a Handler on the main looper. onRequestStart runs synchronously on the caller's thread
 * before enqueueing. A 2xx reply gives onRequestSuccess then onRequestEnd in one main-thread task;
 * a network error or other status gives only onRequestFailed.
 */
package com.evrevik.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evrevik.R;
import com.evrevik.SessionManager;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends API requests off the main thread and hands the replies back to the screen on the main thread.
 */
public class ActivityRequest {
    private final Context context;
    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ActivityRequest(Context context) {
        this.context = context;
    }

    /**
     * The API base URL: the system property "api.url", or the server's own URL.
     */
    public static String getBaseUrl() {
        return System.getProperty("api.url", "https://api-host.example/api/operateur/android/v1/");
    }

    public void post(ActivityRequestInterface listener, String endpoint, FormBody formBody) {
        Request request = new Request.Builder()
                .url(getBaseUrl() + endpoint)
                .header("Authorization", "Bearer " + new SessionManager(context).getBearerToken())
                .post(formBody)
                .build();
        send("POST", endpoint, listener, request);
    }

    public void send(String method, String endpoint, ActivityRequestInterface listener, Request request) {
        listener.onRequestStart(method, endpoint);
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                failed(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // try-with-resources closes the response on every path, including the early return
                // for a failed status.
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        // isSuccessful covers codes 200 to 299; a 404, for example, reaches the
                        // listener as the connexion_failed text followed by ": HTTP 404".
                        failed("HTTP " + r.code());
                        return;
                    }
                    // The body is read here on the OkHttp thread, so the main thread only receives
                    // the finished string.
                    String result = r.body().string();
                    mainHandler.post(() -> {
                        listener.onRequestSuccess(method, endpoint, result);
                        listener.onRequestEnd(method, endpoint, result);
                    });
                }
            }

            private void failed(String reason) {
                String error = context.getString(R.string.connexion_failed) + ": " + reason;
                mainHandler.post(() -> listener.onRequestFailed(method, endpoint, error));
            }
        });
    }
}
