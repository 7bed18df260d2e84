/*
 * Binds a horizontal strip of app items, each showing an icon, a name and a price, and opens the
 * app's store entry through AndroidHelper when a row is tapped. getView reuses or inflates a row,
 * and AppHolder.populateFrom fills it from a VitrineItem. getView also sets horizontal padding by
 * position, so the first and last items have wider outer margins. The optional Parent value tags
 * the analytics event logged on each click.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SimpleVitrineAppItemsAdapter extends ArrayAdapter<VitrineItem> {

    private LayoutInflater mInflater;
    private NumberFormat nf;
    private ImageLoader.ImageCache imageCache;
    /**
     * Pixel sizes are computed once from the display density; the int cast truncates, so at
     * density 1.5, 25 dip becomes 37.5 and is stored as 37.
     */
    private int conv25DipToPx;
    private int conv5DipToPx;
    private RequestQueue mRequestQueue;
    /**
     * Holds the list size captured at construction, not the live getCount(), and getView compares
     * positions against it to find the last item.
     */
    private int arraylength;
    private Parent parent;

    public SimpleVitrineAppItemsAdapter(final List<VitrineItem> features, final Context context, RequestQueue mRequestQueue, Parent parent, final String documentId) {
        super(context, R.layout.vitrine_app_view_item, features);
        this.parent = parent;
        mInflater = LayoutInflater.from(context);
        Resources r = context.getResources();
        this.arraylength = features.size();
        conv25DipToPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, r.getDisplayMetrics());
        conv5DipToPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, r.getDisplayMetrics());
        nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(2);
        nf.setMinimumFractionDigits(2);
        IdeiasApp ideiasApp = (IdeiasApp) context.getApplicationContext();
        imageCache = ideiasApp.getImageCache();

        this.mRequestQueue = mRequestQueue;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        AppHolder holder;

        if (row == null) {

            // This override always inflates the simple layout; the resource passed to super only
            // matters to ArrayAdapter's own getView, which is replaced here.
            row = mInflater.inflate(R.layout.vitrine_app_view_item_simple, null);
            holder = new AppHolder(row);
            row.setTag(holder);
        } else {
            holder = (AppHolder) row.getTag();
        }

        final VitrineItem item = getItem(position);
        holder.populateFrom(item);

        // Padding is reapplied on every bind because a recycled row keeps the padding of the
        // position it last showed. With one item, position 0 matches first, so that item gets 25
        // dip on the left and 5 dip on the right.
        if (position == 0) {
            row.setPadding(conv25DipToPx, 0, conv5DipToPx, 0);
        } else if (position == arraylength - 1) {
            row.setPadding(0, 0, conv25DipToPx, 0);
        } else {
            row.setPadding(0, 0, conv5DipToPx, 0);
        }

        return row;
    }

    /**
     * Its name() prefixes the click event, so HOME produces "HOME - Clicou na app".
     */
    public enum Parent {
        HOME, CATEGORY
    }

    private class AppHolder {
        private TextView titleView;
        private TextView priceText;
        private ImageView imageView;
        public ImageLoader.ImageContainer imageContainer;
        private View row;

        public AppHolder(View row) {
            this.row = row;
            titleView = (TextView) row.findViewById(R.id.title);
            priceText = (TextView) row.findViewById(R.id.price);
            imageView = (ImageView) row.findViewById(R.id.image);
        }

        public void populateFrom(final VitrineItem item) {
            final String iconUrl = item.iconUrl;

            // Cancelling the earlier request stops a late icon for the previously bound item from
            // landing on this row. The placeholder covers the old bitmap until the new one
            // arrives.
            if (imageContainer != null) {
                imageContainer.cancelRequest();
                imageView.setImageResource(R.drawable.ic_app_placeholder);
            }

            titleView.setText(item.name);

            final Double price = item.price;

            // Null, zero or negative prices all fall through to the free label; positive prices
            // get two fixed decimals from nf.
            if (price != null && price > 0) {
                priceText.setText("R$ " + nf.format(price));
            } else {
                priceText.setText("GRÁTIS");
            }

            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a null parent, no event is logged but the store entry still opens.
                    if (parent != null) {
                        Map<String, String> params = new HashMap<String, String>();
                        // The map carries the item's category and package id as event parameters.
                        params.put("CATEGORY", item.category);
                        params.put("PACOTE", item.id);
                        FlurryDelegate.logEvent(parent.name() + " - Clicou na app", params);
                    }
                    Intent i = AndroidHelper.actionViewToApp(item.id, getContext());
                    getContext().startActivity(i);
                }
            });

            // Each bind builds a fresh ImageLoader, but all of them share the application-wide
            // image cache, so an icon fetched once can be served from memory on later binds.
            ImageLoader il = new ImageLoader(mRequestQueue, imageCache);
            imageContainer = il.get(iconUrl, new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    // An immediate callback on a cache miss has a null bitmap, so the current
                    // image stays until the network response calls back again.
                    Bitmap originalBitmap = response.getBitmap();
                    if (originalBitmap != null) {
                        imageView.setImageBitmap(originalBitmap);
                    }
                }
            }, imageView.getWidth(), imageView.getHeight());
        }
    }
}
