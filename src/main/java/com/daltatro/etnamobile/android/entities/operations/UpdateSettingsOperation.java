/*
 * Pairs a UserSettings value with the ticket and user id held by UserOperation; the settings are
 * fixed at construction and have no getter.
 */
package com.daltatro.etnamobile.android.entities.operations;

import com.daltatro.etnamobile.android.entities.settings.UserSettings;

public class UpdateSettingsOperation extends UserOperation {

    private UserSettings Settings;

    public UpdateSettingsOperation(String ticket, long userId, UserSettings settings) {
        super(ticket, userId);
        Settings = settings;
    }
}
