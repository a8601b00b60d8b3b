/*
 * Shows the account settings screen as one list of section headers and setting rows, in one of two
 * modes read from the host activity's intent: the general settings or the SMS and email
 * notification settings. In general mode, setupSettings copies the user settings from DataManager
 * into the static userSettings field, and every row edits that copy. The notifications screen is
 * this same class opened from a general-mode row, so its rows work on the copy the general screen
 * left in the static field. Leaving the general screen with back writes the copy to DataManager
 * and to storage, sets the activity result, and clears the field.
 */
package com.daltatro.etnamobile.android.fragment.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.daltatro.etnamobile.android.ApplicationConfigurator;
import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.activity.Base.BaseToolbarActivity;
import com.daltatro.etnamobile.android.activity.DetailsActivity;
import com.daltatro.etnamobile.android.activity.WebInfoActivity;
import com.daltatro.etnamobile.android.adapters.SettingsAdapter;
import com.daltatro.etnamobile.android.entities.enums.NotificationEventType;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.entities.settings.AONSetting;
import com.daltatro.etnamobile.android.entities.settings.EmailNotificationSetting;
import com.daltatro.etnamobile.android.entities.settings.ExchangeSetting;
import com.daltatro.etnamobile.android.entities.settings.ExtendedUserSettings;
import com.daltatro.etnamobile.android.entities.settings.OptionsQuantitySetting;
import com.daltatro.etnamobile.android.entities.settings.OrderTypeSetting;
import com.daltatro.etnamobile.android.entities.settings.PushNotificationSetting;
import com.daltatro.etnamobile.android.entities.settings.QuoteFlashSetting;
import com.daltatro.etnamobile.android.entities.settings.SkipVerifyClosingPositionSetting;
import com.daltatro.etnamobile.android.entities.settings.SkipVerifyOrdersCancellationsSetting;
import com.daltatro.etnamobile.android.entities.settings.SkipVerifyOrdersSetting;
import com.daltatro.etnamobile.android.entities.settings.SmsNotificationSetting;
import com.daltatro.etnamobile.android.entities.settings.SpreadsQuantitySetting;
import com.daltatro.etnamobile.android.entities.settings.StocksQuantitySetting;
import com.daltatro.etnamobile.android.entities.settings.StrikeRangeMoreSetting;
import com.daltatro.etnamobile.android.entities.settings.StrikeRangeNearMoneySetting;
import com.daltatro.etnamobile.android.entities.settings.TextSetting;
import com.daltatro.etnamobile.android.entities.settings.ThemeSetting;
import com.daltatro.etnamobile.android.entities.settings.TimeInForceSetting;
import com.daltatro.etnamobile.android.entities.settings.VersionSetting;
import com.daltatro.etnamobile.android.fragment.BaseFragment;
import com.daltatro.etnamobile.android.managers.AccountInfoStoreManager;
import com.daltatro.etnamobile.android.managers.DataManager;

import java.util.ArrayList;
import java.util.Arrays;

public class SettingsFragment extends BaseFragment {

    private SettingsMode settingsMode;
    /**
     * Static so that a second instance opened in OTHER_NOTIFICATIONS mode edits the same copy as
     * the general-mode instance that launched it; it is non-null from the first general-mode setup
     * until processDoneGeneral runs.
     */
    private static ExtendedUserSettings userSettings;
    /**
     * Holds plain Integer string resource ids, used as section headers, mixed with setting row
     * objects, so the element type is Object.
     */
    private ArrayAdapter<Object> arrayAdapter;
    private ApplicationConfigurator configurator;

