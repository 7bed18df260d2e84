/*
 * Shows each VitrineHighlight as a banner image row, and a click on the row opens the highlight's
 * market details page. The constructor sets the banner width to the smaller side of the screen.
 * getView recycles rows through a BannerFlowViewHolder kept in the row tag. The holder's
 * populateFrom scales the preloaded bitmap to that width and sets up the click. The click logs an
 * analytics event and records install and uninstall markers through DataHelper before it launches
 * the page.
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

public class BannerFlowItemsAdapter extends ArrayAdapter<VitrineHighlight> {

	private LayoutInflater mInflater;
	private int width;
	
	public BannerFlowItemsAdapter(List<VitrineHighlight> highlightsBanner,
			Context context) {
		super(context, R.layout.vitrine_banner_flow_view_item, highlightsBanner);
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE); 
        Display display = wm.getDefaultDisplay();
        int scrWidth = display.getWidth();
        int scrHeight = display.getHeight();
        // Takes the shorter side of the default display, so the width is the same in both
        // orientations; a 1080 x 1920 screen gives 1080 whether it is in portrait or landscape.
        width = scrWidth < scrHeight ? scrWidth : scrHeight;
		Logger.e("BannerFlowItemsAdapter -> constructor", "image width = " + width);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BannerFlowViewHolder holder;
		View row = convertView;
		
        // A fresh row gets a new holder stored as its tag, and a recycled row reuses its holder.
        // populateFrom then overwrites both the image and the listener.
        if (convertView == null) {
			row = mInflater.inflate(R.layout.vitrine_banner_flow_view_item, null); 
			holder = new BannerFlowViewHolder(row);
			
			row.setTag(holder);
        }
        else {
        	holder = (BannerFlowViewHolder)row.getTag();
        }
        
        Logger.e("BannerFlowItemsAdapter -> getView", "retrieving view of position = " + position);
        holder.populateFrom(getItem(position));
		
        return row;
	}

	private class BannerFlowViewHolder {
		
		private View row;
		public ImageView imageView;
		
		public BannerFlowViewHolder(View row) {
			this.row = row;
			imageView = (ImageView)row.findViewById(R.id.banner_flow_image);
			
		}
		
		public void populateFrom(final VitrineHighlight item) {
			
			// Without a bitmap, the row shows no image until this item's banner is loaded, not the
			// one left over from its recycled view.
			if(item.bitmap != null)
			{				
				// The bitmap is rescaled from item.bitmap on every bind; nothing here keeps the
				// resized copy. Visibility is set only in this branch.
				imageView.setImageBitmap(ImageUtil.getResizedBannerBitmapWidth(item.bitmap, width));
				imageView.setVisibility(View.VISIBLE);
			} else {
				imageView.setImageDrawable(null);
			}
			
			// A null id clears the listener, so a recycled row does not open its previous item.
			if(item.id != null)
			{				
				row.setOnClickListener(new View.OnClickListener() {				
					@Override
					public void onClick(View v) {
						FlurryDelegate.logEvent("HOME - Clicou nos banners",Collections.singletonMap("BANNER", item.id));
						
						final Intent intent = new Intent(Intent.ACTION_VIEW, 
								Uri.parse("market://details?id=" + item.id));
						
						// FLAG_ACTIVITY_NEW_TASK lets startActivity work when getContext() is not
						// an Activity context.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						
						//register with DataHelper
		                DataHelper.save(DataHelper.Key.TIME_INSTALLED, String.valueOf(Calendar.getInstance().getTimeInMillis()), getContext());
		                // All four saves run before startActivity, so the markers for item.id are
		                // written even if the launch then fails.
		                DataHelper.save(DataHelper.Key.PACK_INSTALLED, item.id, getContext());
		
		                DataHelper.save(DataHelper.Key.TIME_UNINSTALLED, String.valueOf(Calendar.getInstance().getTimeInMillis()), getContext());
		                DataHelper.save(DataHelper.Key.PACK_UNINSTALLED, item.id, getContext());
						
						getContext().startActivity(intent);
					}						
				});
			} else {
				row.setOnClickListener(null);
			}
		}
	}
}
