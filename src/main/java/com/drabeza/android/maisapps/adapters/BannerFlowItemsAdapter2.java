/*
 * The same banner flow as BannerFlowItemsAdapter, but all binding is done inline in getView. A
 * static holder caches only the ImageView, and convertView itself is reused as the row. Each
 * highlight's preloaded bitmap is scaled to the smaller screen side. A click logs an analytics
 * event, records install and uninstall markers through DataHelper, and opens the market details
 * page.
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
import com.drabeza.android.maisapps.R;
import com.drabeza.android.maisapps.beans.VitrineHighlight;
import com.drabeza.android.maisapps.helper.DataHelper;
import com.drabeza.android.maisapps.util.ImageUtil;
import com.drabeza.android.maisapps.util.Logger;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class BannerFlowItemsAdapter2 extends ArrayAdapter<VitrineHighlight> {

	private  LayoutInflater mInflater;
	private  int width;
	
	public BannerFlowItemsAdapter2(List<VitrineHighlight> highlightsBanner,
			Context context) {
		super(context, R.layout.vitrine_banner_flow_view_item, highlightsBanner);
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE); 
        Display display = wm.getDefaultDisplay();
        int scrWidth = display.getWidth();
        int scrHeight = display.getHeight();
        // Computed once in the constructor; it stays correct after rotation because it is the
        // shorter side either way.
        width = scrWidth < scrHeight ? scrWidth : scrHeight;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BannerFlowViewHolder holder;
		
        // The view lookup runs once, when the row is inflated; later binds only read the holder
        // back from the tag.
        if (convertView == null) {
			convertView = mInflater.inflate(R.layout.vitrine_banner_flow_view_item, null); 
			holder = new BannerFlowViewHolder();
			holder.imageView = (ImageView)convertView.findViewById(R.id.banner_flow_image);
			
			convertView.setTag(holder);
        }
        else {
        	holder = (BannerFlowViewHolder)convertView.getTag();
        }
        
		// item is final, so the click listener keeps this position's highlight. The listener is
		// replaced on the next bind anyway.
		final VitrineHighlight item = getItem(position);
		// Items without a bitmap show no image, not whatever the recycled row last showed.
		if(item.bitmap != null)
		{
			Logger.e("BannerFlowItemsAdapter -> getView", "retrieving view of position = " + position);
			holder.imageView.setImageBitmap(ImageUtil.getResizedBannerBitmapWidth(item.bitmap, width));
			holder.imageView.setVisibility(View.VISIBLE);
		} else {
			holder.imageView.setImageDrawable(null);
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
					
					// NEW_TASK is needed because startActivity is called on getContext(), which
					// may not be an Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					
					//register with DataHelper
	                DataHelper.save(DataHelper.Key.TIME_INSTALLED, String.valueOf(Calendar.getInstance().getTimeInMillis()), getContext());
	                DataHelper.save(DataHelper.Key.PACK_INSTALLED, item.id, getContext());

	                DataHelper.save(DataHelper.Key.TIME_UNINSTALLED, String.valueOf(Calendar.getInstance().getTimeInMillis()), getContext());
	                DataHelper.save(DataHelper.Key.PACK_UNINSTALLED, item.id, getContext());

					// Runs last: the analytics event comes first, then the four DataHelper saves.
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
