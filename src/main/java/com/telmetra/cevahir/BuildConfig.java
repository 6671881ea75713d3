package com.telmetra.cevahir;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
