/*
 * Shows a security's details as a swipeable row of tabs built from the application configurator's
 * tab config, with a toolbar trade button that opens a trade screen for the same security.
 * onCreate subscribes to option select and unselect responses, inflates the tab layout into the
 * inherited container, then builds the tabs through initActionBar and the createAddTab chain. Each
 * tab's fragment is either restored from the saved bundle or newly created. onSaveInstanceState
 * stores added fragments under the same class-name-plus-position key that
 * loadOrInstantiateFragment reads. processState hides the tab strip and locks paging in landscape.
 */
package com.daltatro.etnamobile.android.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.SampleFragmentPagerAdapter;
import com.daltatro.etnamobile.android.SecurityDetailsTabsConfig;
import com.daltatro.etnamobile.android.entities.Leg;
import com.daltatro.etnamobile.android.entities.Trade;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.enums.Side;
import com.daltatro.etnamobile.android.entities.settings.UserSettings;
import com.daltatro.etnamobile.android.fragment.ChartFragment;
import com.daltatro.etnamobile.android.fragment.MarketDepthFragment;
import com.daltatro.etnamobile.android.fragment.NewsListFragment;
import com.daltatro.etnamobile.android.fragment.OptionChainFragment;
import com.daltatro.etnamobile.android.fragment.ResearchWebFragment;
import com.daltatro.etnamobile.android.fragment.Tab;
import com.daltatro.etnamobile.android.fragment.TimeAndSalesFragment;
import com.daltatro.etnamobile.android.fragment.trade.TradeFragment;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.views.pager.CustomViewPager;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

/**
 * Reuses the parent's toolbar, security, fragment container and message handling, and adds the
 * tabbed pager on top of them.
 */
public class SecurityDetailsActivity extends QuoteDetailsActivity {
    /**
     * This screen's own tabs, built by initActionBar on every onCreate. Keys run 0..size-1 in
     * creation order, and several methods rely on that.
     */
    private final SparseArray<Tab> TAB_LISTENERS = new SparseArray<>();
    /**
     * Created in onCreate only after the tab layout is inflated, because its constructor looks up
     * the pager and tab strip inside that layout.
     */
    private ScreenViewHolderPrivate viewHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both option responses go to the inherited handler, alongside whatever the parent already
        // subscribes.
        mRestSendingManager.addSubscriber(mMessageHandler, ResponseType.SELECT_OPTION);
        mRestSendingManager.addSubscriber(mMessageHandler, ResponseType.UNSELECT_OPTION);

        // Must run before ScreenViewHolderPrivate is built; otherwise findViewById finds no pager
        // or tab strip and later calls on them fail.
        View.inflate(this, R.layout.inc_security_details_tabs, (ViewGroup) vh.fragmentContainer);

        viewHolder = new ScreenViewHolderPrivate();

        // savedInstanceState is null on first launch, so every tab fragment is then newly
        // instantiated rather than restored.
        initActionBar(savedInstanceState);
        initTradeButton();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        FragmentManager fm = getSupportFragmentManager();

