/*
 * Collects request parameters or headers through chained add calls and hands them out as a
 * HashMap.
 */
package com.brinotec.base.net;

import java.util.HashMap;

public class ParamBuilder {
    private final HashMap<String, String> params = new HashMap<>();

    private ParamBuilder() {
    }

    public static ParamBuilder create() {
        return new ParamBuilder();
    }

    /**
     * A later add with the same key replaces the earlier value.
     */
    public ParamBuilder add(String key, String value) {
        params.put(key, value);
        return this;
    }

    /**
     * Returns the builder's own map, not a copy.
     */
    public HashMap<String, String> build() {
        return params;
    }
}
