package com.sydedor.shopping;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
