/*
 * Supplies the rows of the friends-feed widget list. onDataSetChanged fills items from
 * SocialHelper, and getViewAt turns each SocialEntry into a row with up to three friend avatars,
 * up to three app icons and an HTML sentence in Portuguese. Pictures come through ImageUtil from
 * the cache directory and fall back to bitmaps decoded once in the constructor. getCount reports
 * zero until the first load, which keeps the host from requesting rows before items is set.
 */
package com.drabeza.android.maisapps.widgets.factory;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.drabeza.android.maisapps.R;
import com.drabeza.android.maisapps.helper.SocialHelper;
import com.drabeza.android.maisapps.helper.beans.GoogleAppTO;
import com.drabeza.android.maisapps.helper.beans.Profile;
import com.drabeza.android.maisapps.helper.beans.SocialEntry;
import com.drabeza.android.maisapps.util.ImageUtil;

import java.util.List;

public class WidgetFriendsFeedViewsFactory implements RemoteViewsService.RemoteViewsFactory {

	private List<SocialEntry> items;
	private Context context;
	
	private Bitmap mask;
	private Bitmap ring;
	private Bitmap anonymous;
	private Bitmap appIcon;
	
	public WidgetFriendsFeedViewsFactory(Context context, Intent intent) {
		this.context = context;

		Resources res = context.getResources();
		mask = BitmapFactory.decodeResource(res, R.drawable.crop_mask);
		ring = BitmapFactory.decodeResource(res, R.drawable.widget_friends_feed_ring);
		Bitmap anon = BitmapFactory.decodeResource(res, R.drawable.fb_anonymous);
		anonymous = ImageUtil.circularAvatar(anon, mask, ring);
		appIcon = BitmapFactory.decodeResource(res, R.drawable.ic_app_placeholder);
	}
	
	@Override
	public void onCreate() {
		
	}

	@Override
	public void onDataSetChanged() {
		// Runs when the provider calls notifyAppWidgetViewDataChanged and replaces the whole list
		// with the result of SocialHelper.loadSocialFeed(10, context).
		items = SocialHelper.loadSocialFeed(10, context);
	}

