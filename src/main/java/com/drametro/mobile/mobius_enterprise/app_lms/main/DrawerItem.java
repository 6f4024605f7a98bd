/*
 * Holds two values set once by the constructor and read back through getters; there are no
 * setters, so an item never changes after it is created.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.main;

/**
 * An item of the navigation drawer: its title and the drawer tag of the screen it opens
 */
public class DrawerItem {

    private String mTitle;
    private int mTag;

    public DrawerItem(String title, int tag) {
        mTitle = title;
        mTag = tag;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getTag() {
        return mTag;
    }
}
