/*
 * Part of the Facebook SDK 3.x stand-in (sign-in service, not rebuilt): see LocalGraph.
 */
package com.facebook;

public class FacebookException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public FacebookException(String message) {
        super(message);
    }
}
