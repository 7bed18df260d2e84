/*
 * Has no constants, so null is the only value a parameter of this type can take.
 */
package com.drabeza.hermes.sdk.enums;

public enum CurrencyEnum {
}
