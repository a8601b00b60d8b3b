/*
 * Bundles a NotificationInfo with the ticket and user id held by UserOperation; the subscription
 * has no getter, so it is set only through the constructor.
 */
package com.daltatro.etnamobile.android.entities.operations;

import com.daltatro.etnamobile.android.entities.NotificationInfo;

public class UpdateNotificationSubscriptionOperation extends UserOperation {

    private NotificationInfo NotificationInfo;

    public UpdateNotificationSubscriptionOperation(String ticket, long userId, NotificationInfo notificationInfo) {
        super(ticket, userId);
        NotificationInfo = notificationInfo;
    }
}
