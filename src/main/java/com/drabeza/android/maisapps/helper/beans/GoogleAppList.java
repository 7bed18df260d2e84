package com.drabeza.android.maisapps.helper.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * The installed-apps snapshot kept by ApplicationHelper.
 */
public class GoogleAppList {

    private List<GoogleAppTO> apps;

    public GoogleAppList() {
        this(new ArrayList<GoogleAppTO>());
    }

    public GoogleAppList(List<GoogleAppTO> apps) {
        this.apps = apps;
    }

    public List<GoogleAppTO> getApps() {
        return apps;
    }
}
