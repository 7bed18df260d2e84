/*
 * Binds VitrineItem search results to rows that show the name, price, category, rating and an
 * icon, and makes each row open the item's market details page. getView inflates a row or recycles
 * one, keeping an AppHolder in the row's tag, and AppHolder.populateFrom fills the views. Icons
 * load through Volley, using the application's image cache and the request queue passed in. Each
 * holder cancels its previous icon request before it starts the next.
 */
package com.drabeza.android.maisapps.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.drabeza.android.maisapps.IdeiasApp;
import com.drabeza.android.maisapps.R;
import com.drabeza.android.maisapps.beans.VitrineItem;
import com.drabeza.android.maisapps.helper.DataHelper;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class ApplicationSearchItemsAdapter extends ArrayAdapter<VitrineItem> {

	private final LayoutInflater mInflater;
	private final ImageLoader.ImageCache imageCache;
	private final RequestQueue mRequestQueue;
	
    private final NumberFormat nf;

	/**
	 * context.getApplicationContext() must be an IdeiasApp, because the image cache is taken from
	 * it.
	 */
	public ApplicationSearchItemsAdapter(ArrayList<VitrineItem> apps, Context context, RequestQueue rq) {
		super(context, R.layout.application_search_adapter_item, apps);
		mInflater = LayoutInflater.from(context);      
		
		// Uses a fixed two-decimal format in the default locale, so 5 shows as 5.00 and 1.239
		// rounds to 1.24, with the locale's decimal separator.
		nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(2);
		nf.setMinimumFractionDigits(2);
		
		IdeiasApp ideiasApp = (IdeiasApp)context.getApplicationContext();
		imageCache = ideiasApp.getImageCache();
		mRequestQueue = rq;
		
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppHolder holder;
		View row = convertView;

		if (convertView == null) {
			row = mInflater.inflate(R.layout.application_search_adapter_item, null); 
			holder = new AppHolder(row);

			row.setTag(holder);

		} else {
			holder = (AppHolder) row.getTag();
		}
		
		holder.populateFrom(getItem(position));

		return row;
	}
	

	private class AppHolder {
		private TextView titleView;
		private TextView priceText;
		private TextView categoryText;
		private View row;
		private TextView ratingText;
		public ImageView imageView;
		
		public ImageLoader.ImageContainer imageContainer;
		
		public AppHolder(View row)
		{
			this.row = row;
			titleView = (TextView) row.findViewById(R.id.application_search_item_title);
			priceText = (TextView) row.findViewById(R.id.application_search_item_price);
			categoryText = (TextView) row.findViewById(R.id.application_search_item_category);
			ratingText = (TextView) row.findViewById(R.id.application_search_item_rating);
			imageView = (ImageView)row.findViewById(R.id.application_search_item_icon_image);

		}

		public void populateFrom(final VitrineItem item)
		{
			
			final Context context = getContext();
			titleView.setText(item.name);

			Double price = item.price;

			// A null, zero or negative price shows the free label; only a positive price gets the
			// currency prefix.
			if ((price != null) && (price > 0)) {
				priceText.setText("R$ " + nf.format(price));
			} else {
				priceText.setText("GRÁTIS");
			}
			
			String category = item.category;
			if(category != null)
			{				
				categoryText.setText(category);
			}
			else
			{
				categoryText.setText("DESCONHECIDO");
			}
			
			String rating = item.rating;
			if(rating != null)
			{
				ratingText.setText(rating);
			}
			else
			{				
				ratingText.setText("DESCONHECIDO");
			}
			
			// A new listener is set on every bind, so a recycled row opens the item it now shows.
			// The click stores the current time and item.id under both the installed and
			// uninstalled keys, then starts ACTION_VIEW on the market details URI.
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
	                DataHelper.save(DataHelper.Key.TIME_INSTALLED, String.valueOf(Calendar.getInstance().getTimeInMillis()), getContext());
	                DataHelper.save(DataHelper.Key.PACK_INSTALLED, item.id, getContext());
	
	                DataHelper.save(DataHelper.Key.TIME_UNINSTALLED, String.valueOf(Calendar.getInstance().getTimeInMillis()), getContext());
	                DataHelper.save(DataHelper.Key.PACK_UNINSTALLED, item.id, getContext());
	
	                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + item.id)));
				}
			});


			
			String iconUrl = item.iconUrl;

			// Cancelling the last request keeps a slow icon for an earlier item from landing on
			// this recycled row. The placeholder is shown only when an earlier request existed.
			if (imageContainer != null) {
				imageContainer.cancelRequest();
				imageView.setImageResource(R.drawable.ic_app_placeholder);
			}

			// A new loader is built on each bind, but hits are still shared through imageCache and
			// mRequestQueue. The view's current size is passed as the maximum size; before layout
			// it is 0, which Volley treats as no limit.
			ImageLoader il = new ImageLoader(mRequestQueue, imageCache);
			imageContainer = il.get(iconUrl, new ImageLoader.ImageListener() {
				
				@Override
				public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
					Bitmap originalBitmap = response.getBitmap();
					// Volley can call back at once with a null bitmap when the icon is not cached,
					// so the view changes only once a bitmap arrives.
					if (originalBitmap != null) {
						
						imageView.setImageBitmap(originalBitmap);
					}					
				}
				
				@Override
				public void onErrorResponse(VolleyError error) {
					
				}
			}, imageView.getWidth(), imageView.getHeight());

		}
	}

}
