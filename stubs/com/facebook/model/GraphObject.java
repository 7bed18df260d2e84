/*
 * Part of the Facebook SDK 3.x stand-in (sign-in service, not rebuilt): see com.facebook.LocalGraph.
 */
package com.facebook.model;

import org.json.JSONObject;

/**
 * A class here, not the SDK's interface.
 */
public class GraphObject {

    private final JSONObject json;

    public GraphObject(JSONObject json) {
        this.json = json;
    }

    public Object getProperty(String name) {
        return json.opt(name);
    }

    public JSONObject getInnerJSONObject() {
        return json;
    }
}
