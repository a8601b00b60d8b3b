/*
 * Hosts a two-tab pager for editing the quote screen, one tab for its symbols and one for its
 * columns. On creation it fills TAB_LISTENERS with Tab entries whose fragments are restored from
 * the saved bundle by class name or newly instantiated, then gives that array to a pager adapter
 * wired to the tab layout. The same array is walked to save fragment state, to build the toolbar
 * menu for the shown tab and to tell the fragments the screen is being left. finish() and
 * onBackPressed() share a flag so back does not repeat a notice finish() already sent.
 */
package com.daltatro.etnamobile.android.activity;

import android.os.Bundle;
import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.SampleFragmentPagerAdapter;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.fragment.BaseFragment;
import com.daltatro.etnamobile.android.fragment.Tab;
import com.daltatro.etnamobile.android.fragment.watchlist.QuoteColumnEditorFragment;
import com.daltatro.etnamobile.android.fragment.watchlist.WatchListEditorFragment;
import com.daltatro.etnamobile.android.utils.Constant;
import com.daltatro.etnamobile.android.utils.FlurryEvent;
import com.daltatro.etnamobile.android.views.pager.CustomViewPager;
import com.google.android.material.tabs.TabLayout;

import java.util.Arrays;

/**
 * Editor screen with tabs for the quote screen's symbols and columns.
 *
 */
public class QuoteScreenEditorActivity extends HomeUpToolbarActivity {


    /**
     * Each screen's own tabs; keys run 0..n-1 in insertion order, and both loops and
     * get(position) rely on that.
     */
    private final SparseArray<Tab> TAB_LISTENERS = new SparseArray<Tab>();

    private ScreenViewHolder viewHolder;
    /** Set once finish() has told the tab fragments about the exit. */
    private boolean fragmentsNotified;

    /**
     * Looks up the pager and tab layout through the activity's findViewById when constructed, so
     * it must be built after the content view exists.
     */
    private class ScreenViewHolder {

        private CustomViewPager viewPager;
        private TabLayout sliding_tabs;

        public ScreenViewHolder() {
            viewPager = (CustomViewPager) findViewById(R.id.pagerContent);
            sliding_tabs = (TabLayout) findViewById(R.id.sliding_tabs);
        }
    }

