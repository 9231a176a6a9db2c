// Stand-in for the licence check library: why a check refused.
package com.github.javiersantos.piracychecker.enums;

public enum PiracyCheckerError {
    NOT_LICENSED("The licence of this app could not be confirmed.");

    private final String text;

    PiracyCheckerError(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
