/*
 * Serves one page per Tab from a SparseArray keyed by position. Each page's fragment and title
 * come from its Tab.
 */
package com.daltatro.etnamobile.android;

import android.content.Context;
import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.daltatro.etnamobile.android.fragment.Tab;

/**
 * Pages of a tabbed screen: one page per Tab, keyed 0..n-1, titled by the tab title.
 */
public class SampleFragmentPagerAdapter extends FragmentPagerAdapter {

    private final SparseArray<Tab> tabs;

    public SampleFragmentPagerAdapter(FragmentManager fm, Context context, SparseArray<Tab> tabs) {
        // With this behaviour only the visible page is resumed; the other pages stop at STARTED.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.tabs = tabs;
    }

    @Override
    public Fragment getItem(int position) {
        // SparseArray.get returns null for a missing key, so the array must hold every key from 0
        // to getCount()-1.
        return tabs.get(position).getTabFragment();
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).getTabTitle();
    }
}
