/*
 * A generic type with no methods; implementing it requires nothing.
 */
package com.drabeza.hermes.sdk.impl.util;

public interface Callback<T> {
}
