/*
 * Groups three method-less listener interfaces that HermesSDK's billing methods take as arguments.
 */
package com.drabeza.hermes.billing;

public class IabHelper {

    public interface OnIabSetupFinishedListener {
    }

    public interface QueryInventoryFinishedListener {
    }

    public interface OnIabPurchaseFinishedListener {
    }
}
