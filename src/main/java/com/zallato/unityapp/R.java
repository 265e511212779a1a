package com.zallato.unityapp;

public final class R {
    private R() {}
}
