/*
 * Holds a parsed store page as five lists: highlight banners, the day's free apps, recommendation
 * packs, categories and game categories. The no-argument constructor creates them empty, and the
 * JSON constructor calls it first and then fills them in a fixed order. The highlights,
 * groupAppsFree, groupRecomendation and groupsApps arrays are required, because getJSONArray
 * throws if any is missing. groupsGames is optional. Some incoming objects are changed in place
 * before they are parsed.
 */
package com.drabeza.android.maisapps.beans;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VitrineContent {

	public List<VitrineHighlight> highlights;
	public List<VitrineItem> freeApps;
	public List<VitrineAppsPack> appsPacks;
	public List<VitrineCategory> categories;
	public List<VitrineCategory> games;
	
	public VitrineContent() {
		this.highlights = new ArrayList<VitrineHighlight>();
		this.freeApps = new ArrayList<VitrineItem>();
		this.appsPacks = new ArrayList<VitrineAppsPack>();
		this.categories = new ArrayList<VitrineCategory>();
		this.games = new ArrayList<VitrineCategory>();
	}
	
	public VitrineContent(final JSONObject json) throws JSONException {
		// Running this first ensures every list exists even if parsing throws part way through.
		this();
		JSONArray array = json.getJSONArray("highlights");
		final int total= array.length(); 
		for(int k=0; k<total; k++)
			this.highlights.add(new VitrineHighlight(array.getJSONObject(k)));
		
		array = json.getJSONArray("groupAppsFree");
		final int appsFreeTotal = array.length();
		for(int k=0; k<appsFreeTotal; k++) {
			final JSONObject appFree = array.getJSONObject(k);
			// Writing the flag into the caller's JSON object makes the item constructor set
			// dayHighlight to true.
			appFree.put("dayHighlight", true);
			this.freeApps.add(new VitrineItem(appFree, VitrineCategory.DAYHIGHLIGHT));
		}

		array = json.getJSONArray("groupRecomendation");
		final int appsPacksTotal = array.length();
		for(int k=0; k<appsPacksTotal; k++) {
			this.appsPacks.add(new VitrineAppsPack(array.getJSONObject(k)));
		}
		
		array = json.getJSONArray("groupsApps");
		final int categoriesTotal = array.length();
		for(int k=0; k<categoriesTotal; k++) {
			this.categories.add(new VitrineCategory(array.getJSONObject(k)));
		}
		
		// A missing or null key leaves games empty instead of throwing.
		if (json.has("groupsGames") && !json.isNull("groupsGames")) {
			array = json.getJSONArray("groupsGames");
			final int gamesTotal = array.length();
			for(int k=0; k<gamesTotal; k++) {
				final JSONObject obj = array.getJSONObject(k);
				// The flag is injected so the category constructor marks the group as a game,
				// whether or not the server sent one.
				obj.put("game", true);
				this.games.add(new VitrineCategory(obj));
			}
		}  
	}
}
