/*
 * Receives an ActivityRequest's progress: a start, then either success followed by end with the
 * same reply body, or a failure alone with its message.
 */
package com.evrevik.api;

/**
 * Callbacks of an ActivityRequest, all on the main thread.
 */
public interface ActivityRequestInterface {
    void onRequestStart(String method, String endpoint);

    void onRequestSuccess(String method, String endpoint, String result);

    void onRequestEnd(String method, String endpoint, String result);

    void onRequestFailed(String method, String endpoint, String error);
}
