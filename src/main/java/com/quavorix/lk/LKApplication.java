/*
 * Sets up app-wide services once per process, after the Qt base setup: first OneSignal, then a
 * second step.
 */
package com.quavorix.lk;

import com.facebook.w;
import com.onesignal.OneSignal;

import org.qtproject.qt5.android.bindings.QtApplication;

public class LKApplication extends QtApplication {
    private void initializeFacebook() {
        w.a("FACEBOOK_APP_ID");
        w.a(getApplicationContext());
    }

    private void initializeOneSignal() {
        // Verbose OneSignal logging goes to logcat, with no visual alerts.
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);
        OneSignal.startInit(this).init();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initializeOneSignal();
        initializeFacebook();
    }
}
