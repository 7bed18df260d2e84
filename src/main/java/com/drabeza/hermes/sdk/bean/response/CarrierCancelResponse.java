/*
 * Declares no fields; HermesSDK.cancelCarrierSubscription returns null rather than an instance.
 */
package com.drabeza.hermes.sdk.bean.response;

public class CarrierCancelResponse {
}
