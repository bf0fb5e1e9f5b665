/*
 * Turns an SMS delivery report into a text and reports it to the server through the base class.
 * Only an unexpected result code raises a notification (id 2); delivered and not-delivered
 * outcomes are reported silently.
 */
package com.evrevik.receivers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class SmsDeliveredReceiver extends BaseReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String recu;
        String id = intent.getStringExtra("sms_id");

        // The code is set by the platform when it fires the delivery report broadcast.
        switch (getResultCode()) {
            case Activity.RESULT_OK:
                recu = "SMS delivered";
                break;
            case Activity.RESULT_CANCELED:
                recu = "SMS not delivered";
                break;
            default:
                recu = "Unknown error on delivery";
                showNotification(context, recu + " -> id: " + id, 2);
                break;
        }

        envoyerLaConfirmation(context, recu, id);
    }
}
