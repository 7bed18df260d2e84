/*
 * Lazily creates a single HermesSDK on the first call and returns it afterwards; synchronization
 * stops concurrent first calls from creating two.
 */
package com.drabeza.hermes.sdk;

import com.drabeza.hermes.sdk.impl.HermesSDK;

/**
 * Hands out the process's one IHermesSDK. It needs no Context, so field initializers may call it.
 */
public class HermesSDKFactory {

    private static IHermesSDK instance;

    public static synchronized IHermesSDK getHermesSDK() {
        if (instance == null) {
            instance = new HermesSDK();
        }
        return instance;
    }
}
