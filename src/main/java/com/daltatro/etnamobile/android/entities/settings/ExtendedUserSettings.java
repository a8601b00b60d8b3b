package com.daltatro.etnamobile.android.entities.settings;

import com.daltatro.etnamobile.android.entities.NotificationInfo;
import com.daltatro.etnamobile.android.utils.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The user settings the app holds: the stored settings plus the notification subscriptions, which the
 * server keeps apart (GET_NOTIFICATION_SUBSCRIPTIONS).
 */
public class ExtendedUserSettings extends UserSettings {

    /**
     * Never null: it is set here and replaced only by the copy constructor.
     */
    private NotificationSettings notificationSettings = new NotificationSettings();

    public ExtendedUserSettings() {
    }

    /** A deep copy, so a settings screen can edit it and diff it against the original. */
    public ExtendedUserSettings(ExtendedUserSettings settings) {
        super(settings);
        notificationSettings = new NotificationSettings(settings.notificationSettings);
    }

    /** Takes the stored settings; the notification subscriptions change only through their own replies. */
    public void updateSettings(UserSettings settings) {
        if (settings != null) {
            // A null reply is ignored and the current settings are kept.
            copy(settings);
        }
    }

    public NotificationSettings getNotificationSettings() {
        return notificationSettings;
    }

    /** The notification subscriptions, one NotificationInfo per type. */
    public static class NotificationSettings implements Serializable {

        private final List<NotificationInfo> items = new ArrayList<>();

        public NotificationSettings() {
        }

        public NotificationSettings(NotificationSettings settings) {
            for (NotificationInfo info : settings.items) {
                // A JSON round trip gives each item its own copy, so edits to the copy leave the
                // original items unchanged.
                items.add(JsonUtils.readObject(JsonUtils.writeValue(info), NotificationInfo.class));
            }
        }

        public synchronized void update(List<NotificationInfo> infos) {
            // Replaces the whole list; null leaves it empty.
            items.clear();
            if (infos != null) {
                // The given items are held as they are, not copied.
                items.addAll(infos);
            }
        }

        /** Replaces the subscription of the same type, or adds it. */
        public synchronized void update(NotificationInfo info) {
            if (info == null) {
                return;
            }
            NotificationInfo old = find(info.getType());
            if (old != null) {
                // The replaced item keeps its position in the list.
                items.set(items.indexOf(old), info);
            } else {
                items.add(info);
            }
        }

        /** The subscriptions here that are new or switched compared with the old settings. */
        public synchronized List<NotificationInfo> checkDifference(NotificationSettings old) {
            List<NotificationInfo> changed = new ArrayList<>();
            for (NotificationInfo info : items) {
                NotificationInfo oldInfo = old != null ? old.find(info.getType()) : null;
                // Only the enabled flag is compared; an item present in old but missing here is
                // not reported.
                if (oldInfo == null || oldInfo.isEnabled() != info.isEnabled()) {
                    changed.add(info);
                }
            }
            return changed;
        }

        public synchronized NotificationInfo find(String type) {
            for (NotificationInfo info : items) {
                // Items with a null type never match, and if types repeat, the first match wins.
                if (info.getType() != null && info.getType().equals(type)) {
                    return info;
                }
            }
            return null;
        }
    }
}
