package com.daltatro.etnamobile.android.entities.settings;

import com.daltatro.etnamobile.android.entities.NotificationInfo;
import com.daltatro.etnamobile.android.entities.enums.NotificationEventType;

/**
 * The subscription to one event on one channel. Its notification type is the event name plus the
 * channel suffix ("" for push, "Sms", "Email").
 */
public abstract class NotificationSetting extends ToggleSetting {

    private final String type;

    protected NotificationSetting(ExtendedUserSettings settings, int titleRes, NotificationEventType eventType, String channel) {
        super(settings, titleRes);
        // With channel "Sms", an event named X gives the type XSms.
        this.type = eventType.name() + channel;
    }

    @Override
    public boolean isChecked() {
        NotificationInfo info = settings.getNotificationSettings().find(type);
        return info != null && info.isEnabled();
    }

    @Override
    protected void setChecked(boolean checked) {
        NotificationInfo info = settings.getNotificationSettings().find(type);
        if (info != null) {
            // The held item is edited in place; if none exists, a new one is added with the chosen
            // state.
            info.setEnabled(checked);
        } else {
            settings.getNotificationSettings().update(new NotificationInfo(type, checked));
        }
    }
}
