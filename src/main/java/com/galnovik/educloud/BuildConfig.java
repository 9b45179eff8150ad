package com.galnovik.educloud;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
