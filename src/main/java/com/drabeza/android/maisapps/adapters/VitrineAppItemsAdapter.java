/*
 * Feeds a row of showcase apps: each item is inflated from vitrine_app_view_item and bound through
 * an AppHolder kept in the row tag. The first position is drawn as the highlight, with its
 * highlight title, price and background visible and its icon at full opacity. Later positions show
 * the plain title and price, with the icon at 45% opacity. Prices come out as "GRÁTIS" or a
 * two-decimal real amount, and icons load through Volley with the application's shared cache. A
 * tap logs the event and opens the app's page.
 */
package com.drabeza.android.maisapps.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.drabeza.android.maisapps.FlurryDelegate;
import com.drabeza.android.maisapps.IdeiasApp;
import com.drabeza.android.maisapps.R;
import com.drabeza.android.maisapps.beans.VitrineItem;
import com.drabeza.android.maisapps.helper.AndroidHelper;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VitrineAppItemsAdapter extends ArrayAdapter<VitrineItem>{
	
	private LayoutInflater mInflater;
	private ImageLoader.ImageCache imageCache;
	private RequestQueue mRequestQueue;
	private int conv25DipToPx = 0;
	private int conv5DipToPx = 0;
	private NumberFormat nf;
	
	public VitrineAppItemsAdapter(final List<VitrineItem> list, Context context, RequestQueue mRequestQueue) {
		// A null list is replaced by an empty one, so getCount returns 0 instead of failing.
		super(context, R.layout.vitrine_app_view_item, list == null ? new ArrayList<VitrineItem>()
				: list);				
		final Resources resources = context.getResources();
		this.mInflater = LayoutInflater.from(context);
		this.conv25DipToPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, resources.getDisplayMetrics());
		this.conv5DipToPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, resources.getDisplayMetrics());
		// Default-locale number format with exactly two decimals, so 4.5 prints as 4,50 under a
		// Portuguese locale or 4.50 under English.
		nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(2);
		nf.setMinimumFractionDigits(2);
		IdeiasApp ideiasApp = (IdeiasApp) context.getApplicationContext();
		this.imageCache = ideiasApp.getImageCache();
		this.mRequestQueue = mRequestQueue;			
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View row = convertView;
		/* AppHolder is a placeholder for the layout views. */
		AppHolder holder;

		/* Create the holder, if necessary */
		if (convertView == null) {

			row = mInflater.inflate(R.layout.vitrine_app_view_item, null);
			holder = new AppHolder(row);

			/* Store the holder in the Layout tag. */
			row.setTag(holder);
		} else {
			/* Get stored holder, if one exists. */
			holder = (AppHolder) row.getTag();
		}

		/* Retrieve the object. */
		VitrineItem app = getItem(position);

		/* Populate the layout. */
		holder.populateFrom(app,position);

		/*
		 * The first item gets extra left padding and the last item extra
		 * right padding.
		 */
		if (position == 0) {
			// The position 0 case is checked before the last-item case, so a single-item list gets
			// 25dp left padding and only 5dp right padding.
			row.setPadding(this.conv25DipToPx, 0, this.conv5DipToPx, 0);
		} else if (position == (getCount() - 1)){
			row.setPadding(0, 0, this.conv25DipToPx, 0);
		} else {
			row.setPadding(0, 0, this.conv5DipToPx, 0);
		}

		return row;
	}

	private class AppHolder {

		private View row;
		private LinearLayout highlightTextLayout;
		private TextView titleText;
		private TextView priceText;
		private TextView highlightTitleText;
		private TextView highlightPriceText;
		/**
		 * Handle of this holder's last icon request, kept so a reused row can cancel it before
		 * binding another item.
		 */
		public ImageLoader.ImageContainer imageContainer;
		public ImageView appImage;
		private ImageView appHighlightImage;

		public AppHolder(View row) {

			this.row = row;
			this.highlightTextLayout = (LinearLayout) row.findViewById(R.id.highlight_text_layout);
			this.highlightTitleText = (TextView) row.findViewById(R.id.highlight_title);
			this.highlightPriceText = (TextView) row.findViewById(R.id.highlight_price);
			this.titleText = (TextView) row.findViewById(R.id.title);
			this.priceText = (TextView) row.findViewById(R.id.price);
			this.appImage = (ImageView) row.findViewById(R.id.image);
			this.appHighlightImage = (ImageView) row.findViewById(R.id.bg_app_highlight_image);
		}

		public void populateFrom(final VitrineItem item,final int position) {

			this.titleText.setText(item.name);
			this.highlightTitleText.setText(item.name);
			final Double price = item.price;
			// Null, zero, negative and NaN prices all count as free, since !(price > 0) is true
			// for each.
			if (price == null || !(price > 0)) {
				this.priceText.setText("GRÁTIS");
				highlightPriceText.setText("GRÁTIS");
			} else {
				this.priceText.setText("R$ " + nf.format(price));
				highlightPriceText.setText("R$ " + nf.format(price));
			}
			row.setOnClickListener(new View.OnClickListener() { 	
												
				@Override
				public void onClick(View v) {									
					Map<String, String> parameters = new HashMap<String, String>();
					// FREE is true only for the first, highlighted position, whatever the price.
					parameters.put("FREE", String.valueOf(position == 0));
					parameters.put("PACOTE", item.id);
					FlurryDelegate.logEvent("HOME - Clicou no app do dia",parameters);
					
					
					Intent intent = AndroidHelper.actionViewToApp(item.id, getContext());	
					getContext().startActivity(intent);
				}
			});

			// Cancelling the old request keeps a late response from setting the previous item's
			// icon on this recycled row, and the placeholder is shown in the meantime.
			if(imageContainer != null) {
				imageContainer.cancelRequest();
				this.appImage.setImageResource(R.drawable.ic_app_placeholder);
			}
			final String iconUrl = item.iconUrl;
			if (position == 0) {
				this.highlightTextLayout.setVisibility(View.VISIBLE);
				this.titleText.setVisibility(View.GONE);
				this.priceText.setVisibility(View.GONE);
				this.appHighlightImage.setVisibility(View.VISIBLE);
				ImageLoader il = new ImageLoader(mRequestQueue, imageCache);
				// A missing URL, or the literal text "null", starts no request, so the icon keeps
				// whatever the view already shows.
				if (iconUrl != null
						&& !"null".equals(iconUrl)) {
					imageContainer = il
							.get(iconUrl,
									new com.android.volley.toolbox.ImageLoader.ImageListener() {

										@Override
										public void onErrorResponse(
												VolleyError error) {
										}

										@Override
										public void onResponse(
												ImageLoader.ImageContainer container,
												boolean isImmediate) {
											final Bitmap originalBitmap = container
													.getBitmap();
											// Volley first calls back with a null bitmap when the
											// icon is not cached; alpha changes only once a real
											// bitmap arrives, and the highlight gets full opacity.
											if (originalBitmap != null) {
												appImage.setAlpha(1.f);
											}
											appImage.setImageBitmap(originalBitmap);
										}

									},
									this.appImage.getWidth(),
									this.appImage.getHeight());
				}
			} else {
				this.highlightTextLayout.setVisibility(View.GONE);
				this.priceText.setVisibility(View.VISIBLE);
				this.titleText.setVisibility(View.VISIBLE);
				this.appHighlightImage.setVisibility(View.GONE);
				ImageLoader il = new ImageLoader(mRequestQueue, imageCache);
				if (iconUrl != null
						&& !"null".equals(iconUrl)) {
					imageContainer = il
							.get(iconUrl,
									new com.android.volley.toolbox.ImageLoader.ImageListener() {

										@Override
										public void onErrorResponse(
												VolleyError error) {
										}

										@Override
										public void onResponse(
												ImageLoader.ImageContainer container,
												boolean isImmediate) {
											final Bitmap originalBitmap = container
													.getBitmap();
											if (originalBitmap != null) {
												// Icons outside the highlight are dimmed to 45%
												// opacity.
												appImage.setAlpha(.45f);
											}
											appImage.setImageBitmap(originalBitmap);
										}

									},
									this.appImage.getWidth(),
									this.appImage.getHeight());
				}
			}
		}
	}
}
