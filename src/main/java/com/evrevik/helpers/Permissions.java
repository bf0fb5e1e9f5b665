/*
 * Requests, in one batch under request code 1, each listed permission (here only SEND_SMS) that is
 * not yet granted. It then turns the result the activity receives back into a string id to show.
 * The result must arrive with that same code. Only the first refused permission decides the
 * message.
 */
package com.evrevik.helpers;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.evrevik.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the dangerous permissions of the manifest and tells what a refusal means.
 */
public class Permissions {
    private static final int REQUEST_CODE = 1;
    private static final String[] PERMISSIONS = {Manifest.permission.SEND_SMS};

    public static void checkAll(Activity activity) {
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            // When everything is already granted, nothing is requested, so no result callback
            // follows.
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    /**
     * The string id of the message for a refused permission, or null when there is none to show.
     */
    public static Integer getMessageIdOnRequestPermissionsResult(Activity activity, int requestCode,
                                                                 int[] grantResults, String[] permissions) {
        if (requestCode != REQUEST_CODE) {
            return null;
        }
        // permissions and grantResults are read at the same index; an empty grantResults, as
        // Android passes when the request is interrupted, gives null.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                // No rationale after a refusal means the system will not ask again.
                return ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])
                        ? R.string.permission_deny : R.string.permission_deny_again;
            }
        }
        return null;
    }
}
