// Stand-in for the licence check library: the answer of a check.
package com.github.javiersantos.piracychecker.enums;

public interface PiracyCheckerCallback {
    void allow();

    void dontAllow(PiracyCheckerError error, PirateApp app);

    void onError(PiracyCheckerError error);
}
