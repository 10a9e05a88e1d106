/*
 * The payment channels YYSDKManager can create a pay helper for.
 */
package com.brinotec.sdk.lib.pay;

public enum PayType {
    google
}