        for (int i = 0; i < TAB_LISTENERS.size(); i++) {
            Fragment f = TAB_LISTENERS.get(i).getTabFragment();
            if (null != f && f.isAdded()) {
                // Fragments are saved under their class name and tab position, and
                // loadOrInstantiateFragment looks them up the same way, so several research tabs
                // each get their own fragment back.
                fm.putFragment(outState, f.getClass().getName() + i, f);
            }

            // Tabs built here are always given a null footer class, so this footer is null and the
            // check skips it.
            f = TAB_LISTENERS.get(i).getTabFooter();
            if (null != f && f.isAdded()) {
                fm.putFragment(outState, f.getClass().getName() + i, f);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Full sensor allows all four rotations; processState then folds every non-portrait state
        // into one landscape layout.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
    }

    @Override
    protected void processState(State newState) {
        // Any state other than PORTRAIT, including the reverse orientations, is treated as
        // landscape and passed up as LANDSCAPE_BIG.
        boolean isLandscape = newState != State.PORTRAIT;

        super.processState(isLandscape ? State.LANDSCAPE_BIG : State.PORTRAIT);

        viewHolder.sliding_tabs.setVisibility(isLandscape ? View.GONE : View.VISIBLE);

        if (isLandscape) {
            // Landscape shows only the first tab: the pager jumps to position 0 and paging is
            // turned off below, so swiping cannot leave it.
            viewHolder.viewPager.setCurrentItem(0);
        }

        viewHolder.viewPager.setPagingEnabled(!isLandscape);
    }

    public void initTradeButton() {
        toolbar.getMenu().clear();
        // appearance type 0 shows the trade button as an image
        toolbar.inflateMenu(DataManager.getInstance().getApplicationConfigurator().getTradeButtonAppearanceType()
                == 0
                ? R.menu.trade_menu_image : R.menu.trade_menu_text);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.StockInfoTradeButton) {
                    UserSettings userSettings = DataManager.getInstance().getUserSettings();
                    // Without user settings the order defaults to 100 shares; otherwise the stored
                    // stock quantity is used.
                    Integer quantity = userSettings != null ? userSettings.getStocks():100;
                    // The trade always starts as a buy of the currently shown security.
                    Leg leg = new Leg(Side.Buy, quantity, security);
                    launchStockTradeScreen(leg);
                    return true;
                }
                return false;
            }
        });
    }


    private void launchStockTradeScreen(Leg leg) {

        // Opens another instance of the parent activity hosting TradeFragment, with the security
        // and a Trade built from the single leg passed as extras.
        Intent intent = new Intent(this, QuoteDetailsActivity.class)
                .putExtra("fragmentClassData", TradeFragment.class)
                .putExtra("selectedSecurity", security)
                .putExtra("initTrade", new Trade(leg));
        startActivity(intent);
    }

    private void initActionBar(Bundle fragmentStateHolder) {
        // The list is rebuilt from empty, so the keys start at 0.
        TAB_LISTENERS.clear();

        SecurityDetailsTabsConfig securityDetailsTabsConfig = DataManager.getInstance()
                .getApplicationConfigurator().getSecurityDetailsTabsConfig();
        // Tabs appear in config order, and disabled ones leave no gap: with Chart, MarketDepth,
        // News configured and market depth disabled, Chart is at 0 and News at 1.
        for (SecurityDetailsTabsConfig.TabType type: securityDetailsTabsConfig.getRegularTabs()) {
            switch (type) {
                case Chart:
                    createAddTab(fragmentStateHolder, ChartFragment.class,
                            R.id.ChartTabId, R.drawable.transparent_button, R.string.chartMobile);
                    break;
                case MarketDepth:
                    if (DataManager.getInstance().getApplicationConfigurator().isEnableMarketDepth()) {
                        createAddTab(fragmentStateHolder, MarketDepthFragment.class,
                                R.id.MarketDepthTabId, R.drawable.transparent_button, R.string.marketDepthMobile);
                    }
                    break;
                case TimeAndSales:
                    if (DataManager.getInstance().getApplicationConfigurator().isEnableTimeAndSales()) {
                        createAddTab(fragmentStateHolder, TimeAndSalesFragment.class,
                                R.id.TimeAndSalesTabId, R.drawable.transparent_button, R.string.timeAndSalesMobile);
                    }
                    break;
                case Options:
                    createAddTab(fragmentStateHolder, OptionChainFragment.class,
                            R.id.OptionChainTabId, R.drawable.transparent_button, R.string.optionsMobile);
                    break;
                case News:
                    if (DataManager.getInstance().getApplicationConfigurator().isEnableNews()) {
                        createAddTab(fragmentStateHolder, NewsListFragment.class,
                                R.id.NewsTabId, R.drawable.transparent_button, R.string.newsMobile);
                    }
                    break;
                default:
                    break;
            }
        }
        // Every custom tab uses ResearchWebFragment with the same id, so tabs are told apart only
        // by position; they always follow all regular tabs.
        for (SecurityDetailsTabsConfig.WebInfoTab customTab: securityDetailsTabsConfig.getCustomTabs()) {
            createAddTab(fragmentStateHolder, ResearchWebFragment.class, R.id.ResearchTabId,
                    R.drawable.transparent_button, customTab.getName());
        }

        // The adapter receives this same SparseArray, so its pages and titles follow the list just
        // built.
        SampleFragmentPagerAdapter pagerAdapter = new SampleFragmentPagerAdapter(getSupportFragmentManager(),
                this, TAB_LISTENERS);

        viewHolder.viewPager.setAdapter(pagerAdapter);
        viewHolder.viewPager.setCurrentItem(0);

        // Links the tab strip to the pager so tab titles come from the adapter and selecting a tab
        // moves the pager.
        viewHolder.sliding_tabs.setupWithViewPager(viewHolder.viewPager);

        viewHolder.sliding_tabs.setTabMode(TabLayout.MODE_SCROLLABLE);


        int i = viewHolder.viewPager.getCurrentItem();
        if (i != viewHolder.viewPager.getCurrentItem()) {
            viewHolder.viewPager.setCurrentItem(i, true);
        }
    }

    public SecurityDetailsTabsConfig.WebInfoTab getCustomTabFor(Fragment f) {
        for (int i = 0; i < TAB_LISTENERS.size(); i++) {
            // Matches by fragment instance, so only the exact fragment shown in a tab is found.
            if (TAB_LISTENERS.get(i).getTabFragment().equals(f)) {
                // custom tabs are added after all regular tabs
                List<SecurityDetailsTabsConfig.WebInfoTab> customTabs = DataManager.getInstance()
                        .getApplicationConfigurator().getSecurityDetailsTabsConfig().getCustomTabs();
                // The last customTabs.size() positions hold the custom tabs in config order. With
                // 3 tabs, 2 of them custom, a match at i = 2 gives 2 + 2 - 3 = 1, the second
                // custom tab. The result is meaningful only when f belongs to a custom tab.
                return customTabs.get(customTabs.size() + i - TAB_LISTENERS.size());
            }
        }
        // Null when f is not the fragment of any tab on this screen.
        return null;
    }

    private void createAddTab(Bundle fragmentStateHolder, Class<? extends Fragment> classForFragment,
                              int fragmentId, int imageResourceId, int stringId) {
        // Resolves the title from a string resource and builds a tab without a footer.
        createAddTab(fragmentStateHolder, classForFragment,
                null, fragmentId, imageResourceId, getString(stringId));
    }

    private void createAddTab(Bundle fragmentStateHolder, Class<? extends Fragment> classForFragment,
                              int fragmentId, int imageResourceId, String name) {
        // Takes a literal title, as custom tabs do, and builds a tab without a footer.
        createAddTab(fragmentStateHolder, classForFragment, null, fragmentId, imageResourceId, name);
    }

    private void createAddTab(Bundle fragmentStateHolder, Class<? extends Fragment> classForFragment,
                              Class<? extends Fragment> classForFooter, int fragmentId, int imageResourceId, String name) {

        // Both fragments are looked up before the put below, while the list size still equals the
        // new tab's position.
        Fragment fragment = loadOrInstantiateFragment(fragmentStateHolder, classForFragment);
        Fragment footer = loadOrInstantiateFragment(fragmentStateHolder, classForFooter);

        // Using the current size as key keeps keys contiguous from 0, which the position loops and
        // save keys depend on.
        TAB_LISTENERS.put(TAB_LISTENERS.size(), new Tab(fragment, footer
                , fragmentId, imageResourceId, name));
    }

    private Fragment loadOrInstantiateFragment(Bundle fragmentStateHolder, Class<? extends Fragment> classForFragment) {
        FragmentManager fm = getSupportFragmentManager();

        Fragment fragment = null;
        // fm.getFragment is given the saved bundle, so restoration happens only when the activity
        // is recreated with saved state. The list's size is the position of the tab being built.
        if (null != fragmentStateHolder && classForFragment != null) {
            fragment = fm.getFragment(fragmentStateHolder, classForFragment.getName() + TAB_LISTENERS.size());
        }

        // Falls back to a new instance when nothing was saved under this key; a null class, as for
        // footers here, yields null.
        if (null == fragment && classForFragment != null) {
            fragment = Fragment.instantiate(this, classForFragment.getName());
        }
        return fragment;
    }

    public boolean isItemSelected(final Fragment fragment) {
        int currentItem = viewHolder.viewPager.getCurrentItem();
        // Compares classes, not instances, so when any research tab is selected every
        // ResearchWebFragment counts as selected; the key check returns false when the pager has
        // no tab at that position.
        return TAB_LISTENERS.indexOfKey(currentItem) >= 0 && TAB_LISTENERS.get(currentItem).getTabFragment().getClass() == fragment.getClass();
    }

    /**
     * Holds the pager and tab strip found in the inflated tab layout.
     */
    private class ScreenViewHolderPrivate {
        private final CustomViewPager viewPager;
        private final TabLayout sliding_tabs;

        public ScreenViewHolderPrivate() {
            viewPager = findViewById(R.id.pagerContent);
            sliding_tabs = findViewById(R.id.sliding_tabs);
        }
    }
}
