// Stand-in for the support library's activity helpers: hands on to the platform.
package android.support.v4.app;

import android.app.Activity;

public class a_2 {
    /** Whether to show a rationale before asking for a permission. */
    public static boolean a(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    /** Requests permissions. */
    public static void a(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
