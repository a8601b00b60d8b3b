/*
 * Keeps the server's application settings as one map from key to raw JSON value, and answers every
 * feature switch and limit from it. init first restores the last settings saved in private
 * preferences, and updateValues replaces the map with each new GET_APP_SETTINGS result and saves
 * it back. Getters never change the map. Flags are true only for a real Boolean true, numbers fall
 * back to a default when absent or not numeric, and nested objects are turned into typed classes
 * by a JSON round trip.
 */
package com.daltatro.etnamobile.android;

import android.content.Context;
import android.content.SharedPreferences;

import com.daltatro.etnamobile.android.entities.ExtendedHoursSettings;
import com.daltatro.etnamobile.android.entities.OrderCommentFieldSettings;
import com.daltatro.etnamobile.android.entities.TimeInForceSettings;
import com.daltatro.etnamobile.android.entities.responses.AppSettingsResponse;
import com.daltatro.etnamobile.android.managers.AccountInfoStoreManager;
import com.daltatro.etnamobile.android.utils.JsonUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The server's application settings (GET_APP_SETTINGS): feature switches and limits, read from one
 * JSON object of PascalCase keys. The last settings received are kept in the preferences, so the
 * switches are known at start before the server answers. A missing key gives the default.
 */
public class ApplicationConfigurator {

    /**
     * Name of the preferences file, and below it the one key under which the whole settings map is
     * stored as a JSON string.
     */
    private static final String PREFERENCES = "application_settings";
    private static final String SETTINGS = "settings";

    private SharedPreferences preferences;
    /**
     * Starts empty, so before init or any server answer every getter gives its default.
     */
    private Map<String, Object> values = new HashMap<>();

    public void init(Context context) {
        // DataManager.init reads the server address right after this, with no context of its own.
        AccountInfoStoreManager.init(context);
        // Preferences are opened here, so updateValues can save only after init has run.
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // Null on a first launch, when nothing has been saved yet; the empty map then stays in
        // place.
        String json = preferences.getString(SETTINGS, null);
        if (json != null) {
            values = JsonUtils.readObject(json, new TypeToken<Map<String, Object>>() {});
        }
    }

    public void updateValues(AppSettingsResponse response) {
        // A response without a result keeps the current settings and the saved copy unchanged.
        if (response.getResult() == null) {
            return;
        }
        // The whole map is replaced, not merged: a key that was present before but missing now
        // falls back to its default.
        values = response.getResult();
        // Before init there are no preferences, so the new settings are held in memory only and
        // are lost at the next launch.
        if (preferences != null) {
            // apply() writes the preferences asynchronously; the in-memory map is already updated,
            // so the getters see the new values at once.
            preferences.edit().putString(SETTINGS, JsonUtils.writeValue(values)).apply();
        }
    }

    private boolean flag(String key) {
        // Only an actual Boolean true counts: a missing key, false, or the string "true" all give
        // false.
        return Boolean.TRUE.equals(values.get(key));
    }

    private int number(String key, int defaultValue) {
        Object value = values.get(key);
        // Parsed JSON numbers may arrive as floating point, so intValue truncates; for example
        // 20.0 gives 20 and 4.7 gives 4, while a string "20" gives the default.
        return value instanceof Number ? ((Number) value).intValue() : defaultValue;
    }

    public int getCompatibleAndroidVersionCode() {
        return number("CompatibleAndroidVersionCode", 0);
    }

    public int getDefaultOrdersPageSize() {
        return number("DefaultOrdersPageSize", 20);
    }

    public int getMaxNumberOrderLegs() {
        return number("MaxNumberOrderLegs", 4);
    }

    public int getOverflowMenuType() {
        return number("OverflowMenuType", 0);
    }

    public int getQuoteScreenBannerType() {
        return number("QuoteScreenBannerType", 0);
    }

    public int getTradeButtonAppearanceType() {
        return number("TradeButtonAppearanceType", 0);
    }

    public String getPrivacyPolicyURLString() {
        Object value = values.get("PrivacyPolicyURLString");
        // Any non-null value is turned into text with toString; a missing key gives an empty
        // string rather than null.
        return value != null ? value.toString() : "";
    }

    /** Maps of "id" (a Double: 0 buy, 1 sell, 2 sell short, 3 buy to cover) and "localizationKey"; null if not set. */
    public ArrayList optionSideFormat() {
        Object value = values.get("OptionSideFormat");
        // Anything other than an ArrayList, including a missing key, gives null, so callers must
        // handle null.
        return value instanceof ArrayList ? (ArrayList) value : null;
    }

