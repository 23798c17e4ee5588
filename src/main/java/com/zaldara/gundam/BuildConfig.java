package com.zaldara.gundam;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
