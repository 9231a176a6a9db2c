// Stand-in for the Facebook app events logger: keeps whether the app is active, and logs it.
package com.facebook.a;

import android.content.Context;
import android.util.Log;

public class t {
    private static boolean active;

    /** Activates app events. */
    public static void a(Context context, String appId) {
        active = true;
        Log.d("Facebook", "app events active " + active + " for " + appId);
    }

    /** Deactivates app events. */
    public static void b(Context context, String appId) {
        active = false;
        Log.d("Facebook", "app events active " + active + " for " + appId);
    }
}
