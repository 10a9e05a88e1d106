/*
 * Stand-in for the Facebook SDK (login and share): the base of all content a share dialog shows.
 */
package com.facebook.share.model;

public abstract class ShareContent {
}
