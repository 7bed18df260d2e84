/*
 * Shows friend profiles as rows with a name and a circular avatar, and opens a friend's profile on
 * tap. The constructor decodes a placeholder, a mask and a ring once, and builds the circular
 * placeholder that every row shows first. ProfileHolder then looks up the picture URL in a map of
 * weak bitmap references. When no live bitmap is found, it starts a DownloadBitmapTask on the
 * thread pool, passing a ring-crop post-processor and the same map.
 */
package com.drabeza.android.maisapps.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabeza.android.maisapps.FlurryDelegate;
import com.drabeza.android.maisapps.R;
import com.drabeza.android.maisapps.asynctask.DownloadBitmapTask;
import com.drabeza.android.maisapps.helper.AndroidHelper;
import com.drabeza.android.maisapps.helper.beans.Profile;
import com.drabeza.android.maisapps.util.CircularRingCropImagePostProcessor;
import com.drabeza.android.maisapps.util.ImagePostProcessor;
import com.drabeza.android.maisapps.util.ImageUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyFriendsAdapter extends ArrayAdapter<Profile>{

	private LayoutInflater mInflater;
	/**
	 * Keyed by picture URL. Weak references let the system reclaim the bitmaps, and a URL whose
	 * bitmap has been reclaimed is downloaded again.
	 */
	private final Map<String, WeakReference<Bitmap>> bitmapMap = new HashMap<String, WeakReference<Bitmap>>();
	private	Bitmap ring;
	private	Bitmap mask;
	private Bitmap anonymous;
	private Context context;

	public MyFriendsAdapter(List<Profile> objects, Context context) {
		super(context, R.layout.vitrine_social_feed_item, objects);

		this.context = context;
		mInflater = LayoutInflater.from(context);

		Resources r = context.getResources();

		// The raw placeholder is only needed to build the circular one; the mask and ring are kept
		// for each download's post-processor.
		Bitmap anon = BitmapFactory.decodeResource(r, R.drawable.fb_anonymous);
		mask = BitmapFactory.decodeResource(r, R.drawable.crop_mask);
		ring = BitmapFactory.decodeResource(r, R.drawable.widget_friends_feed_ring);
		this.anonymous = ImageUtil.circularAvatar(anon, mask, ring);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
	
View row = convertView;
		
		ProfileHolder holder;

		// A new row gets a ProfileHolder as its tag, and a recycled row reuses its own.
		if (convertView == null) {
			// we need to inflate a new view
			row = mInflater.inflate(R.layout.myfriends_list_item, null);

			holder = new ProfileHolder(row);
			row.setTag(holder);
		} else {
			holder = (ProfileHolder) row.getTag();
		}

		holder.populateFrom(getItem(position), position);

		// Replaced on every bind. When tapped, it reads the item at the captured position and
		// passes the label my_friends to AndroidHelper.
		row.setOnClickListener(new View.OnClickListener() {						
			@Override
			public void onClick(View v) {			
				Profile item = getItem(position);

				FlurryDelegate.logEvent("MEUS AMIGOS  - Clicou em amigos no meus amigos");

				Intent intentToFriendsProfile = AndroidHelper.intentToFriendsProfile(item.getName(), 
						item.getUid(),	context, "my_friends");

				context.startActivity(intentToFriendsProfile);			
			}
		});				

		return row;		
	}

	private class ProfileHolder {
		private ImageView avatarImage;
		private TextView nameView;

		public ProfileHolder(View row) {
			nameView = (TextView) row.findViewById(R.id.myprofilefriend_name_text);
			avatarImage = (ImageView) row
					.findViewById(R.id.myprofilefriend_avatar_image);
		};

		public void populateFrom(Profile item, int position) {
			
			nameView.setText(item.getName());
			
			// The placeholder is set first, so a recycled row does not keep showing the previous
			// friend's avatar while this one loads.
			avatarImage.setImageBitmap(anonymous);
					
			// profile image
			String avatarUrl = item.getPicture();
			Bitmap bitmap = null;

			// A key whose reference has been cleared gives null, which falls through to a fresh
			// download below.
			if(bitmapMap.containsKey(avatarUrl)) {
				bitmap = bitmapMap.get(avatarUrl).get();
				if(bitmap != null) {
					avatarImage.setImageBitmap(bitmap);
					avatarImage.setVisibility(View.VISIBLE);
				}
			}

			if(bitmap == null) {
				// The crop is sized from the ImageView's layout parameters, and
				// THREAD_POOL_EXECUTOR lets several avatars download in parallel rather than one
				// after another.
				ImagePostProcessor imagePostProcessor = new CircularRingCropImagePostProcessor(ring, mask, avatarImage.getLayoutParams().width, avatarImage.getLayoutParams().height);
				DownloadBitmapTask downloadBitmapTask = new DownloadBitmapTask(getContext(), avatarImage, imagePostProcessor, bitmapMap);
				downloadBitmapTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, avatarUrl);
			}

		}
	}
}
