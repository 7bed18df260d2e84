/*
 * A checked Exception subclass that adds no fields or constructors beyond the default.
 */
package com.drabeza.hermes.sdk.exceptions;

public class GooglePlayException extends Exception {
}
