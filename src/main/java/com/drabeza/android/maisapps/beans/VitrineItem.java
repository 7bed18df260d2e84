/*
 * Models one store app entry, built from a database row or from JSON, with or without an owning
 * category. A price string other than the free marker is parsed to a Double and marks the item
 * paid; otherwise free stays true and price stays null. The two JSON constructors differ in where
 * the category comes from and in whether rating is read. Equality and hashing use the id alone.
 */
package com.drabeza.android.maisapps.beans;

import android.database.Cursor;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class VitrineItem {

	public String id;
	public String name;
	public String developer;
	public String iconUrl;
	/**
	 * free stays true and price null until a price is parsed. The cursor constructor sets both
	 * from columns instead.
	 */
	public boolean free = true;
	public Double price;
	public String rating;
	public String category;
	public int index;
	public boolean dayHighlight = false;
	public VitrineCategory vitrineCategory;

	public VitrineItem() {
	}
	
	/**
	 * Only these seven columns are read, so rating, index, dayHighlight and vitrineCategory keep
	 * their defaults.
	 */
	public VitrineItem(Cursor cursor) {
		this.id = cursor.getString(cursor.getColumnIndex(COLUMN_ID));
		this.name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
		this.developer = cursor.getString(cursor.getColumnIndex(COLUMN_DEVELOPER));
		this.iconUrl = cursor.getString(cursor.getColumnIndex(COLUMN_ICON_URL));
		// Any positive stored integer means free.
		this.free = cursor.getInt(cursor.getColumnIndex(COLUMN_FREE)) > 0;
		// The price is set from the column whatever the free flag says.
		this.price = cursor.getDouble(cursor.getColumnIndex(COLUMN_PRICE));
		this.category = cursor.getString(cursor.getColumnIndex(COLUMN_CATEGORY));
	}
	
	public VitrineItem(final JSONObject json) throws JSONException {
		this.id = json.getString("id");
		// Names arrive HTML-escaped, so for example "&amp;" becomes "&".
		this.name = StringEscapeUtils.unescapeHtml(json.getString("name"));
		this.developer = json.getString("developer");
		this.iconUrl = json.getString("iconUrl");
		this.category = json.getString("category");
		// rating and category are required here, and getString throws JSONException if either is
		// missing.
		this.rating = json.getString("rating");
		if(json.has("price") && !json.isNull("price")
			&& !"Gratuito".equals(json.getString("price"))) {
			// A comma decimal separator is turned into a dot: "2,99" becomes "2.99" and then 2.99.
			// Text that is not a number throws NumberFormatException, not JSONException.
			this.price = Double.parseDouble(json.getString("price").replaceAll(",", "."));
			this.free = false;
		}
		// A missing or null key keeps false. VitrineContent injects true for the day's free apps.
		if (json.has("dayHighlight") && !json.isNull("dayHighlight")) {
			this.dayHighlight = json.getBoolean("dayHighlight");
		}
	}

	/**
	 * The category comes from the given category's id instead of the JSON, so vitrineCategory must
	 * be non-null with its id set. rating is not read and stays null.
	 */
	public VitrineItem(final JSONObject json, final VitrineCategory vitrineCategory) throws JSONException {
		this.vitrineCategory = vitrineCategory;
		this.category = vitrineCategory.id;
		this.id = json.getString("id");
		this.name = StringEscapeUtils.unescapeHtml(json.getString("name"));
		this.developer = json.getString("developer");
		this.iconUrl = json.getString("iconUrl");
		
		// As in the other constructor, the literal "Gratuito" means free; any other non-null price
		// is parsed and marks the item as paid.
		if(json.has("price") && !json.isNull("price")
			&& !"Gratuito".equals(json.getString("price"))) {
			this.price = Double.parseDouble(json.getString("price").replaceAll(",", "."));
			
			this.free = false;
		}
		
		if (json.has("dayHighlight") && !json.isNull("dayHighlight")) {
			this.dayHighlight = json.getBoolean("dayHighlight");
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
		// The hash is 31 plus the id's hash, or 31 when the id is null, which matches equals.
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
		final VitrineItem other = (VitrineItem) obj;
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
	 * These are the table and column names used by the cursor constructor, which reads only some
	 * of them.
	 */
	public static final String TABLE_NAME = "app_item";

	public static final String COLUMN_ID = "id";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_DEVELOPER = "developer";
	public static final String COLUMN_ICON_URL = "icon_url";
	public static final String COLUMN_FREE = "free";
	public static final String COLUMN_PRICE = "price";
	public static final String COLUMN_CATEGORY = "category";
	public static final String COLUMN_DAY_HIGHLIGHT = "day_highlight";
	public static final String COLUMN_INDEX = "idx";
}
