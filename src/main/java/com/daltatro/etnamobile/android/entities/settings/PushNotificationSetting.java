/*
 * A notification toggle for push: the empty suffix leaves the subscription type equal to the
 * event's bare name.
 */
package com.daltatro.etnamobile.android.entities.settings;

import com.daltatro.etnamobile.android.entities.enums.NotificationEventType;

/** Push notifications of an event. */
public class PushNotificationSetting extends NotificationSetting {

    public PushNotificationSetting(ExtendedUserSettings settings, int titleRes, NotificationEventType eventType) {
        super(settings, titleRes, eventType, "");
    }
}
