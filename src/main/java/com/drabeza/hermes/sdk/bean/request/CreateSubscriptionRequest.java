/*
 * Declares no fields; HermesSDK.createANewCarrierSubscription accepts one and returns null.
 */
package com.drabeza.hermes.sdk.bean.request;

public class CreateSubscriptionRequest {
}