    public QuoteScreenEditorActivity() {
        super(R.layout.quote_screen_editor_swipe_layout, Arrays.asList(ResponseType.SOCKET_OPENED, ResponseType.SOCKET_CLOSED));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must precede initActionBar, which reads the pager and tab layout from this holder.
        viewHolder = new ScreenViewHolder();

        initActionBar(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        FragmentManager fm = getSupportFragmentManager();
        // Each fragment is stored under its class name, the same key loadOrInstantiateFragment
        // reads back, so a fragment class must appear only once among the tabs or one entry
        // overwrites the other.
        for (int i = 0; i < TAB_LISTENERS.size(); i++) {
            Fragment f = TAB_LISTENERS.get(i).getTabFragment();
            // FragmentManager.putFragment throws IllegalStateException for a fragment not in the
            // manager, hence the isAdded check; null footers are skipped.
            if (f != null && f.isAdded()) {
                fm.putFragment(outState, f.getClass().getName(), f);
            }

            f = TAB_LISTENERS.get(i).getTabFooter();
            if (f != null && f.isAdded()) {
                fm.putFragment(outState, f.getClass().getName(), f);
            }

        }
    }

    /**
     * Sets the tabs for the actionbar.
     */
    private void initActionBar(Bundle savedInstanceState) {

        // Cleared first, so the tabs are always numbered from 0.
        TAB_LISTENERS.clear();
        /** Create an Tab to show in the Pager */
        createAddTab(savedInstanceState, WatchListEditorFragment.class, R.id.WatchListEditorTab, R.drawable.transparent_button, R.string.symbolsMobile);
        // Second tab, key 1; neither tab has a footer, so each Tab gets a null footer fragment.
        createAddTab(savedInstanceState, QuoteColumnEditorFragment.class, R.id.QuoteColumnsEditorTab, R.drawable.transparent_button, R.string.columnsMobile);

        SampleFragmentPagerAdapter pagerAdapter = new SampleFragmentPagerAdapter(getSupportFragmentManager(), this, TAB_LISTENERS);
        viewHolder.viewPager.setAdapter(pagerAdapter);
        viewHolder.viewPager.setCurrentItem(0);
        viewHolder.sliding_tabs.setupWithViewPager(viewHolder.viewPager);

        // A count of 3 or fewer, or a tablet, gives fixed tabs; with two tabs here the mode is
        // always fixed, while four on a phone would scroll.
        viewHolder.sliding_tabs.setTabMode(viewHolder.viewPager.getAdapter().getCount() <= 3 || Constant.IS_TABLET ? TabLayout.MODE_FIXED : TabLayout.MODE_SCROLLABLE);

        // The pager was just set to item 0, so this path sets up the first tab's menu through
        // initTab(0).
        int position = viewHolder.viewPager.getCurrentItem();
        if (position != viewHolder.viewPager.getCurrentItem()) {
            viewHolder.viewPager.setCurrentItem(position, true);
        } else {
            initTab(position);
        }
    }

    /**
     * Clears the toolbar menu before the tab fragment adds its own items, so items from another
     * tab do not remain; a position with no tab makes get return null and fails here.
     */
    private void initTab(int position) {
        FlurryEvent.logScreenShowed(TAB_LISTENERS.get(position).getTabTitle().toUpperCase());
        toolbar.getMenu().clear();
        Fragment fragment = TAB_LISTENERS.get(position).getTabFragment();
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).initMenu(toolbar);
        }
    }

    /**
     * Load a Fragment from saved state otherwise create a new Fragment.
     */
    private Fragment loadOrInstantiateFragment(Bundle savedInstanceState, Class fragmentClass) {
        // Returns null when fragmentClass is null, which is how a tab without footer ends up with
        // a null footer fragment; otherwise a fresh instance is made by reflection from the class
        // name.
        Fragment f = null;
        FragmentManager fm = getSupportFragmentManager();
        if (savedInstanceState != null && fragmentClass != null) {
            f = fm.getFragment(savedInstanceState, fragmentClass.getName());
        }
        if (f == null && fragmentClass != null) {
            f = Fragment.instantiate(this, fragmentClass.getName());
        }
        return f;
    }

    /**
     * Creates a tab without footer and adds it to the tab list.
     */
    private void createAddTab(Bundle savedInstanceState, Class fragmentClass, int id, int icon, int title) {
        createAddTab(savedInstanceState, fragmentClass, null, id, icon, title);
    }

    /**
     * The title resource is resolved to text here; initTab later upper-cases it for logging.
     */
    private void createAddTab(Bundle savedInstanceState, Class fragmentClass, Class footerClass, int id, int icon, int title) {
        Fragment f = loadOrInstantiateFragment(savedInstanceState, fragmentClass);
        Fragment footerFragment = loadOrInstantiateFragment(savedInstanceState, footerClass);

        TAB_LISTENERS.put(TAB_LISTENERS.size(), new Tab(f, footerFragment, id, icon, getString(title)));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Fragments are told about back after the activity has handled it, unless that went
        // through finish(), which has told them already.
        if (!fragmentsNotified) {
            notifyFragments();
        }
    }

    /**
     * Compares classes, not instances: with the pager on item 1, any QuoteColumnEditorFragment
     * instance gives true; indexOfKey guards pages that have no tab.
     */
    public boolean isItemSelected(Fragment fragment) {
        int currentItem = viewHolder.viewPager.getCurrentItem();
        return TAB_LISTENERS.indexOfKey(currentItem) >= 0 && TAB_LISTENERS.get(currentItem).getTabFragment().getClass() == fragment.getClass();
    }

    /**
     * Only the content fragments that are BaseFragments are told; footer fragments are not.
     */
    private void notifyFragments() {
        for (int i = 0; i < TAB_LISTENERS.size(); i++) {
            Fragment fragment = TAB_LISTENERS.get(i).getTabFragment();

            if (fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).onBackPressed();
            }
        }
    }

    @Override
    public void finish() {
        // Notifies before the activity finishes, then sets the flag that keeps onBackPressed from
        // notifying again.
        notifyFragments();
        fragmentsNotified = true;
        super.finish();
    }

    @Override
    protected void onMessageOk(Response messageInfo) {
    }

    @Override
    protected boolean onMessageError(Response messageInfo) {
        return super.onMessageError(messageInfo);
    }
}
