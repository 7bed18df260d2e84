/*
 * Models a recommended pack of store items with a banner image, built either from a database row
 * or from a JSON object. The cursor path reads the id, the banner URL and the raw apps column into
 * appsIds, and leaves apps empty. The JSON path fills apps with items tied to the shared APPSPACK
 * category and leaves appsIds null. Equality and hashing use the id alone, and two null ids count
 * as equal.
 */
package com.drabeza.android.maisapps.beans;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VitrineAppsPack {
	
	public String id;
	public String bannerImageUrl;
	public List<VitrineItem> apps = new ArrayList<VitrineItem>();
	public String appsIds;
	
	public VitrineAppsPack(Cursor cursor) {
		this.id = cursor.getString(cursor.getColumnIndex(COLUMN_ID));
		this.bannerImageUrl = cursor.getString(cursor.getColumnIndex(COLUMN_BANNER_URL));
		// The column is kept as one string; it is not split into items here.
		this.appsIds = cursor.getString(cursor.getColumnIndex(COLUMN_APPS));
	}
	
	public VitrineAppsPack(final JSONObject json) throws JSONException {
		this.id = json.getString("id");
		this.bannerImageUrl = json.getString("bannerImageUrl");
		final JSONArray appsJson = json.getJSONArray("apps");
		final int appsTotal = appsJson.length();
		for(int k=0; k<appsTotal; k++) {
			// Using the two-argument item constructor makes each item's category the APPSPACK id
			// rather than a value from the JSON.
			apps.add(new VitrineItem(appsJson.getJSONObject(k), VitrineCategory.APPSPACK));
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
		// The hash is 31 times 1 plus the id's hash, or just 31 when the id is null.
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
		final VitrineAppsPack other = (VitrineAppsPack) obj;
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
	public static final String TABLE_NAME = "app_pack";
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_BANNER_URL = "banner_url";
	public static final String COLUMN_APPS = "apps"; 
}
