/*
 * Holds a method-less callback type that HermesSDK.webView accepts and never calls.
 */
package com.drabeza.hermes.sdk.activities;

public class HermesWebView {

    public interface IHermesWebViewActivityForResult {
    }
}
