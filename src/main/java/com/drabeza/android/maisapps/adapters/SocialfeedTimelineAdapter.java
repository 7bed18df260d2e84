/*
 * Turns a list of social entries, each a group of friend profiles and the apps they installed,
 * into a timeline where long-format date strings sit between the entries as separator rows. The
 * constructor builds that mixed list once through convertFeedToTimeline. It also prepares pixel
 * sizes, placeholder bitmaps, the shared font and the image cache. getView picks one of two row
 * layouts by getItemViewType, keeps a TimelineHolder in the row tag and calls populate on it. The
 * social holder rebuilds the names, a Portuguese description, up to three circular avatars and up
 * to three app icons, and their clicks lead to a friend's profile or the market page.
 */
package com.drabeza.android.maisapps.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.drabeza.android.maisapps.FlurryDelegate;
import com.drabeza.android.maisapps.IdeiasApp;
import com.drabeza.android.maisapps.R;
import com.drabeza.android.maisapps.helper.AndroidHelper;
import com.drabeza.android.maisapps.helper.DataHelper;
import com.drabeza.android.maisapps.helper.beans.GoogleAppTO;
import com.drabeza.android.maisapps.helper.beans.Profile;
import com.drabeza.android.maisapps.helper.beans.SocialEntry;
import com.drabeza.android.maisapps.util.CircularRingCropImagePostProcessor;
import com.drabeza.android.maisapps.util.ImagePostProcessor;
import com.drabeza.android.maisapps.util.ImageUtil;
import com.drabeza.android.maisapps.util.Logger;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class SocialfeedTimelineAdapter extends BaseAdapter {

	/**
	 * getItemViewType returns these ordinals directly, 0 for social rows and 1 for date rows, so
	 * the constant order must stay within the 2 types reported by getViewTypeCount.
	 */
	public static enum SocialFeedViewType {
		SOCIAL_FEED_VIEW_TYPE, DATE_VIEW_TYPE;
	};
	
	/**
	 * Common face of both row holders, so getView can fill a recycled row without knowing its
	 * kind; item is the raw element of feed at that position.
	 */
	private interface TimelineHolder {
		void populate(Object item, int position);
	}
	
	private class DateSeparatorHolder implements TimelineHolder {
		
		private TextView dateTextView;
		
		public DateSeparatorHolder(View row) {
			this.dateTextView = (TextView) row.findViewById(R.id.timeline_date_text);
		}
		
		@Override
		public void populate(Object item, int position) {			
			// Date rows hold the String made by convertFeedToTimeline, so toString gives back the
			// formatted date.
			dateTextView.setText(item.toString());
		}
		
	}
	
	/**
	 * Holds the views of a social row; its avatar and app containers are emptied and refilled on
	 * every bind, because the row may be recycled from another entry.
	 */
	private class SocialFeedHolder implements TimelineHolder {
		private TextView namesView;
		private TextView descriptionView;
		private FrameLayout avatarsView;
		private LinearLayout appsView;

		public SocialFeedHolder(View row) {
			namesView = (TextView) row.findViewById(R.id.names_text);
			descriptionView = (TextView) row.findViewById(R.id.description_text);
			avatarsView = (FrameLayout) row.findViewById(R.id.avatars_container);
			appsView = (LinearLayout) row.findViewById(R.id.apps_container);
		}

		/**
		 * The entry needs at least one app: with no apps the single-app branch calls apps.get(0),
		 * which throws IndexOutOfBoundsException.
		 */
		public void populateFrom(SocialEntry item, int position) {
			final List<Profile> profiles = item.getFacepile();
			final int profilesSize = profiles.size();
            final List<GoogleAppTO> apps = item.getApps();
            final int appsSize = apps.size();
            final StringBuilder names = new StringBuilder();
            final StringBuilder description = new StringBuilder();
            
            Logger.d("<<<<<<<>>>>>>>", "adapter position = " + position + ", facepile = " + item.getFacepile().toString() );

			// Three or more profiles show three first names, joined as A, B e C for exactly three
			// and as A, B, C e outros for four or more.
			if(profilesSize >= 3) {
				names.append(profiles.get(0).getFirst_name());
				names.append(", ");
				names.append(profiles.get(1).getFirst_name());
				names.append((profilesSize > 3) ? ", " : " e ");
				names.append(profiles.get(2).getFirst_name());
				if (profilesSize > 3) {
					names.append(" e outros");
				}
		   } else if(profilesSize == 2) {
				// With two profiles the first is shown by full name and the second by first name;
				// one profile shows the full name, and none leaves the text empty.
				names.append(profiles.get(0).getName());
				names.append(" e ");
				names.append(profiles.get(1).getFirst_name());
		   } else if(profilesSize == 1) {
			   names.append(profiles.get(0).getName());
		   }
			
			// The verb is plural for several friends and singular for one, and its form follows
			// the app count: two profiles and one app X give "Acabaram de instalar o <b>X</b>",
			// while one profile and five apps give "Instalou 3 aplicativos recentemente".
			if (profilesSize > 1) {
				if (appsSize > 1) {
					description.append("Instalaram ");
				} else {
					description.append("Acabaram");
				}
			} else {
				if (appsSize > 1) {
					description.append("Instalou ");
				} else {
					description.append("Acabou");
				}
			}
			
			if(appsSize > 1) {
				// The count shown is capped at 3, matching the at most three icons added below.
				if(appsSize > 3)
					description.append("3");
				else
					description.append(appsSize);
				description.append(" aplicativos recentemente");
			} else {
				description.append(" de instalar o <b>");
				description.append(apps.get(0).getName());
				description.append("</b>");
			}
			
			namesView.setText(names.toString());
			namesView.setTypeface(fontMedium);
			// Html.fromHtml turns the <b> tags around the app name into bold text.
			descriptionView.setText(Html.fromHtml(description.toString()));
			
			// A recycled row still holds the previous entry's avatars and icons; without clearing
			// them, each bind would add more on top.
			avatarsView.removeAllViews();
			appsView.removeAllViews();
			
			// Add up to 3 avatars
			for (int y = 0; (y < 3) && (y < profilesSize); ++y) {
				final ImageView imageView = new ImageView(context);
				final android.widget.FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
						conv70DipToPx, conv70DipToPx);
				// Avatars are 70dp squares stacked with offsets. With more than one profile the
				// first gets a 20dp left margin, the second a 20dp right and top margin, and the
				// third a 20dp left and 40dp top margin. A single avatar has no margins.
				if (y == 0 && profilesSize > 1) {
					layoutParams.leftMargin = conv20DipToPx;
				} else if (y == 1) {
					layoutParams.rightMargin = conv20DipToPx;
					layoutParams.topMargin = conv20DipToPx;
				} else if (y == 2) {
					layoutParams.leftMargin = conv20DipToPx;
					layoutParams.topMargin = 2 * conv20DipToPx;
				}
				imageView.setAdjustViewBounds(true);
				imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				// The circular anonymous bitmap shows until the download arrives.
				imageView.setImageBitmap(anonymous);
				final String avatarUrl = profiles.get(y).getPicture();
				// Each avatar gets its own ImageLoader, but all of them share the application's
				// imageCache; the new view has not been laid out yet, so the width and height
				// passed below are 0.
				final ImageLoader il = new ImageLoader(mRequestQueue, imageCache);
				il									
				.get(avatarUrl, new com.android.volley.toolbox.ImageLoader.ImageListener() {
					
					@Override
					public void onErrorResponse(VolleyError error) {
					}
					
					@Override
					public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
						final Bitmap originalBitmap = container.getBitmap();
						// Volley calls onResponse right away with a null bitmap when the image is
						// not cached, then again with the result, so only a real bitmap replaces
						// the placeholder, after the circular crop.
						if(originalBitmap != null) {
							imageView.setImageBitmap(imagePostProcessor.applyPostProcess(originalBitmap));
						}					
					}
				}, imageView.getWidth(), imageView.getHeight());

				
				// Captured in each loop turn, so each avatar's click opens the profile it shows.
				final Profile profile = profiles.get(y);
				imageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						FlurryDelegate.logEvent("TIMELINE - Clicou em amigos na timeline");
						
						final Intent intentToFriendsProfile = AndroidHelper.intentToFriendsProfile(profile.getName(), profile.getUid(), context, "timeline");
						context.startActivity(intentToFriendsProfile);

					}
				});
				avatarsView.addView(imageView, layoutParams);
			}

			// At most three app icons are added from left to right, each 40dp square with a 5dp
			// left margin.
			for (int y = 0; (y < 3) && (y < appsSize); ++y) {
				final GoogleAppTO googleAppTO = apps.get(y);
				final String iconUrl = googleAppTO.getIconUrl();
				final NetworkImageView imageView = new NetworkImageView(context);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						conv40DipToPx, conv40DipToPx);
				layoutParams.setMargins(conv5DipToPx, 0, 0, 0);
				imageView.setAdjustViewBounds(true);
				imageView.setLayoutParams(layoutParams);
				imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				// The placeholder icon is shown at once and also set as the default, while
				// setImageUrl loads the real icon through the shared cache.
				imageView.setImageBitmap(appIcon);
				imageView.setDefaultImageResId(R.drawable.ic_app_placeholder);
				imageView.setImageUrl(iconUrl, new ImageLoader(mRequestQueue, imageCache));
				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Map<String, String> params = Collections.singletonMap("PACOTE", String.valueOf(googleAppTO.getId()));
						FlurryDelegate.logEvent("TIMELINE - Clicou em apps na timeline", params);
						
						// Before the store page opens, the tapped package and the current time in
						// milliseconds are saved under both the installed and the uninstalled
						// keys, with the same values in each pair.
						DataHelper.save(DataHelper.Key.TIME_INSTALLED, String.valueOf(Calendar.getInstance().getTimeInMillis()), context);
						DataHelper.save(DataHelper.Key.PACK_INSTALLED, googleAppTO.getId(), context);
						DataHelper.save(DataHelper.Key.TIME_UNINSTALLED, String.valueOf(Calendar.getInstance().getTimeInMillis()), context);
						DataHelper.save(DataHelper.Key.PACK_UNINSTALLED, googleAppTO.getId(), context);
						// The market: URI opens the store's detail page for the package id.
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse("market://details?id=" + googleAppTO.getId())));
					}
				});
				
				appsView.addView(imageView);
			}
		}
		
		@Override
		public void populate(Object item, int position) {
			// ListView reuses rows only within a view type, so this holder normally receives only
			// SocialEntry items.
			if(item instanceof SocialEntry)
				populateFrom((SocialEntry) item, position);
		}
		
	} 

    private Typeface fontMedium;
	
	private LayoutInflater mInflater;
	/**
	 * Mixed list of String date headers, each followed by the SocialEntry items of that date, in
	 * the order built by convertFeedToTimeline; getCount and getItem index it directly.
	 */
	private List<Object> feed;
	private Bitmap anonymous;
	private Context context;
	private RequestQueue mRequestQueue;
	private Bitmap appIcon;
	private ImageLoader.ImageCache imageCache;
	private ImagePostProcessor imagePostProcessor;
	
	/**
	 * Pixel sizes for 70, 40, 20 and 5dp, filled in the constructor; at density 2.0, for example,
	 * 70dp becomes 140px, and the int cast drops any fraction.
	 */
	private int conv70DipToPx = 0;
	private int conv40DipToPx = 0;
	private int conv20DipToPx = 0;
	private int conv5DipToPx = 0;
	
	public SocialfeedTimelineAdapter(List<SocialEntry> items, Context context, RequestQueue mRequestQueue) {
		this.context = context;
		// The timeline is built once here as a new list, so later changes to items do not reach
		// the adapter.
		this.feed = convertFeedToTimeline(items, context);
		this.mInflater = LayoutInflater.from(context);
		
		final Resources resources = context.getResources();
		final Bitmap anonymousNonScaledBitmap = BitmapFactory.decodeResource(resources, R.drawable.fb_anonymous);
		conv70DipToPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, resources.getDisplayMetrics());
		conv40DipToPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, resources.getDisplayMetrics());
		conv20DipToPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, resources.getDisplayMetrics());
		conv5DipToPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, resources.getDisplayMetrics());
		
		final Bitmap maskBitmap = BitmapFactory.decodeResource(resources, R.drawable.crop_mask);
		
		// The anonymous avatar and every downloaded avatar are shaped with the same crop_mask
		// bitmap, passed for both mask arguments, so placeholder and photo match.
		anonymous = ImageUtil.circularAvatar(anonymousNonScaledBitmap, maskBitmap, maskBitmap);
		imagePostProcessor = new CircularRingCropImagePostProcessor(maskBitmap, maskBitmap);
		appIcon = BitmapFactory.decodeResource(resources, R.drawable.ic_app_placeholder);
		
		this.mRequestQueue = mRequestQueue;
		// The application context must be an IdeiasApp, or this cast throws ClassCastException; it
		// supplies the shared medium font and the image cache.
		IdeiasApp ideiasApp = (IdeiasApp) context.getApplicationContext();
		this.fontMedium = ideiasApp.getFontMedium();
		this.imageCache = ideiasApp.getImageCache();
		
	}

	/**
	 * Puts a long-format date string before each entry whose first app timestamp falls on a
	 * different date (day of the year and year) than the previous entry's. oldDayOfYear starts at
	 * 0 while DAY_OF_YEAR starts at 1, so the first entry always gets a header. Entries should arrive
	 * ordered by that timestamp, or the same date can appear more than once.
	 */
	private List convertFeedToTimeline(List<SocialEntry> items, Context context) {
		List<Object> ret = new ArrayList<Object>();
		final DateFormat df = android.text.format.DateFormat.getLongDateFormat(context);
		final Calendar cal = Calendar.getInstance();
		int oldDayOfYear = 0;
		int oldYear = 0;
		for (SocialEntry socialEntry : items) {
			// An entry's date comes from its first app's timestamp in milliseconds, read in the
			// device's default time zone.
			final GoogleAppTO googleAppTO = socialEntry.getApps().get(0);
			cal.setTimeInMillis(googleAppTO.getTimestamp());
			final int dayOfYear = cal.get(Calendar.DAY_OF_YEAR);
			final int year = cal.get(Calendar.YEAR);
			// The year counts too: the same day of another year is another date.
			if (dayOfYear != oldDayOfYear || year != oldYear) {
				oldDayOfYear = dayOfYear;
				oldYear = year;
				final Date time = cal.getTime();
				// The header is stored as a String, which is how getItemViewType later tells it
				// apart from an entry.
				ret.add(df.format(time));
			}
			ret.add(socialEntry);	
		}
		return ret;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Anything that is not a SocialEntry, which in practice means the date Strings, is treated
		// as a date row.
		Object entry = getItem(position);
		int ordinal = SocialFeedViewType.DATE_VIEW_TYPE.ordinal();
		if(entry instanceof SocialEntry)
			ordinal = SocialFeedViewType.SOCIAL_FEED_VIEW_TYPE.ordinal();
		return ordinal;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		TimelineHolder holder;

		/* Create the holder, if necessary */
		if (convertView == null) {

			// The type decides both the layout and the holder class; since ListView only hands
			// back a convertView of the same type, the holder taken from the tag matches the row.
			final int viewType = getItemViewType(position);
			if(viewType == SocialFeedViewType.SOCIAL_FEED_VIEW_TYPE.ordinal()) {
				row = mInflater.inflate(R.layout.timeline_social_feed_item, null);
				holder = new SocialFeedHolder(row);
			} else {
				row = mInflater.inflate(R.layout.timeline_date_item, null);
				holder = new DateSeparatorHolder(row);

			}
			/* Store the holder in the Layout tag. */
			row.setTag(holder);
		} else {
			/* Get stored holder, if one exists. */
			holder = (TimelineHolder) row.getTag();
		}

		/* Initialize the holder and populate the layout. */
		holder.populate(getItem(position), position);

		// Every row gets 20dp of right padding, reapplied on each bind.
		row.setPadding(0, 0, conv20DipToPx, 0);
		return row;
	}
	
	@Override
	public int getCount() {
		return feed.size();
	}
	
	@Override
	public Object getItem(int position) {
		return feed.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// Positions serve as ids and stay stable because feed is only built in the constructor.
		return position;
	}
	
}
