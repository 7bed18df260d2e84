/*
 * Post-processor that passes each bitmap to ImageUtil.doBrightness and returns its result.
 */
package com.drabeza.android.maisapps.util;

import android.graphics.Bitmap;

public class GreyscaleImagePostProcessor implements ImagePostProcessor {

	@Override
	public Bitmap applyPostProcess(Bitmap originalBitmap) {
		return ImageUtil.doBrightness(originalBitmap);
	}

}
