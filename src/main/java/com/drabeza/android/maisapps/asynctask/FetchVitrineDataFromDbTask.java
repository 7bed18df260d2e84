/*
 * Assembles the vitrine content off the main thread from two sources. Highlights are parsed from
 * JSON saved through DataHelper, and packs, free apps, categories and the top games category are
 * read from AppDatabase. The result and any exception are handed to the fragment in onPostExecute.
 */
package com.drabeza.android.maisapps.asynctask;

import android.os.AsyncTask;

import com.drabeza.android.maisapps.beans.VitrineCategory;
import com.drabeza.android.maisapps.beans.VitrineContent;
import com.drabeza.android.maisapps.beans.VitrineHighlight;
import com.drabeza.android.maisapps.db.AppDatabase;
import com.drabeza.android.maisapps.fragments.VitrineFragment;
import com.drabeza.android.maisapps.helper.DataHelper;
import com.drabeza.android.maisapps.util.Logger;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class FetchVitrineDataFromDbTask extends AsyncTask<Integer, String, VitrineContent> {	
	
	private static final String TAG = "FetchVitrineDataFromDbTask";
	private VitrineFragment fragment;
	private AppDatabase database;
	private Exception exception;
	
	
	public FetchVitrineDataFromDbTask(VitrineFragment fragment) {
		this.fragment = fragment;
		// Created on the constructing thread from the fragment's activity, so the fragment must be
		// attached when the task is created.
		this.database = new AppDatabase(fragment.getActivity());
	}
	

	@Override
    protected VitrineContent doInBackground(Integer... params) {
		try {
			if (!this.isCancelled()) {
				VitrineContent content = new VitrineContent();
				
				//load highlights from vitrine cache
				String highlightsJSON = DataHelper.load(DataHelper.Key.HIGHLIGHTS_DATA, fragment.getActivity());
	        	if (highlightsJSON != null) {
	        		try {
	        			JSONArray itemsJSON = new JSONArray(highlightsJSON);
	        			int count = itemsJSON.length();
		                for (int x = 0; x < count; x++) {
		                	content.highlights.add(new VitrineHighlight(itemsJSON.getJSONObject(x)));	                
	        			}
		            } catch (JSONException e) {
		            	// A parse error here is swallowed so the database part still loads.
		            	// Highlights parsed before the bad entry remain in the list.
		            	Logger.e(TAG, "Erro ao buscar os highlights do arquivo");
		            }
	        	}
	        	
	        	//load the db related entities
	        	content.appsPacks = database.getPacks();
	        	content.freeApps = database.findApplicationsByDayHighlight();
	    		
	    		List<VitrineCategory> categories = database.findCategories(false);
	    		// Each category is filled with two queries, free items with true and paid items
	    		// with false, so the query count grows with the number of categories.
	    		for (VitrineCategory category: categories) { 
	    			category.itemsFree = database.findApplicationsByCategory(category.id, true);
	    			category.itemsPaid = database.findApplicationsByCategory(category.id, false);
	    			content.categories.add(category); 
	    		}
	    		
	    		VitrineCategory gamesCategory = database.findTopGamesCategory();
	    		if (gamesCategory != null) {
	    			gamesCategory.itemsFree = database.findApplicationsByCategory(gamesCategory.id, true);
	    			gamesCategory.itemsPaid = database.findApplicationsByCategory(gamesCategory.id, false);
	    			// The games list gets at most this one category and stays empty when none is
	    			// found.
	    			content.games.add(gamesCategory);
	    		}
				
				return content;
			}
		} catch (Exception e) {
			// Any other failure discards the partly built content, so the fragment gets this
			// exception together with a null result.
			exception = e;
		}		
        return null;
    }

    @Override
    protected void onPostExecute(VitrineContent result) {
    	Logger.d(TAG, "data retrieving finished");
    	fragment.afterFetchVitrineDataFromDbTask(exception, result);
    }
}
