/*
 * A callback with neither arguments nor result, e.g. the action behind a dialog button.
 */
package com.brinotec.base.job;

public interface VoidCallback {
    void onAction();
}
