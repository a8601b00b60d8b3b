/*
 * Builds the main tabbed screen. onCreate fills the static TAB_LISTENERS with one Tab per screen,
 * adding strategies and price alerts only when the configurator enables them, then hands it to a
 * ViewPager adapter and links the TabLayout to the pager. initTab rebuilds the toolbar from the
 * current tab's fragment, both on a page change and when that fragment reaches its
 * activity-created state. Tab fragments are saved by class name in onSaveInstanceState and picked
 * up again by addTab on recreation. Intents carrying a security or a fragment class open a details
 * activity over the tabs.
 */
package com.daltatro.etnamobile.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.SampleFragmentPagerAdapter;
import com.daltatro.etnamobile.android.activity.Base.BaseToolbarActivity;
import com.daltatro.etnamobile.android.fragment.BaseFragment;
import com.daltatro.etnamobile.android.fragment.Tab;
import com.daltatro.etnamobile.android.fragment.account.AccountFragment;
import com.daltatro.etnamobile.android.fragment.account.FeedbackFragment;
import com.daltatro.etnamobile.android.fragment.alert.PriceAlertsFragment;
import com.daltatro.etnamobile.android.fragment.orders.OrdersFragment;
import com.daltatro.etnamobile.android.fragment.strategy.StrategiesFragment;
import com.daltatro.etnamobile.android.fragment.watchlist.QuotesFragmentEx;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.google.android.material.tabs.TabLayout;

import java.util.Collections;

/**
 * The main screen: a tab per screen the app shows as a tab. The shown tab's fragment fills the toolbar.
 */
public class TabsSwipeActivity extends BaseToolbarActivity {

    /** Keys run 0..n-1 in creation order; rebuilt on every onCreate. */
    private static final SparseArray<Tab> TAB_LISTENERS = new SparseArray<>();

    private ViewPager viewPager;

    public TabsSwipeActivity() {
        super(R.layout.tabs_swipe_layout, Collections.emptyList());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewPager = (ViewPager) findViewById(R.id.pagerContent);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);

        // The map is static and shared, so it is emptied before filling. Otherwise a recreated
        // activity would append after the old tabs and keep pointing at fragments of the old
        // instance.
        TAB_LISTENERS.clear();
        // One line a tab, in the order they show.
        addTab(savedInstanceState, QuotesFragmentEx.class, R.id.WatchlistTabId, R.string.watchlistMobile);
        addTab(savedInstanceState, AccountFragment.class, R.id.AccountTabId, R.string.accountMobile);
        addTab(savedInstanceState, OrdersFragment.class, R.id.OrdersTabId, R.string.ordersMobile);
        if (DataManager.getInstance().getApplicationConfigurator().isEnableStrategies()) {
            addTab(savedInstanceState, StrategiesFragment.class, R.id.StrategiesTabId, R.string.strategiesMobile);
        }
        if (DataManager.getInstance().getApplicationConfigurator().isEnablePriceAlerts()) {
            addTab(savedInstanceState, PriceAlertsFragment.class, R.id.AlertsTabId, R.string.alertsMobile);
        }

