/*
 * Keeps account state built from server responses: a balance object holding account fields, the
 * user's extended settings, and a separate source for account-info fields. processEvent routes
 * each response type to a handler that replaces the balance, stores user info in
 * AccountInfoStoreManager, merges settings or notification subscriptions, or hands account info to
 * AccountInfoDataSource. The readers return balance fields joined with account-info fields, and
 * getFieldsOrganized first re-adds the accounts field from the stored user info. clearData drops
 * only the balance, so settings and account-info fields survive it.
 */
package com.daltatro.etnamobile.android.managers.datamanagers.impl;

import android.content.Context;

import com.daltatro.etnamobile.android.entities.AccountBalance;
import com.daltatro.etnamobile.android.entities.Balance;
import com.daltatro.etnamobile.android.entities.UserInfo;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.enums.TraderAccountFieldType;
import com.daltatro.etnamobile.android.entities.operations.UserInfoOperation;
import com.daltatro.etnamobile.android.entities.responses.BalanceResponse;
import com.daltatro.etnamobile.android.entities.responses.GetNotificationSubscriptionsResponse;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.entities.responses.StringResponse;
import com.daltatro.etnamobile.android.entities.responses.UpdateNotificationSubscriptionResponse;
import com.daltatro.etnamobile.android.entities.settings.ExtendedUserSettings;
import com.daltatro.etnamobile.android.entities.settings.UserSettings;
import com.daltatro.etnamobile.android.managers.AccountInfoStoreManager;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.managers.SessionData;
import com.daltatro.etnamobile.android.managers.datamanagers.AccountData;
import com.daltatro.etnamobile.android.utils.JsonUtils;
import com.daltatro.etnamobile.android.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class AccountDataManager implements AccountData {

    @Override
    public void initResources(Context context) {
    }

    @Override
    public void clearData() {
        // The balance is set to null rather than to an empty object, so every reader null-checks
        // it and updateUsername recreates it on demand.
        mAccountBalance = null;
    }

    /**
     * Replaced as a whole by processBalance and processAccountUpdate rather than edited field by
     * field.
     */
    private AccountBalance mAccountBalance = new AccountBalance();
    /**
     * Created once and never replaced; settings updates are merged into it, so a reference taken
     * from getUserSettings sees later changes.
     */
    private ExtendedUserSettings mUserSettings = new ExtendedUserSettings();

    @Override
    public void processEvent(Response response) {
        ResponseType responseType = response.getResponseType();
        // Response types not listed here are ignored, and each cast is unchecked, so a response
        // whose class does not match its type throws ClassCastException.
        switch (responseType) {
            case GET_BALANCE:
                processBalance((BalanceResponse) response);
                break;
            case ACCOUNT_UPDATE:
                processAccountUpdate((Response<AccountBalance.Update>) response);
                break;
            case GET_USER_INFO:
                processUserInfo((Response<UserInfo>) response);
                break;
            case GET_USER_SETTINGS:
                processUserSettings((StringResponse) response);
                break;
            case UPDATE_USER_INFO:
                processUserInfoUpdate(response);
                break;
            case GET_NOTIFICATION_SUBSCRIPTIONS:
                processGetNotificationSubscriptions((GetNotificationSubscriptionsResponse) response);
                break;
            case UPDATE_NOTIFICATION_SUBSCRIPTION:
                updateNotificationSubscription((UpdateNotificationSubscriptionResponse) response);
                break;
            case GET_ACCOUNT_INFO:
                processAccountInfo(response);
                break;
        }
    }

    /**
     * Holds the full-name and account-number fields from GET_ACCOUNT_INFO; clearData does not
     * reset it.
     */
    private AccountInfoDataSource accountInfoDataSource = new AccountInfoDataSource();

    private void processAccountInfo(Response response) {
        accountInfoDataSource.update(response);
    }

    private void processBalance(BalanceResponse response) {
        // A fresh object per balance response, so fields from an earlier balance do not linger; a
        // null result leaves an empty field list.
        mAccountBalance = new AccountBalance();
        Balance result = response.getResult();
        mAccountBalance.setFields(result != null ? result.getAttributes() : new ArrayList<>());
    }

    @SuppressWarnings("unchecked")
    private void processAccountUpdate(Response<AccountBalance.Update> response) {
        AccountBalance.Update result = response.getResult();
        // The streamed update is converted in place and then stands in for the whole balance; a
        // null result throws NullPointerException here.
        result.processStreamerFormat();
        mAccountBalance = result;
    }

    private void processUserInfo(Response<UserInfo> response) {
        AccountInfoStoreManager.setUserInfo(response.getResult());
    }

    private void processUserSettings(StringResponse response) {
        // The settings arrive as a JSON string, are parsed into UserSettings and merged through
        // the public updateUserSettings.
        updateUserSettings(JsonUtils.readObject(response.getResult(), UserSettings.class));
    }

    private void processUserInfoUpdate(Response response) {
        // The new names come from the request payload attached to the response message, not from
        // the response result, so that payload must be a UserInfoOperation.
        UserInfo info = ((UserInfoOperation) response.getMessage().getData()).getUser();
        try {
            UserInfo oldInfo = AccountInfoStoreManager.getUserInfo();
            oldInfo.setFirstName(info.getFirstName());
            oldInfo.setLastName(info.getLastName());
            // Rebuilds the accountId field from the stored user info after the names change.
            updateUsername();
        } catch (SessionData.NotFoundException e) {
            // Missing session data is reported to DataManager instead of being thrown; a
            // NullPointerException, such as when no user info is stored, is only logged.
            DataManager.getInstance().notifySessionDataNotFound(e);
        } catch (NullPointerException npe) {
            Logger.printToLog(npe);
        }
    }

    private void updateUsername() {
        // After clearData the balance is null, so it is recreated here to give the accounts field
        // somewhere to go.
        if (mAccountBalance == null) {
            mAccountBalance = new AccountBalance();
        }
        try {
            UserInfo userInfo = AccountInfoStoreManager.getUserInfo();

            mAccountBalance.addField(TraderAccountFieldType.accountId, userInfo.getAccounts());
        } catch (SessionData.NotFoundException e) {
            DataManager.getInstance().notifySessionDataNotFound(e);
        } catch (NullPointerException npe) {
            Logger.printToLog(npe);
        }
    }

    @Override
    public List<AccountBalance.AccountField> getAccountFields() {
        // A new list on each call: balance fields first, then the full-name and account-number
        // fields, so callers can change it without touching internal state.
        List<AccountBalance.AccountField> fields = new ArrayList<>();
        if (mAccountBalance != null) {
            fields.addAll(mAccountBalance.getFields());
        }
        fields.addAll(accountInfoDataSource.getUnsorted());
        return fields;
    }

    @Override
    public List<AccountBalance.AccountField> getFieldsOrganized() {
        // Refreshes the accountId field before reading, and because updateUsername creates the
        // balance when it is null, the check below then holds.
        updateUsername();
        List<AccountBalance.AccountField> sections = new ArrayList<>();
        if (mAccountBalance != null) {
            sections = mAccountBalance.getFieldsOrganized();
        }
        // Appends the account-info section: a null entry followed by the full-name field, which
        // carries the account number as its expandable.
        sections.addAll(accountInfoDataSource.getSection());
        return sections;
    }

    @Override
    public ExtendedUserSettings getUserSettings() {
        // Returns the live shared instance, not a copy.
        return mUserSettings;
    }

    @Override
    public void updateUserSettings(UserSettings settings) {
        mUserSettings.updateSettings(settings);
    }

    private void updateNotificationSubscription(UpdateNotificationSubscriptionResponse response) {
        // Updating one subscription and loading all subscriptions both feed their result into the
        // same notification settings.
        mUserSettings.getNotificationSettings().update(response.getResult());
    }

    private void processGetNotificationSubscriptions(GetNotificationSubscriptionsResponse response) {
        mUserSettings.getNotificationSettings().update(response.getResult());
    }
}