    public SettingsFragment() {
        // Passes the two response types that onMessageOk reacts to.
        super(Arrays.asList(ResponseType.GET_USER_SETTINGS, ResponseType.GET_NOTIFICATION_SUBSCRIPTIONS));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.settings_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A missing extra means general mode; the extra is present when this fragment is opened
        // from the "other notifications" row.
        if(getActivity().getIntent().hasExtra("SETTINGS_FRAGMENT_MODE")) {
            settingsMode = (SettingsMode) getActivity().getIntent().getSerializableExtra("SETTINGS_FRAGMENT_MODE");
        } else {
            settingsMode = SettingsMode.GENERAL;
        }

        // Must run after settingsMode is set, because the screen title comes from the mode.
        getActivity().setTitle(settingsMode.titleStringRes);
        configurator = DataManager.getInstance().getApplicationConfigurator();

        arrayAdapter = new SettingsAdapter(getActivity(), new ArrayList<>());
        // The adapter starts empty and is filled by setupSettings, which runs here and again after
        // each settings or subscription response.
        initList(R.id.dataList, arrayAdapter);

        setupSettings();
    }

    @Override
    public void onBackPressed() {
        // Saving comes after the base handling, and the mode extra is removed last, because
        // processDoneEditing still reads settingsMode.
        super.onBackPressed();
        processDoneEditing();
        // Removing the extra means the host activity's intent no longer selects a mode, so a later
        // setup in this activity falls back to GENERAL.
        getActivity().getIntent().removeExtra("SETTINGS_FRAGMENT_MODE");
    }

    @Override
    protected void onMessageOk(Response response) {
        // Both responses lead to a full rebuild of the list from DataManager's current settings,
        // and other response types are ignored.
        switch (response.getResponseType()) {
            case GET_USER_SETTINGS:
            case GET_NOTIFICATION_SUBSCRIPTIONS:
                setupSettings();
                break;
        }
    }

    @Override
    protected boolean onMessageError(Response response) {
        return super.onMessageError(response);
    }

    private void updateMenu(){
        // The toolbar menu is only set up when the host activity has a toolbar.
        if(getActivity() instanceof BaseToolbarActivity) {
            initMenu(((BaseToolbarActivity) getActivity()).getToolbar());
        }
    }

    private void setupSettings() {
        ExtendedUserSettings userSettings = DataManager.getInstance().getUserSettings();
        // Guards every getView call, because a response can arrive while the fragment is not
        // attached.
        if(isAdded()) {
            getView().findViewById(R.id.poweredByLabel).setVisibility(DataManager.getInstance().getApplicationConfigurator().isEnablePowerByBanner() ? View.VISIBLE : View.GONE);
            // With no settings loaded, only the empty label is shown and the list keeps its
            // previous contents.
            getView().findViewById(R.id.emptySettingsLabel).setVisibility(userSettings != null ? View.GONE : View.VISIBLE);

            if (userSettings != null) {
                arrayAdapter.clear();

                switch(settingsMode) {
                    case GENERAL:
                        // Every rebuild in general mode replaces the shared copy with a fresh copy
                        // of DataManager's settings, so rows created below point at the new copy.
                        SettingsFragment.userSettings = new ExtendedUserSettings(userSettings);
                        viewGeneralSettings();
                        break;
                    case OTHER_NOTIFICATIONS:
                        viewOtherNotifications();
                        break;
                }

                // Rows are added without a notification for each one, then the view is refreshed
                // once here.
                arrayAdapter.notifyDataSetChanged();

                updateMenu();
            }
        }
    }

