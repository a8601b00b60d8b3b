/*
 * An SMS notification row for one event: all behaviour comes from NotificationSetting, which
 * receives the event type and the channel string "Sms".
 */
package com.daltatro.etnamobile.android.entities.settings;

import com.daltatro.etnamobile.android.entities.enums.NotificationEventType;

/** SMS notifications of an event. */
public class SmsNotificationSetting extends NotificationSetting {

    public SmsNotificationSetting(ExtendedUserSettings settings, int titleRes, NotificationEventType eventType) {
        super(settings, titleRes, eventType, "Sms");
    }
}
