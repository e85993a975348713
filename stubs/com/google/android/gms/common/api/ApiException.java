package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services: a failed call, with its status code.
 */
public class ApiException extends Exception {
    public ApiException(int statusCode) {
        super("status " + statusCode);
    }
}
