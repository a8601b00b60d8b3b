package com.daltatro.etnamobile.android.entities.responses;

import com.daltatro.etnamobile.android.entities.NotificationInfo;
import java.util.List;

/** GET_NOTIFICATION_SUBSCRIPTIONS reply. */
public class GetNotificationSubscriptionsResponse extends Response<List<NotificationInfo>> {
}
