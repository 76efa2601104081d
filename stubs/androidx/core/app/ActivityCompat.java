// Small working replacement for androidx.core's ActivityCompat (its AAR is not on this class path):
// asks the Activity for the permissions.
package androidx.core.app;

import android.app.Activity;

public class ActivityCompat {
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Always forwards to the Activity, unlike androidx, which before API 23 answers the result
        // itself.
        activity.requestPermissions(permissions, requestCode);
    }
}
