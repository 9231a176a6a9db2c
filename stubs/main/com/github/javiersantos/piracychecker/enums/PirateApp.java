// Stand-in for the licence check library: an installed app that the check names as a cause.
package com.github.javiersantos.piracychecker.enums;

public class PirateApp {
}
