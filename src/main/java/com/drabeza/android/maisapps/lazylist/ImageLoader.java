package com.drabeza.android.maisapps.lazylist;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.drabeza.android.maisapps.helper.ImageAsyncLoader;
import com.drabeza.android.maisapps.util.ImagePostProcessor;
import com.drabeza.android.maisapps.util.ImageUtil;

/**
 * Shows a placeholder at once, then the image at the URL, scaled to the given width when one is
 * given. A view that is reused for another URL drops the request of the earlier one.
 */
public class ImageLoader {

    private final ImageAsyncLoader loader;
    private final Bitmap placeholder;
    private ImagePostProcessor resize;

    public ImageLoader(Context context, Bitmap placeholder) {
        this.loader = new ImageAsyncLoader(context);
        this.placeholder = placeholder;
    }

    public ImageLoader(Context context, Bitmap placeholder, final int reqWidth) {
        this(context, placeholder);
        resize = new ImagePostProcessor() {
            @Override
            public Bitmap applyPostProcess(Bitmap originalBitmap) {
                return ImageUtil.getResizedBannerBitmapWidth(originalBitmap, reqWidth);
            }
        };
    }

    public void DisplayImage(String url, ImageView imageView) {
        if (imageView.getTag() instanceof ImageContainer) {
            ((ImageContainer) imageView.getTag()).cancelRequest();
        }
        imageView.setImageBitmap(placeholder);
        imageView.setTag(loader.load(imageView, url, resize));
    }
}
