/*
 * Application entry point. It starts push messaging and DataManager, and forwards every local
 * broadcast response to DataManager.processEvent. It counts started activities to tell when the
 * whole app goes to the background or comes back. The two static holders keep the user's view
 * choices for the life of the process.
 */
package com.daltatro.etnamobile.android;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.daltatro.etnamobile.android.entities.enums.ChartInterval;
import com.daltatro.etnamobile.android.entities.enums.ChartPeriod;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.fragment.watchlist.QuotesFragmentEx;
import com.daltatro.etnamobile.android.managers.AccountInfoStoreManager;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.onesignal.OneSignal;

/**
 * Starts DataManager, routes the responses it broadcasts back into DataManager.processEvent, and tells it when
 * the app leaves (APP_MINIMIZED) and returns to (APP_MAXIMIZED) the foreground.
 */
public class TraderApplication extends Application implements Application.ActivityLifecycleCallbacks {

    /**
     * Action and extra key that response broadcasts must use to reach the receiver below.
     */
    public static final String BROADCAST_ACTION = "com.daltatro.etnamobile.android.BROADCAST";
    public static final String RESPONSE_EXTRA = "messageResponseData";

    /** The user's choices kept while the app runs (the chart's time frame and its period button). */
    public static final UserDefaults userDefaults = new UserDefaults();
    /** The user's choices kept across launches (the watch list shown as a table or as tiles). */
    public static final UserDefaultsEx userDefaultsEx = new UserDefaultsEx();

    /**
     * Number of activities between onStart and onStop; zero means no screen of the app is visible.
     */
    private int startedActivities;
    /**
     * Set once the app has gone to the background, so APP_MAXIMIZED is sent only after an
     * APP_MINIMIZED.
     */
    private boolean minimized;

    private final BroadcastReceiver responseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra is cast to Response, so a broadcast with this action must carry a Response
            // under RESPONSE_EXTRA.
            DataManager.getInstance().processEvent((Response) intent.getSerializableExtra(RESPONSE_EXTRA));
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        OneSignal.startInit(this).init();
        DataManager.getInstance().init(this);
        // The receiver is registered after DataManager.init, so init has run before any response
        // is forwarded to processEvent.
        LocalBroadcastManager.getInstance(this).registerReceiver(responseReceiver, new IntentFilter(BROADCAST_ACTION));
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onTerminate() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(responseReceiver);
        unregisterActivityLifecycleCallbacks(this);
        super.onTerminate();
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The post-increment tests the count before this start. At a cold launch minimized is
        // false, so no event is sent; after a minimize, the first activity to start sends
        // APP_MAXIMIZED once.
        if (startedActivities++ == 0 && minimized) {
            minimized = false;
            DataManager.getInstance().processEvent(new Response<>(null, ResponseType.APP_MAXIMIZED));
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // A rotation stops the last activity with isChangingConfigurations true, so no event is
        // sent. The new instance then takes the count from 0 to 1 with minimized still false, and
        // no event is sent either.
        if (--startedActivities == 0 && !activity.isChangingConfigurations()) {
            minimized = true;
            DataManager.getInstance().processEvent(new Response<>(null, ResponseType.APP_MINIMIZED));
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    public static class UserDefaults {
        /**
         * Starts on the one-day button, which matches the OneDay interval of the default time
         * frame below.
         */
        private int chosenChartIntervalResourceBtn = R.id.changeChartPeriodToOneDay;
        private final ChartTimeFrameContainer chartTimeFrameContainer = new ChartTimeFrameContainer(ChartPeriod.FIVE_MINUTES, ChartInterval.OneDay);

        public int getChosenChartIntervalResourceBtn() {
            return chosenChartIntervalResourceBtn;
        }

        public void setChosenChartIntervalResourceBtn(int buttonId) {
            chosenChartIntervalResourceBtn = buttonId;
        }

        public ChartTimeFrameContainer getChartTimeFrameContainer() {
            return chartTimeFrameContainer;
        }
    }

    /** Saved by AccountInfoStoreManager.saveUserDefaults, read back on first use. */
    public static class UserDefaultsEx {
        /**
         * Null until the first get, which loads the saved mode; the setter only changes this
         * field.
         */
        private QuotesFragmentEx.QuoteMasterAdapter.Mode quoteMasterAdapterMode;

        public QuotesFragmentEx.QuoteMasterAdapter.Mode getQuoteMasterAdapterMode() {
            if (quoteMasterAdapterMode == null) {
                // valueOf throws IllegalArgumentException if the saved text does not name a Mode
                // constant.
                quoteMasterAdapterMode = QuotesFragmentEx.QuoteMasterAdapter.Mode.valueOf(AccountInfoStoreManager.loadQuoteViewMode());
            }
            return quoteMasterAdapterMode;
        }

        public void setQuoteMasterAdapterMode(QuotesFragmentEx.QuoteMasterAdapter.Mode mode) {
            quoteMasterAdapterMode = mode;
        }
    }
}
