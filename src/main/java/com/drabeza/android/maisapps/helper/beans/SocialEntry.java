package com.drabeza.android.maisapps.helper.beans;

import java.util.List;

/**
 * One entry of the friends feed: the friends who installed (facepile) and the apps they installed.
 * Built by Gson from the backend's feed and from the stored "socialList.txt".
 */
public class SocialEntry {

    private List<Profile> facepile;
    private List<GoogleAppTO> apps;

    public List<Profile> getFacepile() {
        return facepile;
    }

    public List<GoogleAppTO> getApps() {
        return apps;
    }
}
