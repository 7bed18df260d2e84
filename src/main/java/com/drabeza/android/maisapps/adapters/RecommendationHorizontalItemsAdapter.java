/*
 * Feeds a horizontal strip of recommendation pack banners; each one logs the tap and opens
 * RecommendationActivity for its pack id. Every getView inflates a new row, binds it through a
 * RecommendationHolder and sets its edge padding by position. Banners come from a map of weak
 * bitmap references keyed by URL, or else from a DownloadBitmapTask run on the thread pool with
 * that map.
 */
package com.drabeza.android.maisapps.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.drabeza.android.maisapps.FlurryDelegate;
import com.drabeza.android.maisapps.R;
import com.drabeza.android.maisapps.activity.RecommendationActivity;
import com.drabeza.android.maisapps.asynctask.DownloadBitmapTask;
import com.drabeza.android.maisapps.beans.VitrineAppsPack;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecommendationHorizontalItemsAdapter extends ArrayAdapter<VitrineAppsPack> {

	/**
	 * Start as raw numbers but are replaced in the constructor with pixel values for 25 and 15 dp,
	 * such as 75 and 45 at a density of 3.0.
	 */
	private int conv25DipToPx = 25;
	private int conv15DipToPx = 15;

	private LayoutInflater mInflater;
	private final Map<String, WeakReference<Bitmap>> bitmapMap = new HashMap<String, WeakReference<Bitmap>>();

	public RecommendationHorizontalItemsAdapter(List<VitrineAppsPack> objects, Context context) {
		super(context, R.layout.vitrine_recommendation_view_item, objects);

		mInflater = LayoutInflater.from(context);

		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		conv25DipToPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, displayMetrics);
		conv15DipToPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, displayMetrics);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not used. Each call inflates a fresh row with a new holder, so no
		// listener or banner carries over from another pack.
		View row = mInflater.inflate(R.layout.vitrine_recommendation_view_item, null);

		RecommendationHolder holder = new RecommendationHolder(row);
		holder.populateFrom(getItem(position));

		// With three packs, row 0 gets 25 dp left and 15 dp right, row 2 gets 25 dp right, and row
		// 1 gets 15 dp right. A single pack takes the first branch.
		if(position == 0) {
			row.setPadding(conv25DipToPx, 0, conv15DipToPx, 0);
		} else if (position == (this.getCount()-1)) {
			row.setPadding(0, 0, conv25DipToPx, 0);
		} else {
			row.setPadding(0, 0, conv15DipToPx, 0);
		}

		return row;	
	}

	private class RecommendationHolder {
		private View row;
		public ImageView imageView;

		public RecommendationHolder(View row) {
			this.row = row;
			imageView = (ImageView) row.findViewById(R.id.image);
		}

		public void populateFrom(final VitrineAppsPack item) {
			String bannerImageUrl = item.bannerImageUrl;
			Bitmap bitmap = null;

			// A cleared reference leaves bitmap null, so the banner is fetched again below.
			if(bitmapMap.containsKey(bannerImageUrl)) {
				bitmap = bitmapMap.get(bannerImageUrl).get();
				if(bitmap != null) {
					imageView.setImageBitmap(bitmap);
					imageView.setVisibility(View.VISIBLE);
				}
			}

			// Captures the item, so a tap sends this pack's id both as the EXTRA_ID extra and as
			// the PACK parameter of the logged event.
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FlurryDelegate.logEvent("HOME - Clicou nos packs", Collections.singletonMap("PACK", item.id));
					Intent i = new Intent(getContext(), RecommendationActivity.class);
					i.putExtra(RecommendationActivity.EXTRA_ID, item.id);
					getContext().startActivity(i);
				}
			});

			if(bitmap == null) {
				// This constructor takes no post-processor, so the banner is not cropped the way
				// the avatar adapters crop theirs.
				DownloadBitmapTask downloadBitmapTask = new DownloadBitmapTask(getContext(), imageView, bitmapMap);
				downloadBitmapTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bannerImageUrl);
			}
		}
	}
}
