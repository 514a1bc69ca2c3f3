package com.zalsario.learning;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
