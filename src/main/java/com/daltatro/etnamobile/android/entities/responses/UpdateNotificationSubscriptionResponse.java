package com.daltatro.etnamobile.android.entities.responses;

import com.daltatro.etnamobile.android.entities.NotificationInfo;

/** UPDATE_NOTIFICATION_SUBSCRIPTION reply: the subscription as stored. */
public class UpdateNotificationSubscriptionResponse extends Response<NotificationInfo> {
}
