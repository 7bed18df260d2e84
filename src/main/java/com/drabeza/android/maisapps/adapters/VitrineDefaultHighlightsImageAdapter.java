/*
 * Shows exactly one placeholder highlight image instead of real highlight data, passing an empty
 * list to the parent adapter. getCount always reports 1 and getItem returns null. getView creates
 * a new ImageView on each call, sized by the width and height last passed to the setters.
 */
package com.drabeza.android.maisapps.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import com.drabeza.android.maisapps.R;

import java.util.ArrayList;

/*
 * Adapter provisório que exibe apenas uma imagem de destaque padrão.
 */

public class VitrineDefaultHighlightsImageAdapter extends VitrineHighlightsImageAdapter {

	/**
	 * Width and height stay 0 until the setters are called, and getView truncates them to whole
	 * pixels, so 320.7f gives 320.
	 */
	private float width = 0f;

	private float height = 0f;  

	private float imageReflectionRatio = 0f;

	private float reflectionGap = 0f;
	private final Context context;

	public VitrineDefaultHighlightsImageAdapter(Context context) {
		super(context, new ArrayList<>());
		this.context = context;
	}

	@Override
	public synchronized int getCount() {
		return 1;
	}

	@Override
	public final Object getItem(int position) {
		return null;
	}

	/**
	 * getView reads width and height under the same lock on this adapter that setWidth and
	 * setHeight take.
	 */
	@Override
	public final synchronized ImageView getView(int position, View convertView, ViewGroup parent) {

		// The image view, sized from the current width and height.
		ImageView imageView = new ImageView(context);
		imageView.setLayoutParams(new Gallery.LayoutParams((int) width,(int) height));

		// Show the placeholder highlight image.
		imageView.setImageResource(R.drawable.highlight_placeholder);
		return imageView;
	}
	@Override
	public synchronized void setWidth(float width) {
		this.width = width;
	}

	@Override
	public synchronized void setHeight(float height) {
		this.height = height;
	}

	@Override
	public float getImageReflectionRatio() {
		return imageReflectionRatio;
	}

	@Override
	public void setImageReflectionRatio(float imageReflectionRatio) {
		this.imageReflectionRatio = imageReflectionRatio;
	}

	@Override
	public float getReflectionGap() {
		return reflectionGap;
	}

	@Override
	public void setReflectionGap(float reflectionGap) {
		this.reflectionGap = reflectionGap;
	}

}
