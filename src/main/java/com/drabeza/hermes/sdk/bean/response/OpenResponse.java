/*
 * success is a primitive boolean, so a reply without the key deserializes as false.
 */
package com.drabeza.hermes.sdk.bean.response;

/**
 * Server reply, read with a plain Gson: {"success": true}.
 */
public class OpenResponse {

    private boolean success;

    public boolean isSuccess() {
        return success;
    }
}
