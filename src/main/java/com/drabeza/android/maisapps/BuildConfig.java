package com.drabeza.android.maisapps;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
