/*
 * Turns a bitmap into a circular avatar by handing it, with a mask and a ring bitmap, to
 * ImageUtil.circularAvatar.
 */
package com.drabeza.android.maisapps.util;

import android.graphics.Bitmap;

public class CircularRingCropImagePostProcessor implements ImagePostProcessor {
	private Bitmap ring;
	private Bitmap mask;

	private int width;
	private int height;

	public CircularRingCropImagePostProcessor(Bitmap ring, Bitmap mask) {
		this.ring = ring;
		this.mask = mask;
	}

	public CircularRingCropImagePostProcessor(Bitmap ring, Bitmap mask,
			int width, int height) {
		this.ring = ring;
		this.mask = mask;
		this.width = width;
		this.height = height;
	}

	@Override
	public Bitmap applyPostProcess(Bitmap originalBitmap) {
		// The two-argument constructor leaves width and height at 0, so the sized overload runs
		// only when both were given as positive values.
		if (width > 0 && height > 0) {
			return ImageUtil.circularAvatar(originalBitmap, mask, ring, width,
					height);
		} else {
			return ImageUtil.circularAvatar(originalBitmap, mask, ring);
		}
	}

}
