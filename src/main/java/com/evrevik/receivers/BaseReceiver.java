/*
 * Shared base for the SMS status receivers: it shows a notification for a failed send or delivery
 * and reports every outcome to the server. A subclass reads the broadcast's result code and turns
 * it into a text, calls showNotification only for failures, then calls envoyerLaConfirmation with
 * the same text and the SMS id. The report is a form POST with the fields smsId and result to the
 * "confirmation" endpoint, signed with the session's bearer token.
 */
package com.evrevik.receivers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.evrevik.R;
import com.evrevik.SessionManager;
import com.evrevik.api.ActivityRequest;
import com.evrevik.helpers.Logger;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public abstract class BaseReceiver extends BroadcastReceiver {
    /**
     * The id passed to notify decides replacement: a new notification with the same id replaces
     * the one already shown, so the sent receiver (id 1) and the delivered receiver (id 2) each
     * keep only their latest error on screen.
     */
    protected void showNotification(Context context, String message, int id){
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "M_CH_ID");
        builder.setAutoCancel(true)
                .setContentTitle("SMS Sending error")
                .setContentText(message)
                .setSmallIcon(R.drawable.icon_notif);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(notificationManager!=null) {
            // Notification channels exist only from Android O. The channel is created on every
            // call under the same "M_CH_ID" the builder uses, so the channel is in place before
            // notify runs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(new NotificationChannel("M_CH_ID",
                        context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            }
            notificationManager.notify(id, builder.build());
        }
    }

    /**
     * Network failures and server errors are only logged; the report is not retried or queued.
     */
    protected void envoyerLaConfirmation(final Context context, final String result, final String id){
        final SessionManager session = new SessionManager(context);
        // onReceive runs on the main thread, where network calls are not allowed, so the request
        // runs on a plain background thread. goAsync keeps the process alive until it ends.
        final PendingResult pending = goAsync();
        new Thread(() -> {
            try {
                OkHttpClient  client = new OkHttpClient();
                FormBody body = new FormBody.Builder()
                        .add("smsId", id)
                        .add("result", result)
                        .build();
                Request request = new Request.Builder()
                        .url(ActivityRequest.getBaseUrl() + "confirmation")
                        .header("Authorization", "Bearer " + session.getBearerToken())
                        .post(body)
                        .build();

                // execute blocks this background thread until the reply arrives; close frees the
                // connection without reading the body, and the status code is not checked.
                client.newCall(request).execute().close();
            } catch (Exception e) {
                Logger.e(this.getClass().getSimpleName(), e);
            } finally {
                // Called in finally so the broadcast is finished even when building or sending the
                // request throws.
                pending.finish();
            }
        }).start();
    }
}
