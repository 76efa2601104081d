/*
 * Asks through ActivityCompat only for the permissions the context lacks; the answer reaches the
 * Activity's onRequestPermissionsResult under requestCode.
 */
package com.gardavex.oxplayer.ox.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    /** Requests from the Activity those permissions that are not granted yet. */
    public static void checkPermissionFirst(Context context, int requestCode, String[] permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // With everything already granted no request is made, so no result arrives; otherwise
        // context must be an Activity or the cast fails.
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions((Activity) context, missing.toArray(new String[0]), requestCode);
        }
    }
}
