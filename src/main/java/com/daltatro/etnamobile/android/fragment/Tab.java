/*
 * Holds one tab's id, icon resource, title, content fragment and footer fragment, all set once in
 * the constructor and read through getters.
 */
package com.daltatro.etnamobile.android.fragment;

import androidx.fragment.app.Fragment;

public class Tab {

    private int tabId;
    private int tabIconResource;
    private String tabTitle;
    private Fragment tabFragment;
    private Fragment tabFooter;


    /**
     * The content fragment comes first here, although it is declared after the id, icon and title
     * fields.
     */
    public Tab(Fragment fragment, Fragment tabFooter, int tabId, int tabIconResource, String tabTitle) {
        this.tabId = tabId;
        this.tabIconResource = tabIconResource;
        this.tabTitle = tabTitle;
        this.tabFragment = fragment;
        this.tabFooter = tabFooter;
    }

    public boolean isInInitialState() {
        // The content fragment must be a BaseFragment, or this cast throws ClassCastException.
        return ((BaseFragment)this.tabFragment).isInInitialState();
    }

    public int getTabId() {
        return tabId;
    }

    public int getTabIconResource() {
        return tabIconResource;
    }

    public String getTabTitle() {
        return tabTitle;
    }

    public Fragment getTabFragment() {
        return tabFragment;
    }

    public Fragment getTabFooter() {
        return tabFooter;
    }
}
