/*
 * statusCode is an Integer, so a reply without status_code gives null, which is not 0.
 */
package com.drabeza.hermes.sdk.bean.response;

/**
 * Server reply, read with Gson's LOWER_CASE_WITH_UNDERSCORES policy: {"status_code": 0} is success.
 */
public class CarrierBillingResponse {

    private Integer statusCode;

    public Integer getStatusCode() {
        return statusCode;
    }
}
