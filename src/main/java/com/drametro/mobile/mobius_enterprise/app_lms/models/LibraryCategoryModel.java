/*
 * Gson-mapped bean: the no-argument constructor and the @SerializedName keys "id" and "title" let
 * Gson fill the private fields from the server's JSON, and the setters allow building one by hand.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.models;

import com.google.gson.annotations.SerializedName;

/**
 * A category of the public digital library, as listed by the server.
 */
public class LibraryCategoryModel {
    @SerializedName("id")
    private int mId;

    @SerializedName("title")
    private String mTitle;

    public LibraryCategoryModel() {
    }

    public void setId(int id) {
        this.mId = id;
    }

    public int getId() {
        return mId;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }
}
