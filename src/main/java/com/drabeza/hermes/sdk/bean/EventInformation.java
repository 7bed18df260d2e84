/*
 * Mutable holder for one event on its way through the queue. HermesSDK fills the type, the path
 * and either a body or extras, then EventsDao.insert stores it.
 */
package com.drabeza.hermes.sdk.bean;

import com.drabeza.hermes.sdk.enums.EventsEnum;

import java.util.Map;

/**
 * One queued event: its type, the path it goes to (under Config.urlHermesProd), its body and
 * its extra parameters.
 */
public class EventInformation {

    private int id;
    private EventsEnum eventType;
    /**
     * Built by HermesSDK from a Config path plus query text, e.g. Config.URL_HERMES_EVENT followed
     * by name=level%20up&userId= and the user-id placeholder.
     */
    private String url;
    /**
     * Null for OPEN, TRACK_EVENT, PUSH_OPEN, PUSH_RECEIVED and INSTALL; the MID's Gson JSON for
     * UPDATE; URL-encoded form text for FEEDBACK.
     */
    private String json;
    /**
     * HermesSDK sets this only for INSTALL, where it may hold CampaignId and FallbackScenario; its
     * other events leave it null.
     */
    private Map<String, Object> extraParameters;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public EventsEnum getEventType() {
        return eventType;
    }

    public void setEventType(EventsEnum eventType) {
        this.eventType = eventType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public Map<String, Object> getExtraParameters() {
        return extraParameters;
    }

    public void setExtraParameters(Map<String, Object> extraParameters) {
        this.extraParameters = extraParameters;
    }
}
