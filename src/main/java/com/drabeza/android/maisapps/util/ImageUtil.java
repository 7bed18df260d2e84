package com.drabeza.android.maisapps.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import org.apache.shiro.crypto.hash.Md5Hash;

import java.io.File;

/**
 * Bitmap helpers for avatars, banners and the downloaded-image cache.
 */
public class ImageUtil {

    /**
     * The picture cut to the mask's shape with the ring drawn over it, at the mask's size.
     */
    public static Bitmap circularAvatar(Bitmap src, Bitmap mask, Bitmap ring) {
        return circularAvatar(src, mask, ring, mask.getWidth(), mask.getHeight());
    }

    /**
     * The picture cut to the mask's shape with the ring drawn over it, at the given size.
     */
    public static Bitmap circularAvatar(Bitmap src, Bitmap mask, Bitmap ring, int width, int height) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Rect bounds = new Rect(0, 0, width, height);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        canvas.drawBitmap(mask, null, bounds, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(src, null, bounds, paint);
        paint.setXfermode(null);
        canvas.drawBitmap(ring, null, bounds, paint);
        return result;
    }

    /**
     * A grey copy of the picture, for friends who don't use the app.
     */
    public static Bitmap doBrightness(Bitmap src) {
        Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix grey = new ColorMatrix();
        grey.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(grey));
        new Canvas(result).drawBitmap(src, 0, 0, paint);
        return result;
    }

    /**
     * Scaled to the given width, keeping its proportions.
     */
    public static Bitmap getResizedBannerBitmapWidth(Bitmap bitmap, int width) {
        int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Decodes the file at the smallest power-of-two sampling that still covers the requested
     * size; a requested side of 0 or less is not taken into account.
     */
    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        while ((reqWidth <= 0 || options.outWidth / (inSampleSize * 2) >= reqWidth)
                && (reqHeight <= 0 || options.outHeight / (inSampleSize * 2) >= reqHeight)
                && (reqWidth > 0 || reqHeight > 0)) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * The image that DownloadBitmapTask cached for this URL, or null when it is not cached.
     */
    public static Bitmap retrieveBitmap(String url, File cacheDir) {
        File file = new File(cacheDir, new Md5Hash(url).toHex());
        return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }
}
