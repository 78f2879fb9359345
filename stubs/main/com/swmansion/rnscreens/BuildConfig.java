package com.swmansion.rnscreens;

/** Stand-in for the constant class that Gradle makes for react-native-screens: a release build. */
public final class BuildConfig {
    public static final boolean DEBUG = false;
}
