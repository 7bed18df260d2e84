package com.drabeza.android.maisapps.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import com.drabeza.android.maisapps.R;
import com.drabeza.android.maisapps.beans.VitrineHighlight;

import java.util.List;

/**
 * Cover-flow adapter over the home's highlights: each view shows the highlight's bitmap, or the
 * placeholder banner until it is downloaded, at the size set on the adapter.
 */
public class VitrineHighlightsImageAdapter extends AbstractCoverFlowImageAdapter {

    private final Context context;
    private final List<VitrineHighlight> highlights;
    private float width;
    private float height;
    private float imageReflectionRatio;
    private float reflectionGap;

    public VitrineHighlightsImageAdapter(Context context, List<VitrineHighlight> highlights) {
        this.context = context;
        this.highlights = highlights;
    }

    @Override
    public synchronized int getCount() {
        return highlights.size();
    }

    @Override
    public Object getItem(int position) {
        return highlights.get(position);
    }

    @Override
    public synchronized View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new Gallery.LayoutParams((int) width, (int) height));
        VitrineHighlight highlight = highlights.get(position);
        if (highlight.bitmap != null) {
            imageView.setImageBitmap(highlight.bitmap);
        } else {
            imageView.setImageResource(R.drawable.highlight_placeholder);
        }
        return imageView;
    }

    public synchronized void setWidth(float width) {
        this.width = width;
    }

    public synchronized void setHeight(float height) {
        this.height = height;
    }

    public float getImageReflectionRatio() {
        return imageReflectionRatio;
    }

    public void setImageReflectionRatio(float imageReflectionRatio) {
        this.imageReflectionRatio = imageReflectionRatio;
    }

    public float getReflectionGap() {
        return reflectionGap;
    }

    public void setReflectionGap(float reflectionGap) {
        this.reflectionGap = reflectionGap;
    }
}
