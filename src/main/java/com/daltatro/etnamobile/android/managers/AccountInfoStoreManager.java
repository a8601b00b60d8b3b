package com.daltatro.etnamobile.android.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.TraderApplication;
import com.daltatro.etnamobile.android.entities.Account;
import com.daltatro.etnamobile.android.entities.Auth;
import com.daltatro.etnamobile.android.entities.UserInfo;
import com.daltatro.etnamobile.android.entities.operations.RegistrationData;
import com.daltatro.etnamobile.android.entities.settings.UserSettings;
import com.daltatro.etnamobile.android.utils.JsonUtils;

import java.util.List;

/**
 * Keeps what the app knows about the signed-in user: the session (in memory) and the settings that
 * outlive it (in the app's preferences): server address, chosen watch list, active account, user
 * settings.
 */
public class AccountInfoStoreManager {
    /**
     * Keys in the default shared preferences; renaming one loses the value already stored under
     * it.
     */
    private static final String SERVER_ADDRESS = "server_address";
    private static final String CURRENT_WATCHLIST = "current_watchlist";
    private static final String ACTIVE_ACCOUNT = "active_account";
    private static final String USER_SETTINGS = "user_settings";
    /**
     * A prefix: the key is "registration_" plus the environment (the server address), so each
     * server keeps its own user name.
     */
    private static final String REGISTRATION = "registration_";
    private static final String QUOTE_VIEW_MODE = "quote_view_mode";

    /**
     * Null until init gets a non-null context; methods without a context argument need init to
     * have run first.
     */
    private static Context appContext;
    /**
     * clearSessionData swaps in a new object, so a reference taken earlier from getSessionData
     * still points at the old session.
     */
    private static SessionData sessionData = new SessionData();

    /**
     * Remembers the application context; every method that is given a context calls it, so the
     * ones without a context argument can still read the preferences.
     */
    public static void init(Context context) {
        if (context != null) {
            // Keeps the application context, so the static field does not hold an Activity alive;
            // falls back to the given context when there is none.
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public static Context getAppContext() {
        return appContext;
    }

    private static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    public static String getServerAddress() {
        // Falls back to the default address resource until an address is saved.
        return getPreferences().getString(SERVER_ADDRESS, appContext.getString(R.string.default_server_address));
    }

    public static void setServerAddress(Context context, String address) {
        init(context);
        getPreferences().edit().putString(SERVER_ADDRESS, address).apply();
    }

    /** The environment is the server the app talks to. */
    public static String getActiveEnvironment() {
        return getServerAddress();
    }

    /** The user name registered on the environment (the only part kept), null when nothing was. */
    public static RegistrationData getRegistrationData(String environment) {
        // Null when nothing was saved for this environment.
        String userId = getPreferences().getString(REGISTRATION + environment, null);
        if (userId == null) {
            return null;
        }
        RegistrationData registrationData = new RegistrationData();
        registrationData.setUserId(userId);
        return registrationData;
    }

    /** Keeps the user name registered on the active environment; passwords, PIN and answers are not stored. */
    public static void saveAccountInfo(Context context, RegistrationData registrationData) {
        init(context);
        // Keyed by the environment active at save time, so after the server address changes this
        // entry is no longer found. registrationData must not be null.
        getPreferences().edit().putString(REGISTRATION + getActiveEnvironment(), registrationData.getUserId()).apply();
    }

    public static SessionData getSessionData() {
        return sessionData;
    }

    public static void clearSessionData() {
        sessionData = new SessionData();
    }

    public static void setAuth(Context context, Auth auth) {
        init(context);
        sessionData.setAuth(auth);
    }

    public static String getTicket() throws SessionData.NotFoundException {
        // Throws NotFoundException until setAuth has given a non-null Auth.
        return sessionData.getAuth().getTicket();
    }

    public static long getUserId() throws SessionData.NotFoundException {
        return sessionData.getAuth().getUserId();
    }

    public static String getSessionId() throws SessionData.NotFoundException {
        return sessionData.getAuth().getSessionId();
    }

    public static UserInfo getUserInfo() throws SessionData.NotFoundException {
        return sessionData.getUserInfo();
    }

    /**
     * Also picks the active account when none is set yet: the one chosen last time, else the first.
     */
    public static void setUserInfo(UserInfo userInfo) {
        sessionData.setUserInfo(userInfo);
        List<Account> accounts = userInfo != null ? userInfo.getAccounts() : null;
        // Picks only when no account is active yet: a later call keeps the current account, and a
        // null or empty list changes nothing.
        if (sessionData.getActiveAccount() == null && accounts != null && !accounts.isEmpty()) {
            Account active = accounts.get(0);
            // -1 stands for no saved choice. Without appContext the preferences are skipped and
            // the first account stays.
            int savedId = appContext != null ? getPreferences().getInt(ACTIVE_ACCOUNT, -1) : -1;
            // The loop does not stop at a match, so with duplicate ids the last matching account
            // wins; with no match the first stays.
            for (Account account : accounts) {
                if (account.getId() == savedId) {
                    active = account;
                }
            }
            sessionData.setActiveAccount(active);
        }
    }

    /**
     * @return the active account, null when the user info has not come yet
     */
    public static Account getActiveAccount() throws SessionData.NotFoundException {
        // Called only to throw NotFoundException when not signed in; its result is ignored.
        sessionData.getAuth();
        return sessionData.getActiveAccount();
    }

    public static void setActiveAccount(Context context, Account account) {
        init(context);
        sessionData.setActiveAccount(account);
        // account must not be null. Its id is saved so the next setUserInfo picks it again.
        getPreferences().edit().putInt(ACTIVE_ACCOUNT, account.getId()).apply();
    }

    public static UserSettings getUserSettings() {
        String json = getPreferences().getString(USER_SETTINGS, null);
        // With no saved settings, or when reading gives null, a fresh UserSettings is returned,
        // never null.
        UserSettings settings = json != null ? JsonUtils.readObject(json, UserSettings.class) : null;
        return settings != null ? settings : new UserSettings();
    }

    public static void saveUserSettings(Context context, UserSettings settings) {
        init(context);
        getPreferences().edit().putString(USER_SETTINGS, JsonUtils.writeValue(new UserSettings(settings))).apply();
    }

    public static Long loadCurrentWatchList(Context context, Long defaultId) {
        init(context);
        SharedPreferences preferences = getPreferences();
        // contains is checked first because getLong needs a default. A saved 0 is therefore
        // returned as 0, and defaultId is returned only when nothing was saved.
        return preferences.contains(CURRENT_WATCHLIST) ? Long.valueOf(preferences.getLong(CURRENT_WATCHLIST, 0)) : defaultId;
    }

    public static void saveCurrentWatchList(Context context, long watchListId) {
        init(context);
        getPreferences().edit().putLong(CURRENT_WATCHLIST, watchListId).apply();
    }

    /** Keeps the user defaults that outlive the session: the watch list's view mode. */
    public static void saveUserDefaults(Context context, TraderApplication.UserDefaultsEx defaults) {
        init(context);
        // Stores the enum's name(), so renaming a mode constant leaves the saved string unmatched.
        getPreferences().edit().putString(QUOTE_VIEW_MODE, defaults.getQuoteMasterAdapterMode().name()).apply();
    }

    /** The watch list's view mode name (TABLE_MODE until one is saved). */
    public static String loadQuoteViewMode() {
        // Returns a name string in the form saveUserDefaults stores, not the enum value itself.
        return getPreferences().getString(QUOTE_VIEW_MODE, "TABLE_MODE");
    }
}
