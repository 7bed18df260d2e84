/*
 * Binds a horizontal feed of social entries. Each entry shows up to three friends' names and
 * avatars, a Portuguese sentence about what they installed, and up to three app icons. The
 * constructor prepares the density-based sizes, a circular anonymous avatar and a crop processor
 * that gives downloaded avatars the same ring-and-mask shape. getView reuses or inflates a row and
 * delegates filling to SocialFeedHolder.populateFrom. It then sets padding and a click handler
 * that opens the first friend's profile. Tapping an app icon logs an analytics event and opens
 * that app's store entry.
 */
package com.drabeza.android.maisapps.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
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
import com.drabeza.android.maisapps.helper.beans.GoogleAppTO;
import com.drabeza.android.maisapps.helper.beans.Profile;
import com.drabeza.android.maisapps.helper.beans.SocialEntry;
import com.drabeza.android.maisapps.util.CircularRingCropImagePostProcessor;
import com.drabeza.android.maisapps.util.ImagePostProcessor;
import com.drabeza.android.maisapps.util.ImageUtil;

import java.util.Collections;
import java.util.List;

public class SocialfeedAdapter extends ArrayAdapter<SocialEntry> {

    private LayoutInflater mInflater;
    private int conv60DipToPx;
    private int conv40DipToPx;
    private int conv20DipToPx;
    private int conv5DipToPx;
    /**
     * Crops downloaded avatars with the same ring and mask that produce the anonymous avatar, so
     * loaded and placeholder avatars match in shape.
     */
    private ImagePostProcessor imagePostProcessor;
    private ImageLoader.ImageCache imageCache;
    private RequestQueue mRequestQueue;
    private Bitmap appIcon;
    private Bitmap anonymous;
    private Typeface fontMedium;

