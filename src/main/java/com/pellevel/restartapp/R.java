package com.pellevel.restartapp;

public final class R {
    private R() {
    }

}