        // A limit equal to the tab count keeps every tab's fragment alive, so switching tabs never
        // destroys and rebuilds one. Five tabs, for example, give a limit of five.
        viewPager.setOffscreenPageLimit(TAB_LISTENERS.size());
        viewPager.setAdapter(new SampleFragmentPagerAdapter(getSupportFragmentManager(), this, TAB_LISTENERS));
        tabLayout.setupWithViewPager(viewPager);
        // Up to four tabs share the width; five, with both optional tabs on, make the strip
        // scrollable.
        tabLayout.setTabMode(TAB_LISTENERS.size() <= 4 ? TabLayout.MODE_FIXED : TabLayout.MODE_SCROLLABLE);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                initTab(position);
            }
        });
        // The tab fragments are attached at the pager's first layout: the shown one fills the toolbar then.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentActivityCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
                // Every tab's fragment gets attached because of the offscreen limit, but only the
                // current page's fragment fills the toolbar. The false flag limits the callback to
                // fragments of the activity's own manager, not their child fragments.
                if (isItemSelected(f)) {
                    initTab(viewPager.getCurrentItem());
                }
            }
        }, false);
        // On recreation the launching intent is the one already handled, so the details screen
        // opens only on a fresh start. Later intents arrive through onNewIntent.
        if (savedInstanceState == null) {
            openSentScreen(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        openSentScreen(intent);
    }

    /**
     * A screen sent here with a security ("selectedSecurity") opens its details over the tabs; one sent
     * with a fragment ("fragmentClassData", e.g. position details) opens it under the quote.
     */
    private void openSentScreen(Intent intent) {
        // A security is checked first, so an intent holding both extras opens only the security
        // details. All extras are copied on to the opened activity.
        if (intent.hasExtra("selectedSecurity")) {
            startActivity(new Intent(this, SecurityDetailsActivity.class).putExtras(intent));
        } else if (intent.hasExtra("fragmentClassData")) {
            startActivity(new Intent(this, QuoteDetailsActivity.class).putExtras(intent));
        }
    }

    /**
     * Positions are handed out in call order, using the current size as the key: the first call
     * gets 0, the second 1. On recreation the fragment saved under the class name is reused so its
     * state survives; otherwise a new one is instantiated.
     */
    private void addTab(Bundle savedInstanceState, Class<? extends Fragment> fragmentClass, int tabId, int titleRes) {
        Fragment fragment = null;
        if (savedInstanceState != null) {
            fragment = getSupportFragmentManager().getFragment(savedInstanceState, fragmentClass.getName());
        }
        if (fragment == null) {
            fragment = Fragment.instantiate(this, fragmentClass.getName());
        }
        TAB_LISTENERS.put(TAB_LISTENERS.size(), new Tab(fragment, null, tabId, 0, getString(titleRes)));
    }

    private void initTab(int position) {
        // Ignores a page change that arrives while finishing, or for a position with no tab.
        if (isFinishing() || TAB_LISTENERS.indexOfKey(position) < 0) {
            return;
        }
        // Clearing the menu and its listener first keeps the previous tab's items and handler from
        // lingering on the new tab.
        toolbar.getMenu().clear();
        toolbar.setOnMenuItemClickListener(null);
        // The tab's own name, unless its fragment sets a caption.
        setTitle(TAB_LISTENERS.get(position).getTabTitle());
        Fragment fragment = TAB_LISTENERS.get(position).getTabFragment();
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).initMenu(toolbar);
        }
        // Every tab's toolbar gets the Feedback item, in the overflow.
        toolbar.getMenu().add(Menu.NONE, R.id.feedbackBtn, Menu.CATEGORY_SECONDARY, R.string.feedbackTitleMobile)
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        startActivity(new Intent(TabsSwipeActivity.this, DetailsActivity.class).putExtra("fragmentClassData", FeedbackFragment.class));
                        return true;
                    }
                });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        FragmentManager fm = getSupportFragmentManager();
        for (int i = 0; i < TAB_LISTENERS.size(); i++) {
            Fragment f = TAB_LISTENERS.get(i).getTabFragment();
            // putFragment needs a fragment held by this manager, so unattached ones are skipped.
            // The key is the class name addTab looks up, which matches as long as the tab's
            // fragment is exactly that class.
            if (f != null && f.isAdded()) {
                fm.putFragment(outState, f.getClass().getName(), f);
            }
        }
    }

    @Override
    public boolean isItemSelected(Fragment fragment) {
        int current = viewPager.getCurrentItem();
        // The key is checked first, so a current item with no tab gives false rather than a null
        // lookup.
        return TAB_LISTENERS.indexOfKey(current) >= 0 && TAB_LISTENERS.get(current).getTabFragment() == fragment;
    }

    /**
     * Settings (request code 2) answer RESULT_OK when the theme or the quote flash mode changed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // recreate goes through onCreate again, rebuilding the tabs and toolbar under the new
        // settings.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            recreate();
        }
    }

    /**
     * Ends the session on this device and shows the login screen.
     */
    public void onSignOut() {
        DataManager.getInstance().signOut();
        // Clearing the task leaves the login screen as the only activity, so Back cannot return to
        // the signed-out tabs.
        startActivity(new Intent(this, LoginActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }
}
