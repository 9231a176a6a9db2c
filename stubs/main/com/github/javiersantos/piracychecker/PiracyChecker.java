// Stand-in for the licence check library. It stands for a licence server that always refuses:
// c() always reports dontAllow to the callback. It logs its destruction.
package com.github.javiersantos.piracychecker;

import android.content.Context;
import android.util.Log;

import com.github.javiersantos.piracychecker.enums.InstallerID;
import com.github.javiersantos.piracychecker.enums.PiracyCheckerCallback;
import com.github.javiersantos.piracychecker.enums.PiracyCheckerError;

public class PiracyChecker {
    private PiracyCheckerCallback callback;

    public PiracyChecker(Context context) {
    }

    /** Licence key. */
    public PiracyChecker a(String licenseKey) {
        return this;
    }

    /** Signature. */
    public PiracyChecker b(String signature) {
        return this;
    }

    public PiracyChecker a() {
        return this;
    }

    public PiracyChecker a(InstallerID installerId) {
        return this;
    }

    public PiracyChecker a(PiracyCheckerCallback callback) {
        this.callback = callback;
        return this;
    }

    /** Starts the check. */
    public void c() {
        if (callback != null)
            callback.dontAllow(PiracyCheckerError.NOT_LICENSED, null);
    }

    /** Destroys the checker. */
    public void b() {
        callback = null;
        Log.d("PiracyChecker", "destroyed");
    }
}
