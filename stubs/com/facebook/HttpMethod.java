/*
 * Stand-in for the Facebook SDK's HttpMethod enum: the sign-in SDK is not served to this build and
 * the app only uses this enum of it, to name the HTTP method of its own requests.
 */
package com.facebook;

/**
 * The HTTP methods a request can use.
 */
public enum HttpMethod {
    GET,
    /**
     * The SDK's enum also has DELETE.
     */
    POST
}
