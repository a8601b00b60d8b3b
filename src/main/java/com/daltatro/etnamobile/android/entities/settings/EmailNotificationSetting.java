/*
 * A notification toggle for the e-mail channel: the suffix "Email" is added to the event name to
 * form the subscription type.
 */
package com.daltatro.etnamobile.android.entities.settings;

import com.daltatro.etnamobile.android.entities.enums.NotificationEventType;

/** E-mail notifications of an event. */
public class EmailNotificationSetting extends NotificationSetting {

    public EmailNotificationSetting(ExtendedUserSettings settings, int titleRes, NotificationEventType eventType) {
        // For an event named X the type is "XEmail", the key find looks up.
        super(settings, titleRes, eventType, "Email");
    }
}