    /** The "SecurityDetailsTabsConfig" object; every built-in tab and no web tab when not set. */
    public SecurityDetailsTabsConfig getSecurityDetailsTabsConfig() {
        Object value = values.get("SecurityDetailsTabsConfig");
        // The value is a generic parsed map; writing it back to JSON and reading it as the class
        // gives the typed object.
        SecurityDetailsTabsConfig config = value != null
                ? JsonUtils.readObject(JsonUtils.writeValue(value), SecurityDetailsTabsConfig.class) : null;
        // When the key is missing or parsing gives null, a fresh config is used: all five built-in
        // tabs in enum order and no custom tabs.
        return config != null ? config : new SecurityDetailsTabsConfig();
    }

    private <T> T object(String key, Class<T> cls) {
        Object value = values.get(key);
        // Shared by the typed getters below: a missing key gives null, and each caller decides its
        // own fallback.
        return value != null ? JsonUtils.readObject(JsonUtils.writeValue(value), cls) : null;
    }

    /** Null (no extended hours choice) when not set. */
    public ExtendedHoursSettings getExtendedHoursSettings() {
        return object("ExtendedHoursSettings", ExtendedHoursSettings.class);
    }

    /** Every time in force when not set. */
    public TimeInForceSettings getTimeInForceSettings() {
        TimeInForceSettings settings = object("TimeInForceSettings", TimeInForceSettings.class);
        // A fresh TimeInForceSettings supplies the defaults when the key is missing.
        return settings != null ? settings : new TimeInForceSettings();
    }

    /** No comment field when not set. */
    public OrderCommentFieldSettings getOrderCommentFieldSettings() {
        OrderCommentFieldSettings settings = object("OrderCommentFieldSettings", OrderCommentFieldSettings.class);
        return settings != null ? settings : new OrderCommentFieldSettings();
    }

    /** OrderType names of "OrderTypes" (single leg) or "MultiLegOrderTypes"; null when not set. */
    public List<String> getAllowedOrderTypes(boolean isMultiLeg) {
        Object value = values.get(isMultiLeg ? "MultiLegOrderTypes" : "OrderTypes");
        // The list is returned as stored; its elements are cast, not converted, to String.
        return value instanceof List ? (List<String>) value : null;
    }

    public boolean isEnableStrategies() {
        return flag("EnableStrategies");
    }

    public boolean isEnablePriceAlerts() {
        return flag("EnablePriceAlerts");
    }

    public boolean isEnableAccountInfoTab() {
        return flag("EnableAccountInfoTab");
    }

    public boolean isEnableTodayAndPriorDayActive() {
        return flag("EnableTodayAndPriorDayActive");
    }

    public boolean isEnableFlexExpirations() {
        return flag("EnableFlexExpirations");
    }

    public boolean isDisplayPositionOnChartByDefault() {
        return flag("DisplayPositionOnChartByDefault");
    }

    public boolean isEnableAONSettings() {
        return flag("EnableAONSettings");
    }

    public boolean isEnableDisclaimer() {
        return flag("EnableDisclaimer");
    }

    public boolean isEnableDynamicExchanges() {
        return flag("EnableDynamicExchanges");
    }

    public boolean isEnableEnvironmentSwitcher() {
        return flag("EnableEnvironmentSwitcher");
    }

    public boolean isEnableLocate() {
        return flag("EnableLocate");
    }

    public boolean isEnableMarketDepth() {
        return flag("EnableMarketDepth");
    }

    public boolean isEnableNews() {
        return flag("EnableNews");
    }

    public boolean isEnableNotificationSection() {
        return flag("EnableNotificationSection");
    }

    public boolean isEnableOrderDetailsMultilegReplaceOrder() {
        return flag("EnableOrderDetailsMultilegReplaceOrder");
    }

    public boolean isEnableOrderRouting() {
        return flag("EnableOrderRouting");
    }

    public boolean isEnablePowerByBanner() {
        return flag("EnablePowerByBanner");
    }

    public boolean isEnableSellShortSide() {
        return flag("EnableSellShortSide");
    }

    public boolean isEnableSellShortSideOption() {
        return flag("EnableSellShortSideOption");
    }

    public boolean isEnableSpreadSettings() {
        return flag("EnableSpreadSettings");
    }

    public boolean isEnableTimeAndSales() {
        return flag("EnableTimeAndSales");
    }

    public boolean isEnableVerificationSection() {
        return flag("EnableVerificationSection");
    }

    public boolean isPinEnabled() {
        return flag("PinEnabled");
    }
}
