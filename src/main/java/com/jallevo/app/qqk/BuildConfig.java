package com.jallevo.app.qqk;

/** What Gradle generated for the build: the app's one flavour. */
public final class BuildConfig {
    public static final String FLAVOR = "QQK";
}
