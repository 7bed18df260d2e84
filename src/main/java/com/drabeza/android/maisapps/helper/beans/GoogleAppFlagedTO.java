package com.drabeza.android.maisapps.helper.beans;

/**
 * An app of the list posted to /install/myapps, with its event ("INSTALLED", "UNINSTALLED" or
 * "NOT_SET") and whether it came from this store.
 */
public class GoogleAppFlagedTO extends GoogleAppTO {

    private String event;
    private boolean inApp;

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public boolean getInApp() {
        return inApp;
    }

    public void setInApp(boolean inApp) {
        this.inApp = inApp;
    }
}