	@Override
	public void onDestroy() {
		
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public RemoteViews getViewAt(int position) {
		SocialEntry item = items.get(position);
		
		// Create the RemoteViews
		RemoteViews rView = new RemoteViews(context.getPackageName(), R.layout.widget_friends_feed_row);

		rView.setEmptyView(android.R.id.list, android.R.id.empty);

		// Set the Visibility
		rView.setViewVisibility(R.id.widget_friends_feed_picture_left,View.VISIBLE);
		// Each row starts with all avatar slots visible, and the branches below hide the slots
		// that a short facepile leaves unused.
		rView.setViewVisibility(R.id.widget_friends_feed_picture_middle,View.VISIBLE);
		rView.setViewVisibility(R.id.widget_friends_feed_picture_right,View.VISIBLE);
		
		StringBuilder desc = new StringBuilder();
		desc.append("<b>");

		List<Profile> friends = item.getFacepile();
		int friendsSize = friends.size();
		List<GoogleAppTO> apps = item.getApps();
		int appsSize = apps.size();
		
		// With four friends A, B, C and D the bold part reads "A, B, C e outros". With exactly
		// three it reads "A, B e C". Only the first three friends get avatars.
		if (friendsSize >= 3) {
			desc.append(friends.get(0).getFirst_name()).append(", ").append(friends.get(1).getFirst_name());
			desc.append(friendsSize > 3 ? ", " : " e ").append(friends.get(2).getFirst_name());
			desc.append(friendsSize > 3 ? " e outros" : "");
			rView.setImageViewBitmap(R.id.widget_friends_feed_picture_left, getProfileBitmap(friends.get(0)));
			rView.setImageViewBitmap(R.id.widget_friends_feed_picture_middle, getProfileBitmap(friends.get(1)));
			rView.setImageViewBitmap(R.id.widget_friends_feed_picture_right, getProfileBitmap(friends.get(2)));
		
		} else if (friendsSize == 2) {
			// With two friends the first is shown by getName and the second by getFirst_name, and
			// the right avatar is hidden.
			desc.append(friends.get(0).getName()).append(" e ").append(friends.get(1).getFirst_name());
			rView.setImageViewBitmap(R.id.widget_friends_feed_picture_left, getProfileBitmap(friends.get(0)));
			rView.setImageViewBitmap(R.id.widget_friends_feed_picture_middle, getProfileBitmap(friends.get(1)));
			rView.setViewVisibility(R.id.widget_friends_feed_picture_right,  View.INVISIBLE);	
		
		} else if (friendsSize == 1) {
			desc.append(friends.get(0).getName());
			rView.setImageViewBitmap(R.id.widget_friends_feed_picture_middle, getProfileBitmap(friends.get(0)));
			rView.setViewVisibility(R.id.widget_friends_feed_picture_right, View.INVISIBLE);
			rView.setViewVisibility(R.id.widget_friends_feed_picture_left, View.INVISIBLE);
		}
		
		// Closes the bold run and picks the verb: plural when there is more than one friend.
		// Several apps give "instalaram/instalou"; otherwise "acabaram/acabou" is continued by "de
		// instalar o" below.
		if (friendsSize > 1) {
			if (appsSize > 1) {
				desc.append("</b> instalaram ");
			} else {
				desc.append("</b> acabaram");
			}
		} else {
			if (appsSize > 1) {
				desc.append("</b> instalou ");
			} else {
				desc.append("</b> acabou");
			}
		}
		
		// With one friend and two apps the result is "<b>A</b> instalou 2 aplicativos
		// recentemente.", and with two friends and one app X it is "<b>A e B</b> acabaram de
		// instalar o <b>X</b>.". The else branch reads apps.get(0), so each entry needs at least
		// one app.
		if (appsSize > 1) {
			desc.append(appsSize).append(" aplicativos recentemente.");
		} else {
			desc.append(" de instalar o <b>").append(apps.get(0).getName()).append("</b>.");
		}
		
		rView.setViewVisibility(R.id.widget_friends_feed_app_right, View.VISIBLE);
		rView.setViewVisibility(R.id.widget_friends_feed_app_middle, View.VISIBLE);
		rView.setViewVisibility(R.id.widget_friends_feed_app_right, View.VISIBLE);
		
		// App icons fill from the left: three or more apps show the first three, two apps hide the
		// right slot, and one app hides middle and right.
		if (appsSize >= 3) {
			rView.setImageViewBitmap(R.id.widget_friends_feed_app_left, getAppIconBitmap(apps.get(0)));
			rView.setImageViewBitmap(R.id.widget_friends_feed_app_middle, getAppIconBitmap(apps.get(1)));
			rView.setImageViewBitmap(R.id.widget_friends_feed_app_right, getAppIconBitmap(apps.get(2)));
		
		} else if (appsSize == 2) {
			rView.setImageViewBitmap(R.id.widget_friends_feed_app_left, getAppIconBitmap(apps.get(0)));
			rView.setImageViewBitmap(R.id.widget_friends_feed_app_middle, getAppIconBitmap(apps.get(1)));
			rView.setViewVisibility(R.id.widget_friends_feed_app_right, View.INVISIBLE);
		
		} else if (appsSize == 1) {
			rView.setImageViewBitmap(R.id.widget_friends_feed_app_left, getAppIconBitmap(apps.get(0)));
			rView.setViewVisibility(R.id.widget_friends_feed_app_middle, View.INVISIBLE);
			rView.setViewVisibility(R.id.widget_friends_feed_app_right, View.INVISIBLE);
		}
		
		rView.setTextViewText(R.id.description, Html.fromHtml(desc.toString()));

		Intent fillInIntent = new Intent();
		// An empty fill-in intent makes the row clickable while adding no extras. The platform
		// merges it into the pending intent template set on the collection view.
		rView.setOnClickFillInIntent(R.id.layout, fillInIntent);
		
		return rView;
	}
	
	/**
	 * A retrieved picture is cropped with the shared mask and ring. When ImageUtil returns null,
	 * the pre-cropped anonymous avatar is used, so every avatar slot gets a bitmap.
	 */
	private Bitmap getProfileBitmap(Profile profile) {
		Bitmap bitmap = ImageUtil.retrieveBitmap(profile.getPicture(), context.getCacheDir());
		if (bitmap != null) {
			return ImageUtil.circularAvatar(bitmap, mask, ring);
		}
		else {
			return anonymous; 
		}
	}
	
	/**
	 * Same cache lookup for app icons, falling back to the uncropped placeholder.
	 */
	private Bitmap getAppIconBitmap(GoogleAppTO app) {
		Bitmap bitmap = ImageUtil.retrieveBitmap(app.getIconUrl(), context.getCacheDir());
		if (bitmap == null) {
			bitmap = appIcon;
		}
		return bitmap;
	}

	@Override
	public RemoteViews getLoadingView() {
		return new RemoteViews(context.getPackageName(), R.layout.widget_friends_feed_loading_row);
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

}
