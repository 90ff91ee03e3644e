package com.lorvalia.network;

public final class R {
    private R() {}
}
