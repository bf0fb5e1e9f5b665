/*
 * Shows a dialog with a title, a message and an OK button that only dismisses it, since its
 * listener is null.
 */
package com.evrevik.helpers;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

public class AlertDialogManager {
    public void showAlertDialog(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
