/*
 * Declares the account data manager: the account fields as a plain list and as an organized list,
 * and reading and replacing user settings, on top of BaseData's setup, clearing and response
 * handling.
 */
package com.daltatro.etnamobile.android.managers.datamanagers;

import com.daltatro.etnamobile.android.entities.AccountBalance;
import com.daltatro.etnamobile.android.entities.settings.ExtendedUserSettings;
import com.daltatro.etnamobile.android.entities.settings.UserSettings;

import java.util.List;

public interface AccountData extends BaseData {
    List<AccountBalance.AccountField> getAccountFields();

    List<AccountBalance.AccountField> getFieldsOrganized();

    ExtendedUserSettings getUserSettings();

    void updateUserSettings(UserSettings settings);
}
