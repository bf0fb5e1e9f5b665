/*
 * Turns the result of an SMS send attempt into a text and reports it to the server through the
 * base class. Every outcome other than RESULT_OK also raises a notification under id 1, so a later
 * error replaces an earlier one instead of piling up.
 */
package com.evrevik.receivers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

public class SmsSentReceiver extends BaseReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String recu;
        // The id of the SMS on the server, carried as an extra on the broadcast; it goes into both
        // the notification text and the confirmation.
        String id = intent.getStringExtra("sms_id");

        // The code is set by the platform for the send status broadcast; any code not listed below
        // falls to the unknown-error branch.
        switch (getResultCode()) {
            case Activity.RESULT_OK:
                recu = "SMS Sent";
                break;
            case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                recu = "Generic failure";
                showNotification(context, recu + " -> id: " + id, 1);
                break;
            case SmsManager.RESULT_ERROR_RADIO_OFF:
                recu = "Radio off";
                showNotification(context, recu + " -> id: " + id, 1);
                break;
            case SmsManager.RESULT_ERROR_NULL_PDU:
                recu = "Null PDU";
                showNotification(context, recu + " -> id: " + id, 1);
                break;
            case SmsManager.RESULT_ERROR_NO_SERVICE:
                recu = "No service";
                showNotification(context, recu + " -> id: " + id, 1);
                break;
            default:
                recu = "Unknown error on sending";
                showNotification(context, recu + " -> id: " + id, 1);
                break;
        }

        envoyerLaConfirmation(context, recu, id);
    }
}
