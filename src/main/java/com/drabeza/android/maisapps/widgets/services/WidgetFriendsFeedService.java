/*
 * Hands the widget host a new WidgetFriendsFeedViewsFactory for each request, built on the
 * application context rather than the service itself.
 */
package com.drabeza.android.maisapps.widgets.services;

import android.content.Intent;
import android.widget.RemoteViewsService;

import com.drabeza.android.maisapps.widgets.factory.WidgetFriendsFeedViewsFactory;

public class WidgetFriendsFeedService extends RemoteViewsService {

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new WidgetFriendsFeedViewsFactory(getApplicationContext(), intent);
	}

}
