/*
 * Models a promotional banner with an id and an image URL read from JSON. It also has a bitmap
 * field that neither constructor sets, so it stays null until a caller assigns it. Equality and
 * hashing use the id alone.
 */
package com.drabeza.android.maisapps.beans;

import android.graphics.Bitmap;

import org.json.JSONException;
import org.json.JSONObject;

public class VitrineHighlight {
	
	public Bitmap bitmap;
	public String id;
	public String bannerImageUrl;
	
	public VitrineHighlight() {
	}
	
	public VitrineHighlight(final JSONObject json) throws JSONException {
		this();
		this.id = json.getString("id");
		this.bannerImageUrl = json.getString("bannerImageUrl");
	}
	
	@Override
	public String toString() {
		return this.id;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The hash is 31 plus the id's hash, or 31 when the id is null.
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
		final VitrineHighlight other = (VitrineHighlight) obj;
		if (this.id == null) {
			if (other.id != null) {
				return false;
			}
		} else if (!this.id.equals(other.id)) {
			return false;
		}
		return true;
	}
}
