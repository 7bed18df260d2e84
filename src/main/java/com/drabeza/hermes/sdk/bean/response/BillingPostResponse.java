/*
 * Carried by the Callback that billingSuccess takes. Both fields are object types, so a reply
 * lacking either key leaves that field null.
 */
package com.drabeza.hermes.sdk.bean.response;

/**
 * Server reply, read with Gson's LOWER_CASE_WITH_UNDERSCORES policy: status_code (0 is success)
 * and expiration_date.
 */
public class BillingPostResponse {

    private Integer statusCode;
    private String expirationDate;

    public Integer getStatusCode() {
        return statusCode;
    }

    public String getExpirationDate() {
        return expirationDate;
    }
}
