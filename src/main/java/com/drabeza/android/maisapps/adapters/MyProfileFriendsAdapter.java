/*
 * Shows friends in a profile strip, grey for friends who do not use the app and in colour for
 * those who do. Rows are reused through a ProfileHolder kept in each row's tag. Its populateFrom
 * shows a circular placeholder, then either a cached bitmap from a map of weak references or the
 * result of a DownloadBitmapTask. That task's override drops results for rows that have since been
 * bound to another picture. In portrait, the first and last rows get wider outer padding. A tap
 * opens the friend's profile when they use the app, and otherwise sends them an app request
 * through FacebookClientAPI.
 */
package com.drabeza.android.maisapps.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.Response;
import com.drabeza.android.maisapps.FlurryDelegate;
import com.drabeza.android.maisapps.R;
import com.drabeza.android.maisapps.api.FacebookClientAPI;
import com.drabeza.android.maisapps.asynctask.DownloadBitmapTask;
import com.drabeza.android.maisapps.fragments.MyProfileFragment;
import com.drabeza.android.maisapps.helper.AndroidHelper;
import com.drabeza.android.maisapps.helper.beans.Profile;
import com.drabeza.android.maisapps.util.CircularRingCropImagePostProcessor;
import com.drabeza.android.maisapps.util.ImagePostProcessor;
import com.drabeza.android.maisapps.util.ImageUtil;
import com.drabeza.android.maisapps.util.Logger;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyProfileFriendsAdapter extends ArrayAdapter<Profile> {
	
	/**
	 * Log tag, used when the app-request callback completes.
	 */
	private static final String TAG = "IDEIASAPPS MyProfileFriendsAdapter";

	private LayoutInflater mInflater;
	private final Map<String, WeakReference<Bitmap>> bitmapMap = new HashMap<String, WeakReference<Bitmap>>();
	private	Bitmap ring;
	private	Bitmap mask;
	private Bitmap anonymous;
	private Context context;

	/**
	 * Pixel values for 25 and 5 dp, computed once. At a density of 2.0 they are 50 and 10, and the
	 * int cast drops any fraction.
	 */
	private int conv25DipToPx;
	private int conv5DipToPx;


	public MyProfileFriendsAdapter(List<Profile> objects, Context context) {
		super(context, R.layout.vitrine_social_feed_item, objects);

		this.context = context;
		mInflater = LayoutInflater.from(context);

		Resources r = context.getResources();

		conv25DipToPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, r.getDisplayMetrics());
		conv5DipToPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, r.getDisplayMetrics());

		// The raw placeholder only feeds the circular one; the mask and ring go to each download's
		// crop.
		Bitmap anon = BitmapFactory.decodeResource(r, R.drawable.fb_anonymous);
		mask = BitmapFactory.decodeResource(r, R.drawable.crop_mask);
		ring = BitmapFactory.decodeResource(r, R.drawable.widget_friends_feed_ring);
		this.anonymous = ImageUtil.circularAvatar(anon, mask, ring);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View row = convertView;

		ProfileHolder holder = null;

		if (convertView == null) {
			// we need to inflate a new view
			row = mInflater.inflate(R.layout.my_profile_friend_item, null);

			holder = new ProfileHolder(row);
			row.setTag(holder);

		} else {
			// On a recycled row the filter is set for the new friend before binding, so the
			// placeholder shown while loading already has the right colour state.
			holder = (ProfileHolder) row.getTag();
			if(!getItem(position).getInApp()) {
				setGrayScale(holder.avatarImage, true);
			}
			else{
				setGrayScale(holder.avatarImage, false);
			}
		}

		holder.populateFrom(getItem(position), position);

		// MyProfileFragment.orientation is a static field read here, and padding only changes in
		// portrait. With five friends, row 0 gets 25 dp left and 5 dp right, row 4 gets 25 dp
		// right, and rows 1 to 3 get 5 dp right. With one friend, row 0 takes the first branch and
		// gets 25 dp left and 5 dp right.
		if(MyProfileFragment.orientation == Configuration.ORIENTATION_PORTRAIT) {
			if(position == 0) {
				row.setPadding(conv25DipToPx, 0, conv5DipToPx, 0);
			} else if (position == (this.getCount()-1)) {
				row.setPadding(0, 0, conv25DipToPx, 0);
			} else {
				row.setPadding(0, 0, conv5DipToPx, 0);
			}
		}


		// Replaced on every bind. It reads the item at the captured position when tapped, so the
		// branch follows that friend's in-app flag.
		row.setOnClickListener(new View.OnClickListener() {						
			@Override
			public void onClick(View v) {

				FlurryDelegate.logEvent("MEU PERFIL  - Clicou em amigos no perfil");
				Profile item = getItem(position);
				
				// A friend who uses the app goes to their profile with the label my_profile.
				// Anyone else gets an app request addressed to their single uid, and its
				// completion is only logged.
				if (item.getInApp()) {
					//intent to friends
					Intent intentToFriendsProfile = AndroidHelper.intentToFriendsProfile(item.getName(), 
							item.getUid(),	context, "my_profile");

					context.startActivity(intentToFriendsProfile);

				} else {
					//convida para instalar o app						
					FacebookClientAPI.sendAppRequest(
							Collections.singletonList(item.getUid()),
							context, 
							new FacebookClientAPI.FacebookCallback<Bundle>() {								
								@Override
								public void onComplete(boolean sucess, Bundle result,
										Response response) {
									Logger.d(TAG, "App request action completed.");

								}
							});
				}				
			}
		});				

		return row;		
	}

	/**
	 * Saturation 0 makes the image grey and 1 leaves its colours as they are. Each call sets a new
	 * filter in place of the old one, so calling with false undoes an earlier true.
	 */
	public static void setGrayScale(ImageView v, Boolean greyScaleActive) {
		ColorMatrix matrix = new ColorMatrix();

		if(greyScaleActive) {
			matrix.setSaturation(0); 
		} else{
			matrix.setSaturation(1); 
		}

		ColorMatrixColorFilter cf = new ColorMatrixColorFilter(matrix);
		v.setColorFilter(cf);
	}

	private class ProfileHolder {
		private ImageView avatarImage;
		private TextView nameView;

		public ProfileHolder(View row) {
			nameView = (TextView) row.findViewById(R.id.names_text);
			avatarImage = (ImageView) row
					.findViewById(R.id.avatar_image);
		}

		public void populateFrom(final Profile item, int position) {
			nameView.setText(item.getName());

			avatarImage.setImageBitmap(anonymous);

			// profile image
			final String avatarUrl = item.getPicture();
			// The row is bound to this picture; a download for an earlier friend of the row
			// leaves it alone.
			avatarImage.setTag(avatarUrl);

			// A picture whose bitmap has been collected is downloaded again.
			Bitmap bitmap = bitmapMap.containsKey(avatarUrl) ? bitmapMap.get(avatarUrl).get() : null;
			// A cached bitmap is shown at once with its filter, because no download follows in
			// this branch.
			if(bitmap != null) {
				avatarImage.setImageBitmap(bitmap);
				avatarImage.setVisibility(View.VISIBLE);

				if (!item.getInApp()) {
					setGrayScale(avatarImage, true);
				}
				else {
					setGrayScale(avatarImage, false);
				}

			} else {
				// Sized from the ImageView's layout parameters. The anonymous subclass captures
				// item and avatarUrl, so the result can be checked against the row's current tag.
				ImagePostProcessor imagePostProcessor = new CircularRingCropImagePostProcessor(ring, mask, avatarImage.getLayoutParams().width, avatarImage.getLayoutParams().height);

				DownloadBitmapTask downloadBitmapTask = new DownloadBitmapTask(getContext(), avatarImage, imagePostProcessor, bitmapMap) {
					@Override
					protected void onPostExecute(Bitmap result) {
						// A failed download keeps the placeholder, and a row bound meanwhile to
						// another friend keeps that friend's picture.
						if (result == null || !avatarUrl.equals(avatarImage.getTag())) {
							return;
						}
						super.onPostExecute(result);

						// The bitmap and filter are set here for the item captured when the
						// download started, which the tag check has matched to this row.
						avatarImage.setImageBitmap(result);
						avatarImage.setVisibility(View.VISIBLE);

						if(!item.getInApp()) {
							setGrayScale(avatarImage, true);
						}else{
							setGrayScale(avatarImage, false);
						}
					}
				};	

				// Runs on the shared pool, so the avatars of several rows load in parallel.
				downloadBitmapTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, avatarUrl);
			}
		}
	}
}
