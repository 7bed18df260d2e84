/*
 * Declares no fields; init stores one as the FallbackScenario extra, and getScenarioV2 returns
 * null.
 */
package com.drabeza.hermes.sdk.bean.scenario;

public class ScenarioV2 {
}
