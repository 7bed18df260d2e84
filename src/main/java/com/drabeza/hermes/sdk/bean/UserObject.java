/*
 * Empty class: it declares no fields or methods, so its instances carry no data.
 */
package com.drabeza.hermes.sdk.bean;

public class UserObject {
}
