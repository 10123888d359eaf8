package com.prirotor.game.skqz;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
