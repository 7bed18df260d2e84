/*
 * Fetches remote images with Volley and shows them in an ImageView, optionally transforming each
 * bitmap first. Requests go through one static queue and the application's shared image cache, so
 * repeated URLs can be served from memory.
 */
package com.drabeza.android.maisapps.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.Volley;
import com.drabeza.android.maisapps.IdeiasApp;
import com.drabeza.android.maisapps.util.ImagePostProcessor;

public class ImageAsyncLoader {

    private static RequestQueue mRequestQueue;

    private ImageLoader loader;

    /**
     * Every instance shares one request queue, started by the first, and the application's image
     * cache. The application context must be IdeiasApp, or the cast throws.
     */
    public ImageAsyncLoader(Context context) {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        IdeiasApp ideiasApp = (IdeiasApp) context.getApplicationContext();
        ImageLoader.ImageCache imageCache = ideiasApp.getImageCache();
        loader = new ImageLoader(mRequestQueue, imageCache);
    }

    public ImageContainer load(final ImageView imageView, String imageIconUrl, final ImagePostProcessor imagePostProcessor) {
        // The view's current size is passed as the requested maximum; before layout, both values
        // are 0.
        ImageContainer imageContainer = loader.get(imageIconUrl, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                Bitmap bitmap = response.getBitmap();
                // A null bitmap arrives when the image is not cached yet and the request is still
                // pending; it is skipped, and the later response sets the image.
                if (bitmap != null) {
                    if (imagePostProcessor != null) {
                        // The processor runs on every delivered bitmap, including cached ones.
                        bitmap = imagePostProcessor.applyPostProcess(bitmap);
                    }
                    imageView.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }, imageView.getWidth(), imageView.getHeight());

        // The returned container lets the caller cancel the request.
        return imageContainer;
    }

    public ImageContainer load(final ImageView imageView, String imageIconUrl) {
        return load(imageView, imageIconUrl, null);
    }

}
