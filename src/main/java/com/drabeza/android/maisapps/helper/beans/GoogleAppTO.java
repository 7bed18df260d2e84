package com.drabeza.android.maisapps.helper.beans;

/**
 * An installed or feed app as the backend and the local snapshot see it. Gson reads and writes
 * its fields by name; two apps are equal when their ids are.
 */
public class GoogleAppTO {

    private String id;
    private String name;
    private String iconUrl;
    private Long timestamp;
    private Boolean appDay;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public Boolean isAppDay() {
        return appDay;
    }

    public void setAppDay(Boolean appDay) {
        this.appDay = appDay;
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof GoogleAppTO)) {
            return false;
        }
        String otherId = ((GoogleAppTO) obj).id;
        return id == null ? otherId == null : id.equals(otherId);
    }
}
