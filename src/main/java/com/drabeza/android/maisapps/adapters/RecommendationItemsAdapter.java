/*
 * Binds a list of recommended apps to rows that show each app's name, developer, price and icon,
 * and opens the app's store page when the row or its install button is tapped. getView reuses a
 * recycled row's AppHolder or inflates a new row, and AppHolder.populateFrom fills it. Icons load
 * through Volley with a new ImageLoader on each bind, backed by the application-wide image cache
 * and the caller's RequestQueue. Before it opens the store, a tap saves the current time and the
 * app id through DataHelper.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.drabeza.android.maisapps.IdeiasApp;
import com.drabeza.android.maisapps.R;
import com.drabeza.android.maisapps.beans.VitrineItem;
import com.drabeza.android.maisapps.helper.DataHelper;
import com.drabeza.android.maisapps.util.Logger;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.List;

public class RecommendationItemsAdapter extends ArrayAdapter<VitrineItem> {

    private final String TAG = RecommendationItemsAdapter.class.getName();
    private final LayoutInflater mInflater;
    private final ImageLoader.ImageCache imageCache;
    private final RequestQueue mRequestQueue;
    /**
     * Shared by every row's price text, so it is set up once in the constructor rather than on
     * each bind.
     */
    private final NumberFormat nf;

    public RecommendationItemsAdapter(final List<VitrineItem> products, final Context context, RequestQueue mRequestQueue) {
        super(context, R.layout.recommendation_adapter_item, products);
        mInflater = LayoutInflater.from(context);
        // Always formats with exactly two fraction digits in the device's default locale, so a
        // price of 4.5 becomes "4.50" or "4,50" depending on locale.
        nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(2);
        nf.setMinimumFractionDigits(2);
        // The cast requires the application object to be an IdeiasApp; if it is not, construction
        // throws ClassCastException.
        IdeiasApp ideiasApp = (IdeiasApp) context.getApplicationContext();
        imageCache = ideiasApp.getImageCache();

        this.mRequestQueue = mRequestQueue;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        AppHolder holder;

        // A null convertView means the list has no row to recycle, so a new row is inflated and
        // its holder is stored as the tag; a recycled row already carries the holder that this
        // branch created earlier.
        if (row == null) {
            row = mInflater.inflate(R.layout.recommendation_adapter_item, null);
            holder = new AppHolder(row);
            row.setTag(holder);
        } else {
            holder = (AppHolder) row.getTag();
        }

        final VitrineItem item = getItem(position);

        holder.populateFrom(item);

        return row;
    }

    /**
     * Caches the row's child views so a recycled row skips findViewById, and keeps the last icon
     * request so it can be cancelled when the row is rebound.
     */
    private class AppHolder {
        private TextView titleView;
        private TextView developerText;
        private TextView priceText;
        private ImageView imageView;
        private Button downloadButton;
        public ImageLoader.ImageContainer imageContainer;
        private View row;

        public AppHolder(View row) {
            this.row = row;
            titleView = (TextView) row.findViewById(R.id.recommendation_item_title);
            priceText = (TextView) row.findViewById(R.id.recommendation_item_price);
            developerText = (TextView) row.findViewById(R.id.recommendation_item_developer);
            imageView = (ImageView) row.findViewById(R.id.recommendation_item_icon_image);
            downloadButton = (Button) row.findViewById(R.id.recommendation_item_install);
        }

        public void populateFrom(final VitrineItem item) {
            titleView.setText(item.name);
            developerText.setText(item.developer);
            final Double price = item.price;

            // A null, zero or negative price is shown as free; for example 0.0 fails the test and
            // falls to the else branch.
            if (price != null && price > 0) {
                priceText.setText("R$ " + nf.format(price));
            } else {
                priceText.setText("GRÁTIS");

            }
            
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The same timestamp clock is read twice, so the installed and uninstalled
                    // times can differ by a few milliseconds; both package keys receive the tapped
                    // item's id.
                    DataHelper.save(DataHelper.Key.TIME_INSTALLED, String.valueOf(Calendar.getInstance().getTimeInMillis()), getContext());
                    DataHelper.save(DataHelper.Key.PACK_INSTALLED, item.id, getContext());
                    DataHelper.save(DataHelper.Key.TIME_UNINSTALLED, String.valueOf(Calendar.getInstance().getTimeInMillis()), getContext());
                    DataHelper.save(DataHelper.Key.PACK_UNINSTALLED, item.id, getContext());
                    // The market scheme hands the app id to whatever store app handles it; if no
                    // activity can handle the intent, startActivity throws
                    // ActivityNotFoundException.
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + item.id)));
                }
            };

            // Both the whole row and the install button trigger the same listener. The listener is
            // replaced on every bind, so a recycled row never opens the previous item.
            row.setOnClickListener(onClickListener);
            downloadButton.setOnClickListener(onClickListener);
            final String iconUrl = item.iconUrl;

            // A holder that already started a request cancels it, so a late response for the old
            // item cannot overwrite this row's icon. The placeholder then hides the stale bitmap
            // until the new one arrives.
            if (imageContainer != null) {
                imageContainer.cancelRequest();
                imageView.setImageResource(R.drawable.ic_app_placeholder);
            }

            try {
                ImageLoader il = new ImageLoader(mRequestQueue, imageCache);
                // Before the row has been laid out, the image view's width and height are 0, which
                // Volley treats as no size limit.
                imageContainer = il.get(iconUrl, new ImageLoader.ImageListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }

                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        // With isImmediate true and a cache miss, the bitmap is null, so the
                        // placeholder or previous image stays until the real response.
                        Bitmap originalBitmap = response.getBitmap();
                        if (originalBitmap != null) {
                            imageView.setImageBitmap(originalBitmap);
                        }
                    }
                }, imageView.getWidth(), imageView.getHeight());
            } catch (Throwable e) {
                // Any failure while starting the load is only logged, so the row still shows its
                // text.
                Logger.e(TAG, e.getMessage());
            }
        }
    }

}
