/*
 * A reply that omits success leaves the primitive field false, which counts as failure.
 */
package com.drabeza.hermes.sdk.bean.response;

/**
 * Server reply, read with a plain Gson: {"success": true}.
 */
public class PushOpenResponse {

    private boolean success;

    public boolean isSuccess() {
        return success;
    }
}
