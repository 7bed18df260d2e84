/*
 * Part of the Facebook SDK 3.x stand-in (sign-in service, not rebuilt): see LocalGraph.
 */
package com.facebook;

public enum HttpMethod {
    /**
     * No DELETE, unlike the SDK's enum.
     */
    GET, POST
}
