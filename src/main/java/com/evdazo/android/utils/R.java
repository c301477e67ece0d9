package com.evdazo.android.utils;

public final class R {
    private R() {

    }
}