    public SocialfeedAdapter(final List<SocialEntry> features, final Context context, final RequestQueue mRequestQueue) {
        super(context, R.layout.vitrine_social_feed_item, features);
        mInflater = LayoutInflater.from(context);
        Resources r = context.getResources();

        // The anonymous avatar is built once here with ImageUtil.circularAvatar, and every avatar
        // slot shows it until its download finishes.
        Bitmap anon = BitmapFactory.decodeResource(r, R.drawable.fb_anonymous);
        conv60DipToPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, r.getDisplayMetrics());
        conv40DipToPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, r.getDisplayMetrics());
        conv20DipToPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, r.getDisplayMetrics());
        conv5DipToPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, r.getDisplayMetrics());
        Bitmap mask = BitmapFactory.decodeResource(r, R.drawable.crop_mask);
        Bitmap ring = BitmapFactory.decodeResource(r, R.drawable.widget_friends_feed_ring);
        anonymous = ImageUtil.circularAvatar(anon, mask, ring);
        imagePostProcessor = new CircularRingCropImagePostProcessor(ring, mask);
        appIcon = BitmapFactory.decodeResource(r, R.drawable.ic_app_placeholder);

        this.mRequestQueue = mRequestQueue;

        IdeiasApp ideiasApp = (IdeiasApp) context.getApplicationContext();
        fontMedium = ideiasApp.getFontMedium();
        imageCache = ideiasApp.getImageCache();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        SocialFeedHolder holder;

        if (row == null) {
            row = mInflater.inflate(R.layout.vitrine_social_feed_item, null);
            holder = new SocialFeedHolder(row);
            row.setTag(holder);
        } else {
            holder = (SocialFeedHolder) row.getTag();
        }

        //Social Feed
        final SocialEntry socialEntryTO = getItem(position);
        holder.populateFrom(socialEntryTO, position);

        // The first item gets 20 dip on both sides and every later item only 20 dip on the right,
        // giving a 20 dip gap between items. Padding is set on every bind because recycled rows
        // keep their old padding.
        if (position == 0) {
            row.setPadding(conv20DipToPx, 0, conv20DipToPx, 0);
        } else if (position == getCount() - 1) {
            row.setPadding(0, 0, conv20DipToPx, 0);
        } else {
            row.setPadding(0, 0, conv20DipToPx, 0);
        }

        final List<Profile> facepile = socialEntryTO.getFacepile();
        // The row opens the first friend's profile, and only when the entry has at least one
        // friend; otherwise a recycled row drops its previous entry's listener.
        if (facepile != null && !facepile.isEmpty()) {
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Profile profileTO = facepile.get(0);
                    Intent i = AndroidHelper.intentToFriendsProfile(profileTO.getName(), profileTO.getUid(), getContext(), "social_feed");
                    getContext().startActivity(i);
                }
            });
        } else {
            row.setOnClickListener(null);
        }

        return row;

    }

    /**
     * Holds the row's text and container views. Avatars and app icons are rebuilt as child views
     * on each bind, not cached.
     */
    private class SocialFeedHolder {
        private TextView namesView;
        private TextView descriptionView;
        private LinearLayout appsView;
        private FrameLayout avatarsView;

        public SocialFeedHolder(View row) {
            namesView = (TextView) row.findViewById(R.id.names_text);
            descriptionView = (TextView) row.findViewById(R.id.description_text);
            avatarsView = (FrameLayout) row.findViewById(R.id.avatars_container);
            appsView = (LinearLayout) row.findViewById(R.id.apps_container);
        }

        void populateFrom(final SocialEntry item, int position) {
            final Context context = getContext();

            final List<Profile> profiles = item.getFacepile();
            // Calls size() on both lists, so the entry's facepile and apps must be non-null here.
            final int profilesSize = profiles.size();
            List<GoogleAppTO> apps = item.getApps();
            final int appsSize = apps.size();

            StringBuilder names = new StringBuilder();
            StringBuilder description = new StringBuilder();

            // Three friends give "A, B e C"; four or more give "A, B, C e outros". Only the first
            // three names are used either way.
            if (profilesSize >= 3) {
                names.append(profiles.get(0).getFirst_name());
                names.append(", ");
                names.append(profiles.get(1).getFirst_name());
                names.append(profilesSize > 3 ? ", " : " e ");
                names.append(profiles.get(2).getFirst_name());
                if (profilesSize > 3)
                    names.append(" e outros");
            } else if (profilesSize == 2) {
                // With two friends, the first appears by full name and the second by first name,
                // as in "Ana Souza e Bruno".
                names.append(profiles.get(0).getName());
                names.append(" e ");
                names.append(profiles.get(1).getFirst_name());
            } else if (profilesSize == 1) {
                names.append(profiles.get(0).getName());
            }

            // The verb agrees with the number of friends. "Acabaram" and "Acabou" have no trailing
            // space because the single-app branch below starts with a space.
            if (profilesSize > 1) { //Mais do que um nome
                if (appsSize > 1) description.append("Instalaram ");
                else description.append("Acabaram");
            } else {
                if (appsSize > 1) description.append("Instalou ");
                else description.append("Acabou");
            }

            if (appsSize > 1) {
                // The count is capped at 3 to match the at most three icons drawn below, so five
                // apps read "Instalaram 3 aplicativos recentemente".
                if (appsSize > 3) {
                    description.append("3");
                } else {
                    description.append(appsSize);
                }
                description.append(" aplicativos recentemente");
            } else {
                // A single app gives, for example, "Acabou de instalar o <b>Name</b>". It reads
                // the first app, so at least one app is required, and Html.fromHtml renders the
                // bold tag.
                description.append(" de instalar o <b>");
                description.append(apps.get(0).getName());
                description.append("</b>");
            }

            namesView.setText(names.toString());
            namesView.setTypeface(fontMedium);
            descriptionView.setText(Html.fromHtml(description.toString()));

            // Both containers are cleared before refilling, so a recycled row never keeps avatars
            // or icons from its previous entry.
            avatarsView.removeAllViews();
            appsView.removeAllViews();

            for (int y = 0; y < 3 && y < profilesSize; y++) {

                final ImageView imageView = new ImageView(context);

                final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(conv60DipToPx, conv60DipToPx);

                // Staggers up to three 60 dip avatars inside the FrameLayout: the first is shifted
                // right by 20 dip when others follow, the second is shifted down by 20 dip, and
                // the third by 20 dip right and 40 dip down. A lone avatar takes no margin.
                if (y == 0 && profilesSize > 1) {
                    layoutParams.leftMargin = conv20DipToPx;
                } else if (y == 1) {
                    layoutParams.rightMargin = conv20DipToPx;
                    layoutParams.topMargin = conv20DipToPx;
                } else if (y == 2) {
                    layoutParams.leftMargin = conv20DipToPx;
                    layoutParams.topMargin = conv20DipToPx * 2;
                }

                imageView.setAdjustViewBounds(true);

                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imageView.setImageBitmap(anonymous);
                // Each avatar has its own request with no container kept, and the new ImageView
                // has zero width and height here, so Volley decodes without a size limit.
                String avatarUrl = profiles.get(y).getPicture();

                ImageLoader il = new ImageLoader(mRequestQueue, imageCache);

                il.get(avatarUrl, new ImageLoader.ImageListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }

                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        Bitmap originalBitmap = response.getBitmap();
                        if (originalBitmap != null) {
                            // Each downloaded avatar goes through the crop processor before it is
                            // shown, replacing the anonymous placeholder.
                            imageView.setImageBitmap(imagePostProcessor.applyPostProcess(originalBitmap));
                        }
                    }
                }, imageView.getWidth(), imageView.getHeight());
                avatarsView.addView(imageView, layoutParams);
            }

            for (int x = 0; x < 3 && x < appsSize; x++) {
                final GoogleAppTO googleAppTO = apps.get(x);
                final String iconUrl = googleAppTO.getIconUrl();
                final NetworkImageView imageView = new NetworkImageView(context);

                final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(conv40DipToPx, conv40DipToPx);

                layoutParams.setMargins(conv5DipToPx, 0, 0, 0);
                imageView.setAdjustViewBounds(true);
                imageView.setLayoutParams(layoutParams);
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // The placeholder bitmap shows at once. The default resource id is what
                // NetworkImageView falls back to while the URL loads or when it is empty.
                imageView.setImageBitmap(appIcon);
                imageView.setDefaultImageResId(R.drawable.ic_app_placeholder);
                imageView.setImageUrl(iconUrl, new ImageLoader(mRequestQueue, imageCache));

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Logs the tapped app's id under PACOTE before opening its store entry
                        // through AndroidHelper.
                        FlurryDelegate.logEvent("HOME - Clicou em apps pelos amigos", Collections.singletonMap("PACOTE", String.valueOf(googleAppTO.getId())));
                        Intent i = AndroidHelper.actionViewToApp(googleAppTO.getId(), getContext());
                        context.startActivity(i);
                    }
                });

                appsView.addView(imageView);
            }
        }

    }
}