    private void viewGeneralSettings() {
        // Each Integer header is followed by the rows that belong to it, and the rows receive the
        // shared copy so that user edits change that copy.
        arrayAdapter.addAll(Arrays.asList(R.string.orderSectionMobile,
                new OrderTypeSetting(userSettings, configurator, R.string.orderTypeMobile, R.string.defaultOrderTypePrompt),
                new TimeInForceSetting(userSettings, R.string.durationFieldMobile, R.string.defaultDurationPrompt),
                new ExchangeSetting(userSettings, R.string.exchangeFieldMobile, R.string.defaultExchangePrompt)));

        // Optional rows are placed inside the section whose header comes just before them, so the
        // order of these calls sets the layout; for example, the all-or-none row appears under the
        // order section after the exchange row.
        if(configurator.isEnableAONSettings()) {
            arrayAdapter.add(new AONSetting(userSettings, R.string.allOrNoneMobile));
        }

        // The maximum quantities come from the same settings object the rows edit, and are read
        // once, when the list is built.
        arrayAdapter.addAll(Arrays.asList(R.string.quantitySectionMobile,
                new StocksQuantitySetting(userSettings, R.string.stocksMobile, R.string.defaultStocksQuantityPrompt, userSettings.getMaxStocksQuantity()),
                new OptionsQuantitySetting(userSettings, R.string.optionsMobile, R.string.defaultOptionsQuantityPrompt, userSettings.getMaxOptionsQuantity())));

        if(configurator.isEnableSpreadSettings()) {
            arrayAdapter.add(new SpreadsQuantitySetting(userSettings, R.string.optionSpreadsMobile, R.string.defaultSpreadsQuantityPrompt, userSettings.getMaxSpreadsQuantity()));
        }

        arrayAdapter.addAll(Arrays.asList(R.string.strikeRangeMobile,
                new StrikeRangeNearMoneySetting(userSettings, R.string.nearTheMoneyRangeMobile, R.string.defaultNearTheMoneyRangePrompt, 4),
                new StrikeRangeMoreSetting(userSettings, R.string.moreRangeMobile, R.string.defaultMoreRangePrompt, 5, 8)));

        if(configurator.isEnableVerificationSection()) {
            arrayAdapter.addAll(Arrays.asList(R.string.quickTradingMobile,
                    new SkipVerifyOrdersSetting(userSettings, R.string.doNotVerifyOrdersMobile),
                    new SkipVerifyOrdersCancellationsSetting(userSettings, R.string.doNotVerifyOrdersCancellationsMobile),
                    new SkipVerifyClosingPositionSetting(userSettings, R.string.doNotVerifyClosingPositionMobile)));
        }

        if(configurator.isEnableNotificationSection()) {
            // One push row for each of the five event types, followed by a text row that opens
            // this fragment again, in OTHER_NOTIFICATIONS mode.
            arrayAdapter.addAll(R.string.notificationsMobile,
                    new PushNotificationSetting(userSettings, R.string.PriceAlert, NotificationEventType.PriceAlert),
                    new PushNotificationSetting(userSettings, R.string.OrderExecution, NotificationEventType.OrderExecution),
                    new PushNotificationSetting(userSettings, R.string.OrderForReview, NotificationEventType.OrderForReview),
                    new PushNotificationSetting(userSettings, R.string.OrderPlacement, NotificationEventType.OrderPlacement),
                    new PushNotificationSetting(userSettings, R.string.OrderReplacement, NotificationEventType.OrderReplacement),
                    new TextSetting(R.string.otherNotificationsMobile, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // DetailsActivity is given this class and the mode as extras, so
                            // onActivityCreated in the new instance reads OTHER_NOTIFICATIONS from
                            // that activity's intent.
                            Intent intent = new Intent(getActivity(), DetailsActivity.class)
                                    .putExtra("fragmentClassData", SettingsFragment.class)
                                    .putExtra("SETTINGS_FRAGMENT_MODE", SettingsMode.OTHER_NOTIFICATIONS);

                            startActivity(intent);
                        }
                    }));
        }

        arrayAdapter.addAll(Arrays.asList(R.string.otherMobile,
                new ThemeSetting(userSettings, R.string.themeMobile, R.string.selectThemeHeader),
                new QuoteFlashSetting(userSettings, R.string.quoteFlashingModeMobile, R.string.quoteFlashingModeMobile),
                R.string.aboutSectionMobile,
                new TextSetting(R.string.privacyPolicyMobile, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), WebInfoActivity.class);
                        String url = DataManager.getInstance().getApplicationConfigurator().getPrivacyPolicyURLString();

                        if (url.length() > 0) {
                            intent.putExtra("webViewUrlString", url);
                        } else {
                            intent.putExtra("Info", "PrivacyPolicy.html");
                        }

                        startActivity(intent);
                    }
                })));

        if(configurator.isEnableDisclaimer()) {
            arrayAdapter.add(new TextSetting(R.string.disclaimerMobile, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), WebInfoActivity.class);
                    intent.putExtra("Info", "Disclaimer.html");
                    startActivity(intent);
                }
            }));
        }

        // The version text is a fixed string in this code, not read from the package at runtime.
        arrayAdapter.add(new VersionSetting(R.string.versionMobile, "3.42.0"));
    }

    private void viewOtherNotifications() {
        // The same five event types as the push rows, first as SMS rows and then as email rows,
        // each group under its own header; they edit the static copy made by the general screen.
        arrayAdapter.addAll(R.string.smsNotificationsMobile,
                new SmsNotificationSetting(userSettings, R.string.PriceAlert, NotificationEventType.PriceAlert),
                new SmsNotificationSetting(userSettings, R.string.OrderExecution, NotificationEventType.OrderExecution),
                new SmsNotificationSetting(userSettings, R.string.OrderForReview, NotificationEventType.OrderForReview),
                new SmsNotificationSetting(userSettings, R.string.OrderPlacement, NotificationEventType.OrderPlacement),
                new SmsNotificationSetting(userSettings, R.string.OrderReplacement, NotificationEventType.OrderReplacement),
                R.string.emailsNotificationsMobile,
                new EmailNotificationSetting(userSettings, R.string.PriceAlert, NotificationEventType.PriceAlert),
                new EmailNotificationSetting(userSettings, R.string.OrderExecution, NotificationEventType.OrderExecution),
                new EmailNotificationSetting(userSettings, R.string.OrderForReview, NotificationEventType.OrderForReview),
                new EmailNotificationSetting(userSettings, R.string.OrderPlacement, NotificationEventType.OrderPlacement),
                new EmailNotificationSetting(userSettings, R.string.OrderReplacement, NotificationEventType.OrderReplacement));
    }

    private void processDoneEditing() {
        // Only general mode saves on exit; edits made in notifications mode stay in the shared
        // copy until the general screen is closed.
        switch(settingsMode) {
            case GENERAL:
                processDoneGeneral();
                break;
        }
    }

    private void processDoneGeneral() {
        // A null copy means nothing was loaded in general mode, or the copy was already saved and
        // cleared, so nothing is written.
        if(userSettings == null) {
            return;
        }

        // Both flags are computed before updateUserSettings runs, so they compare the edited copy
        // with the settings DataManager held until now; for example, changing the theme makes
        // updateTheme true.
        boolean updateTheme = !DataManager.getInstance().getUserSettings().getTheme().equals(userSettings.getTheme());
        boolean updateQuoteFlashMode = !DataManager.getInstance().getUserSettings().getQuoteFlashMode().equals(userSettings.getQuoteFlashMode());

        DataManager.getInstance().updateUserSettings(userSettings);
        // The same copy goes to the in-memory manager and to persistent storage.
        AccountInfoStoreManager.saveUserSettings(getContext(), userSettings);

        // RESULT_OK tells the caller that the theme or the quote flash mode changed; any other
        // edit, or no edit, gives RESULT_CANCELED.
        getActivity().setResult(updateTheme || updateQuoteFlashMode ? Activity.RESULT_OK : Activity.RESULT_CANCELED);

        // Clearing the field stops a later back press from saving the same copy again.
        userSettings = null;
    }

    // private types
    private enum SettingsMode {
        /**
         * Each mode carries the string resource used as the screen title in onActivityCreated.
         */
        GENERAL(R.string.settingsTitleMobile),
        OTHER_NOTIFICATIONS(R.string.otherNotificationsMobile);

        int titleStringRes;

        SettingsMode(int titleStringRes) {
            this.titleStringRes = titleStringRes;
        }
    }
}
