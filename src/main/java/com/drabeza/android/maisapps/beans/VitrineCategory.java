/*
 * Models a store category with an id, a name, a game flag and separate free and paid item lists.
 * It can be built from a database row, from an id and name, or from JSON. When built from JSON,
 * each listed item gets this category as its owner, so every item points back to the category
 * being constructed. Two shared instances serve as fixed categories for the day's free apps and
 * for pack items. Equality and hashing use the id alone.
 */
package com.drabeza.android.maisapps.beans;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VitrineCategory {
	
	/**
	 * VitrineContent and VitrineAppsPack pass these shared instances when building items that do
	 * not come from a JSON category.
	 */
	public static final VitrineCategory DAYHIGHLIGHT = new VitrineCategory("_DAYHIGHLIGHT", "Apps gr\ufffdtis do dia");
	public static final VitrineCategory APPSPACK = new VitrineCategory("_APPSPACK", "_APPSPACK");
	
	public String id;
	public String name;
	/**
	 * This is a boxed Boolean that stays false unless a non-null JSON "game" value or a positive
	 * database column sets it.
	 */
	public Boolean game = false;
	public List<VitrineItem> itemsFree = new ArrayList<VitrineItem>();
	public List<VitrineItem> itemsPaid = new ArrayList<VitrineItem>();
	
	/**
	 * The cursor constructor leaves both item lists empty.
	 */
	public VitrineCategory(Cursor cursor) {
		this.id = cursor.getString(cursor.getColumnIndex(COLUMN_ID));
		this.name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
		// Any positive stored integer means true; 0 or a negative value means false.
		this.game = cursor.getInt(cursor.getColumnIndex(COLUMN_GAME)) > 0;
	}
	
	public VitrineCategory(String id, String name) {
		this.id = id;
		this.name = name;
	}
	
	public VitrineCategory(final JSONObject json) throws JSONException {
		this.id = json.getString("id");
		this.name = json.getString("name");
		// A missing or null key keeps the default false. VitrineContent injects true for game
		// groups before parsing.
		if (json.has("game") && !json.isNull("game")) {
			this.game = json.getBoolean("game");
		}
		
		// Both item arrays are optional, and a missing key leaves that list empty. A key that is
		// present but not an array throws JSONException.
		if (json.has("itemsFree")) {
			final JSONArray itemsFreeJson = json.getJSONArray("itemsFree");
			final int itemsFreeTotal = itemsFreeJson.length();
			for(int k=0; k<itemsFreeTotal; k++) {
				// this is passed while still under construction. VitrineItem reads only its id,
				// which was already set above, so the id must stay assigned before these loops.
				this.itemsFree.add(new VitrineItem(itemsFreeJson.getJSONObject(k), this));
			}
		}
			
		if (json.has("itemsPaid")) {
			final JSONArray itemsPaidJson = json.getJSONArray("itemsPaid");
			final int itemsPaidTotal = itemsPaidJson.length();
			for(int k=0; k<itemsPaidTotal; k++) {
				this.itemsPaid.add(new VitrineItem(itemsPaidJson.getJSONObject(k), this));
			}
		}
	}
	
	
	
	@Override
	public String toString() {
		return this.id;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.id == null) ? 0 : this.id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final VitrineCategory other = (VitrineCategory) obj;
		if (this.id == null) {
			if (other.id != null) {
				return false;
			}
		} else if (!this.id.equals(other.id)) {
			return false;
		}
		return true;
	}

	
	/**
	 * These are the table and column names the cursor constructor reads by name.
	 */
	public static final String TABLE_NAME = "app_category";

	public static final String COLUMN_ID = "id";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_GAME = "game";
}
