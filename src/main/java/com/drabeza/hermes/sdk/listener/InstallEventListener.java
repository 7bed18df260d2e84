/*
 * Declares no methods; InitFlowController accepts one but never calls it.
 */
package com.drabeza.hermes.sdk.listener;

public interface InstallEventListener {
}
