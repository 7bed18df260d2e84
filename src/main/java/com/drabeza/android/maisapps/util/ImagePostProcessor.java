/*
 * Contract for an image step that takes a bitmap and returns a processed bitmap.
 */
package com.drabeza.android.maisapps.util;

import android.graphics.Bitmap;

public interface ImagePostProcessor {

	Bitmap applyPostProcess(Bitmap originalBitmap);

}
