package com.drabeza.android.maisapps.beans;

import java.io.Serializable;

/**
 * A category chosen for the home screen. It is written to the "categoriesList" file and passed
 * between the edit fragments, and its toString (the id) goes into the store request's categories
 * parameter.
 */
public class CategoriesItems implements Serializable, Comparable<CategoriesItems> {

    private static final long serialVersionUID = 1L;

    public String id;
    public String name;

    public CategoriesItems(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Orders by name, as the home rows are ordered.
     */
    @Override
    public int compareTo(CategoriesItems another) {
        return name.compareTo(another.name);
    }

    @Override
    public String toString() {
        return id;
    }
}
