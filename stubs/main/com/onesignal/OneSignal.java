// Stand-in for the OneSignal push service: keeps the state it is given and logs it; sends nothing.
package com.onesignal;

import android.content.Context;
import android.util.Log;

public class OneSignal {
    public enum LOG_LEVEL { VERBOSE, NONE }

    private static LOG_LEVEL logLevel;
    private static LOG_LEVEL visualLevel;
    private static boolean started;
    private static boolean subscribed;

    public static void setLogLevel(LOG_LEVEL log, LOG_LEVEL visual) {
        logLevel = log;
        visualLevel = visual;
        Log.d("OneSignal", "log level " + logLevel + ", visual level " + visualLevel);
    }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static void setSubscription(boolean enable) {
        subscribed = enable;
        Log.d("OneSignal", "subscribed " + subscribed);
    }

    public static class Builder {
        public void init() {
            started = true;
            Log.d("OneSignal", "started " + started);
        }
    }
}
