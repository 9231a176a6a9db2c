// Stand-in for the Facebook SDK set-up: keeps the app id and whether it is initialised, and logs it.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class w {
    private static String appId;
    private static boolean initialized;

    /** Sets the app id. */
    public static void a(String id) {
        appId = id;
        Log.d("Facebook", "app id " + appId);
    }

    /** Initialises the SDK. */
    public static void a(Context context) {
        initialized = true;
        Log.d("Facebook", "initialised " + initialized);
    }
}
