/*
 * Declares no fields; HermesSDK's subscribe and restore methods return null, not one.
 */
package com.drabeza.hermes.sdk.bean.response;

public class CarrierSubscriptionCompleteFlowResponse {
}
