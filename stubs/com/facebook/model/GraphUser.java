/*
 * Part of the Facebook SDK 3.x stand-in (sign-in service, not rebuilt): see com.facebook.LocalGraph.
 */
package com.facebook.model;

import org.json.JSONObject;

public class GraphUser extends GraphObject {

    public GraphUser(JSONObject json) {
        super(json);
    }

    /**
     * A missing field gives "" here, where the SDK's getters give null.
     */
    public String getId() {
        return getInnerJSONObject().optString("id");
    }

    public String getName() {
        return getInnerJSONObject().optString("name");
    }

    public String getFirstName() {
        return getInnerJSONObject().optString("first_name");
    }

    public String getLastName() {
        return getInnerJSONObject().optString("last_name");
    }
}
