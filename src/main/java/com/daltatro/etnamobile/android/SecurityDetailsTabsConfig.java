package com.daltatro.etnamobile.android;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The tabs of the security details screen, from the application settings: the built-in tabs in their
 * order, then web pages given by name and link.
 */
public class SecurityDetailsTabsConfig implements Serializable {

    /**
     * The constant names are the strings the settings use in "RegularTabs".
     */
    public enum TabType {
        Chart,
        MarketDepth,
        TimeAndSales,
        Options,
        News
    }

    /**
     * The fields are named like the settings' keys so the JSON round trip fills them. The defaults
     * are every built-in tab in declaration order and no web tab.
     */
    private List<TabType> RegularTabs = new ArrayList<>(Arrays.asList(TabType.values()));
    private List<WebInfoTab> CustomTabs = new ArrayList<>();

    public List<TabType> getRegularTabs() {
        return RegularTabs;
    }

    public List<WebInfoTab> getCustomTabs() {
        return CustomTabs;
    }

    public static class WebInfoTab implements Serializable {
        private String Name;
        private String Link;

        public String getName() {
            return Name;
        }

        public String getLink() {
            return Link;
        }
    }
}
