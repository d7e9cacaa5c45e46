package com.pelritra.tea;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
