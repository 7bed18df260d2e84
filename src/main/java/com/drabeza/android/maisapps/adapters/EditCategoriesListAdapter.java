/*
 * Lists CategoriesItems by name, and each row has one button that removes that category. The
 * action string picks the button's icon: an add icon for "add" and a close icon for anything else.
 * In either case a click tells the fragment through UpdateList, then removes the item from the
 * list and refreshes. The list is the same reference the caller passed in, so the caller sees the
 * removal.
 */
package com.drabeza.android.maisapps.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabeza.android.maisapps.IdeiasApp;
import com.drabeza.android.maisapps.R;
import com.drabeza.android.maisapps.beans.CategoriesItems;

import java.util.ArrayList;

public class EditCategoriesListAdapter extends BaseAdapter {
	
	private static final String EDIT_CATEGORY_ADD = "add";
	
	private Activity activity;
	private ArrayList<CategoriesItems> groupsApps;
    private String action;
    private UpdateList updateListListener;
    
	public EditCategoriesListAdapter(ArrayList<CategoriesItems> groupsApps, Activity activity, String action, Fragment fragment) {
		this.groupsApps = groupsApps;
		this.activity = activity;
		this.action = action;
		
		// The cast happens here, so a fragment that does not implement UpdateList fails at
		// construction with a ClassCastException.
		updateListListener = (UpdateList)fragment;
	}
	
	/**
	 * getCount calls size() on the list, so callers can use this check before the list is bound.
	 */
	public boolean checkListNull() {
		return groupsApps == null;
	}

	@Override
	public int getCount() {
		return groupsApps.size();
	}

	@Override
	public Object getItem(int position) {						
		// Returns the category name rather than the CategoriesItems object; getItemId uses the
		// hash of the item's id.
		return groupsApps.get(position).name;
	}

	@Override
	public long getItemId(int position) {
		return groupsApps.get(position).id.hashCode();
	}

	public String getChildPackageName() {
		return null;
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		View row = convertView;
		EditCategoriesHolder holder;
		
		if (row == null) {
			LayoutInflater lInflater = LayoutInflater.from(activity);
			row = lInflater.inflate(R.layout.edit_categories_item_list_fragment, null); 
			holder = new EditCategoriesHolder(row);
			
			row.setTag(holder);
		} else {
			holder = (EditCategoriesHolder) row.getTag();
		}
		
		holder.populateFrom(groupsApps, position, action);
		
		return row;
	}
	
	 private class EditCategoriesHolder {
		
		private TextView category;
		public ImageView editButton;
		
		private Typeface font;
		
		public EditCategoriesHolder(View row) {
			category = (TextView) row.findViewById(R.id.edit_categories_category_name);
			editButton = (ImageView) row.findViewById(R.id.edit_categories_edit_button);
			
			// The light font is fetched once per holder and applied on every bind.
			IdeiasApp app = IdeiasApp.getInstance(activity);
			font = app.getFontLight();
		}
		
		public void populateFrom(final ArrayList<CategoriesItems> groupsApps, final int position, String action) {
			category.setText(groupsApps.get(position).name);
			category.setTypeface(font);
			
			if(action.equals(EDIT_CATEGORY_ADD)) {
				editButton.setBackgroundResource(R.drawable.ic_add);
				
				editButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The listener is told first, while groupsApps.get(position) still returns
						// the tapped item. position is the value captured at bind time, and
						// notifyDataSetChanged rebinds the rows so later clicks use the shifted
						// positions.
						updateListListener.remove(groupsApps.get(position));	
						
						groupsApps.remove(position);
						notifyDataSetChanged();
					}
					
				});
			}
			else {
				editButton.setBackgroundResource(R.drawable.ic_close);
				
				editButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						updateListListener.remove(groupsApps.get(position));	
						
						groupsApps.remove(position);
						notifyDataSetChanged();
					}
				});
			}
		}
	}
	 
	public interface UpdateList {
		public void remove(CategoriesItems item); 
	}


}
