/*
 * Saved whole in ComplexPreferences by HermesSDK.updatePost and serialized with a default Gson as
 * the UPDATE event body; getMID reads it back.
 */
package com.drabeza.hermes.sdk.bean;

import java.util.Map;

/**
 * The device's Mobile ID as the SDK sends it with an update (Gson JSON).
 */
public class MID {

    /**
     * A primitive, so Gson always writes it, as false unless set.
     */
    private boolean homolog;
    /** Null until set, and then left out of the JSON, so an update that doesn't set it leaves it as it was. */
    private Boolean receive_push;
    /** App title to package name. */
    private Map<String, String> userDetails;

    public boolean isHomolog() {
        return homolog;
    }

    public void setHomolog(boolean homolog) {
        this.homolog = homolog;
    }

    public void setReceive_push(boolean receive_push) {
        this.receive_push = receive_push;
    }

    public void setUserDetails(Map<String, String> userDetails) {
        this.userDetails = userDetails;
    }
}
