package com.drabeza.android.maisapps.helper.beans;

/**
 * A Facebook user. The field names are the keys of the Facebook rows and of the feed's facepile;
 * two profiles are equal when their uids are.
 */
public class Profile {

    private String uid;
    private String name;
    private String first_name;
    private String last_name;
    private String picture;
    private Boolean inApp;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public Boolean getInApp() {
        return inApp;
    }

    public void setInApp(Boolean inApp) {
        this.inApp = inApp;
    }

    @Override
    public int hashCode() {
        return uid == null ? 0 : uid.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Profile)) {
            return false;
        }
        String otherUid = ((Profile) obj).uid;
        return uid == null ? otherUid == null : uid.equals(otherUid);
    }
}
