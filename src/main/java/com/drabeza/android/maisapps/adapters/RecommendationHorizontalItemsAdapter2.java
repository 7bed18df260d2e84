/*
 * Feeds the same kind of horizontal strip of recommendation pack banners, but reuses rows through
 * a static holder and leaves banner loading to an ImageLoader built with a default frame resource.
 * getView reuses or inflates the row and pads it by its position in the strip. It then hands the
 * banner URL and ImageView to the loader. Finally it replaces the click listener, so a tap logs
 * the pack id and opens RecommendationActivity with it.
 */
package com.drabeza.android.maisapps.adapters;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.drabeza.android.maisapps.FlurryDelegate;
import com.drabeza.android.maisapps.IdeiasApp;
import com.drabeza.android.maisapps.R;
import com.drabeza.android.maisapps.activity.RecommendationActivity;
import com.drabeza.android.maisapps.beans.VitrineAppsPack;
import com.drabeza.android.maisapps.lazylist.ImageLoader;

import java.util.Collections;
import java.util.List;

public class RecommendationHorizontalItemsAdapter2 extends ArrayAdapter<VitrineAppsPack> {

	/**
	 * Overwritten in the constructor with pixel values for 25 and 15 dp.
	 */
	private int conv25DipToPx = 25;
	private int conv15DipToPx = 15;

	private LayoutInflater mInflater;
	private ImageLoader imageLoader;
	
	/**
	 * Static, so it holds no reference to the adapter. It caches the banner view, looked up once
	 * per inflated row.
	 */
	private static class RecommendationHolder {
		ImageView imageView;
		
	}

	public RecommendationHorizontalItemsAdapter2(List<VitrineAppsPack> objects, Context context) {
		super(context, R.layout.vitrine_recommendation_view_item, objects);

		mInflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		conv25DipToPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, displayMetrics);
		conv15DipToPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, displayMetrics);
		
		// One loader per adapter, shared by every row, with
		// IdeiasApp.DEFAULT_RECOMMENDED_APP_FRAME passed as its second argument.
		imageLoader = new ImageLoader(context, IdeiasApp.DEFAULT_RECOMMENDED_APP_FRAME);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		RecommendationHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.vitrine_recommendation_view_item, null);

			holder = new RecommendationHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.image);
			convertView.setTag(holder);
		} else {
			holder = (RecommendationHolder) convertView.getTag();
		}
		
		
		// Padding is set on every bind because a recycled row may have held another position. The
		// first row gets 25 dp left and 15 dp right, the last 25 dp right, and the others 15 dp
		// right.
		if(position == 0) {
			convertView.setPadding(conv25DipToPx, 0, conv15DipToPx, 0);
		} else if (position == (this.getCount()-1)) {
			convertView.setPadding(0, 0, conv25DipToPx, 0);
		} else {
			convertView.setPadding(0, 0, conv15DipToPx, 0);
		}
		
		final VitrineAppsPack item = getItem(position);
		imageLoader.DisplayImage(item.bannerImageUrl, holder.imageView);

		// Replaced on every bind, so a recycled row opens the pack now at its position.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FlurryDelegate.logEvent("HOME - Clicou nos packs", Collections.singletonMap("PACK", item.id));
				Intent i = new Intent(getContext(), RecommendationActivity.class);
				i.putExtra(RecommendationActivity.EXTRA_ID, item.id);
				getContext().startActivity(i);
			}
		});
		
		return convertView;
	}
}
