/*
 * A banner flow adapter whose image source is chosen once, at construction. With initialState
 * true, it scales each highlight's preloaded bitmap to the smaller screen side. Otherwise it
 * passes item.bannerImageUrl to a lazylist ImageLoader built for that width. Rows are recycled
 * through a static holder kept in the tag. A click logs an analytics event, records install and
 * uninstall markers with DataHelper, and opens the market details page.
 */
package com.drabeza.android.maisapps.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.drabeza.android.maisapps.FlurryDelegate;
import com.drabeza.android.maisapps.IdeiasApp;
import com.drabeza.android.maisapps.R;
import com.drabeza.android.maisapps.beans.VitrineHighlight;
import com.drabeza.android.maisapps.helper.DataHelper;
import com.drabeza.android.maisapps.lazylist.ImageLoader;
import com.drabeza.android.maisapps.util.ImageUtil;
import com.drabeza.android.maisapps.util.Logger;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class BannerFlowItemsAdapter3 extends ArrayAdapter<VitrineHighlight> {

	private  LayoutInflater mInflater;
	private  int width;
	private ImageLoader imageLoader; 
	/**
	 * Set only in the constructor here and read on every getView; it is package-private.
	 */
	boolean initialState;
	
	public BannerFlowItemsAdapter3(List<VitrineHighlight> highlightsBanner,
			Context context, boolean initialState) {
		super(context, R.layout.vitrine_banner_flow_view_item, highlightsBanner);
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		this.initialState = initialState;
		
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE); 
        Display display = wm.getDefaultDisplay();
        int scrWidth = display.getWidth();
        int scrHeight = display.getHeight();
        width = scrWidth < scrHeight ? scrWidth : scrHeight;

        // One loader serves the whole adapter. It is built after width is known, because it takes
        // width along with IdeiasApp.DEFAULT_HIGHLIGHT_BANNER_FRAME.
        imageLoader = new ImageLoader(context, IdeiasApp.DEFAULT_HIGHLIGHT_BANNER_FRAME, width);
        
        Logger.e("BannerFlowItemsAdapter3 -> constructor", "image width = " + width);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BannerFlowViewHolder holder;
		
        if (convertView == null) {
			convertView = mInflater.inflate(R.layout.vitrine_banner_flow_view_item, null); 
			holder = new BannerFlowViewHolder();
			holder.imageView = (ImageView)convertView.findViewById(R.id.banner_flow_image);
			
			convertView.setTag(holder);
        }
        else {
        	holder = (BannerFlowViewHolder)convertView.getTag();
        }
        
		final VitrineHighlight item = getItem(position);
		// In URL mode, the loader is asked for the image on every bind, recycled rows included. In
		// bitmap mode, the image is rescaled from item.bitmap on each bind.
		if(!initialState)
		{
			Logger.e(">>>>>>>>", "item.bannerImageUrl = " + item.bannerImageUrl);
			imageLoader.DisplayImage(item.bannerImageUrl, holder.imageView);
		}
		else
		{					
			holder.imageView.setImageBitmap(ImageUtil.getResizedBannerBitmapWidth(item.bitmap, width));
		}
		
		// A null id clears the listener, so a recycled row does not open its previous item.
		if(item.id != null)
		{				
			convertView.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {			
					
					FlurryDelegate.logEvent("HOME - Clicou nos banners",Collections.singletonMap("BANNER", item.id));

					final Intent intent = new Intent(Intent.ACTION_VIEW, 
							Uri.parse("market://details?id=" + item.id));
					
					// NEW_TASK lets the launch work from a context that is not an Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					
					//register with DataHelper
	                DataHelper.save(DataHelper.Key.TIME_INSTALLED, String.valueOf(Calendar.getInstance().getTimeInMillis()), getContext());
	                // The time and item.id are saved under both the install and uninstall keys
	                // before startActivity runs.
	                DataHelper.save(DataHelper.Key.PACK_INSTALLED, item.id, getContext());

	                DataHelper.save(DataHelper.Key.TIME_UNINSTALLED, String.valueOf(Calendar.getInstance().getTimeInMillis()), getContext());
	                DataHelper.save(DataHelper.Key.PACK_UNINSTALLED, item.id, getContext());

					getContext().startActivity(intent); 
					
				}
			});
		} else {
			convertView.setOnClickListener(null);
		}
		
        return convertView;
	}
	
	private static class BannerFlowViewHolder
	{
		ImageView imageView;
	}

}
