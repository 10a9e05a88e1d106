/*
 * Gets the chance to change a request's parameter map (add, replace or remove entries) before the
 * request is built.
 */
package com.brinotec.base.net;

import java.util.Map;

public interface ParameterInterceptor {
    void onIntercept(Map<String, String> params);
}
