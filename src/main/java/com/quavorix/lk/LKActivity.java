/*
 * Hosts the Qt app on Android and passes device and audio settings to native code. onCreate
 * registers a piracy callback, publishes the static instance, creates the MIDI manager and may
 * request storage permissions. When applicationState reports state 4, initialize runs once. It
 * sends the output sample rate, buffer size, ANDROID_ID and any recorded block error to the native
 * methods, starts MIDI and creates the bridge manager. The lifecycle overrides keep the screen on
 * while the activity is shown.
 */
package com.quavorix.lk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.a.a_2;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.facebook.a.t;
import com.github.javiersantos.piracychecker.PiracyChecker;
import com.github.javiersantos.piracychecker.enums.InstallerID;
import com.github.javiersantos.piracychecker.enums.PiracyCheckerCallback;
import com.github.javiersantos.piracychecker.enums.PiracyCheckerError;
import com.github.javiersantos.piracychecker.enums.PirateApp;
import com.onesignal.OneSignal;

import org.qtproject.qt5.android.bindings.QtActivity;

public class LKActivity extends QtActivity
{
    private static LKActivity _instance;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private static String _deviceToken;
    private static String _sampleRateString = null;
    private static String _bufferSizeString = null;

    /**
     * Set by the piracy callback and read only by initialize, so an error reaches native block()
     * only if it was recorded before initialize's single run.
     */
    boolean _blocked = false;
    String _blockedError = "";

    public t appEventsLogger;

    private PiracyChecker _checker = null;
    private boolean _initialized;
    private IBridgeManager _bridgeManager = null;
    private IMidiManager _midiManager = null;

    public LKActivity() {
        Log.d("LK", "Starting activity");
    }

    /**
     * Implemented in native code; Java only calls these, all from initialize.
     */
    private static native void block(String error);
    private static native void deviceToken(String token);
    private static native void setDefaultBufferSize(int bufferSize);
    private static native void setDefaultSampleRate(int sampleRate);

    /**
     * Needs onCreate to have set _instance first; before that instance() returns null and this
     * call throws NullPointerException.
     */
    public static void applicationState(int state) {
        // 4 is Qt's "application active" state
        if (state == 4)
            instance().initialize();
    }

    private void checkForPermissions() {
        // Both storage permissions are requested together, with request code 0, only when both
        // checks in this condition fail.
        if (a_2.a(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED
                && !android.support.v4.app.a_2.a(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            android.support.v4.app.a_2.a(this,
                    new String[]{
                            "android.permission.READ_EXTERNAL_STORAGE",
                            "android.permission.WRITE_EXTERNAL_STORAGE"
                    },
                    0);
        }
    }

    public static LKActivity instance() {
        return _instance;
    }

    public void initialize() {
        if (_initialized)
            return;

        Log.d("LK", "Initialising Android services");

        // Set before any work so a later active-state event returns at once, even if a step below
        // throws.
        _initialized = true;

        // The two output properties exist from API 17 on; a null value is skipped, and a
        // non-numeric one makes parseInt throw NumberFormatException. Example: "48000" becomes
        // setDefaultSampleRate(48000).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            _sampleRateString = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
            _bufferSizeString = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
            if (_sampleRateString != null)
                setDefaultSampleRate(Integer.parseInt(_sampleRateString));
            if (_bufferSizeString != null)
                setDefaultBufferSize(Integer.parseInt(_bufferSizeString));
        }

        // The secure ANDROID_ID is sent to native code as the device token.
        deviceToken(Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID));

        if (_blocked)
            block(_blockedError);

        // The MIDI manager is made in onCreate, so it is null only if initialize runs first.
        if (_midiManager != null)
            _midiManager.setRunning(true);

        // Created once and kept for the life of the activity.
        if (_bridgeManager == null)
            _bridgeManager = new IBridgeManager(this, "_lk._tcp.");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _checker = new PiracyChecker(this);
        _checker.a("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAmmUS83Iukg4Nfwp56CDZg3sSXuEeO1NYuIgmXllUlKec/5SFQYaCKRIBfgR9RCfkutqoP3MvgicLKE4/ykqPLZnndVwDJJWAQofGLupNrVS8O6cBj5Db56UhOQCqHJOweFMAd0+UoFYODk/+lv2L4uTnyFt88XBmqwX5yk3RrGyJUzBA+L6CM6bc5E2aqhNiEr+d1X0uQileUwYbz21QIhwSZ/RnHuVXRIIxESCFXHYtjErOWXjR7Lhp0/NK08SN+G/yCPkjGdV8EJFlnLzzujZBElMfXXSrOcerB4SJ+WF/jt2VoYr8Vu9/Pc+oi+L/OLgs8t2yrtIKv32Hk08J3wIDAQAB");
        _checker.b("fA8h6TPuTN78AcvqtSAr4PL3XCw=");
        _checker.a();
        _checker.a(InstallerID.GOOGLE_PLAY);

        // Only dontAllow records state; allow and onError leave _blocked false.
        _checker.a(new PiracyCheckerCallback() {
            @Override
            public void allow() {
            }

            @Override
            public void dontAllow(PiracyCheckerError error, PirateApp app) {
                _blocked = true;
                _blockedError = error.toString();
            }

            @Override
            public void onError(PiracyCheckerError error) {
            }
        });

        _checker.c();

        // Published after the checker setup, so applicationState can reach this activity from here
        // on.
        _instance = this;
        _midiManager = new IMidiManager(this);

        checkForPermissions();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        _checker.b();
    }

    /**
     * Static, so it can be called without an activity reference; it passes the choice to
     * OneSignal's subscription state.
     */
    public static void setNotifications(boolean enabled) {
        OneSignal.setSubscription(enabled);
    }

    @Override
    protected void onPause() {
        super.onPause();
        t.b(getApplicationContext(), "FACEBOOK_APP_ID");
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onResume() {
        super.onResume();
        t.a(getApplicationContext(), "FACEBOOK_APP_ID");
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onStart() {
        // Adds the flag again and sets low-profile mode each time the activity becomes visible.
        super.onStart();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }
}
