/*
 * Maps each login platform to a fixed integer code and back, and also parses a platform from its
 * constant name. A lookup table built once when the class loads serves the integer lookup. The
 * name lookup compares the input against each constant's name in turn.
 */
package com.brinotec.sdk.lib.platform;

import java.util.HashMap;
import java.util.Map;

public enum Platform {
    GOOGLE(0),
    FACEBOOK(1),
    TWITTER(2),
    YU_YAN(3),
    VISITOR(4),
    APPLE(5),
    INHERIT(6);


    /**
     * Filled once by the static block below and only read afterwards, so fromInteger returns null
     * for an unknown code such as 7.
     */
    private static Map<Integer, Platform> integerPlatformMap = new HashMap<>();

    static {
        for (Platform platform : values()) {
            integerPlatformMap.put(platform.intValue, platform);
        }
    }

    private final int intValue;

    public int getValue() {
        return intValue;
    }

    public boolean equalsValue(int value) {
        return intValue == value;
    }

    private Platform(int intValue) {
        this.intValue = intValue;
    }

    public static Platform fromInteger(int type) {
        return integerPlatformMap.get(type);
    }

    /**
     * Matching is exact and case-sensitive against name(), so "google" or null returns null.
     */
    public static Platform fromString(String platformName) {
        if (GOOGLE.name().equals(platformName)) {
            return GOOGLE;
        } else if (FACEBOOK.name().equals(platformName)) {
            return FACEBOOK;
        } else if (TWITTER.name().equals(platformName)) {
            return TWITTER;
        } else if (VISITOR.name().equals(platformName)) {
            return VISITOR;
        } else if (YU_YAN.name().equals(platformName)) {
            return YU_YAN;

        }else if (APPLE.name().equals(platformName)) {
            return APPLE;
        }else if(INHERIT.name().equals(platformName)){
            return INHERIT;
        }

        return null;
    }
}
