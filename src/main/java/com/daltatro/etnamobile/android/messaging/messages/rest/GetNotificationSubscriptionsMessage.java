/*
 * Posts a UserOperation to the GetNotificationSubscriptions endpoint, named after the class, and
 * reads the reply as a GetNotificationSubscriptionsResponse tagged GET_NOTIFICATION_SUBSCRIPTIONS;
 * renaming the class changes the endpoint.
 */
package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.operations.UserOperation;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.responses.GetNotificationSubscriptionsResponse;

public class GetNotificationSubscriptionsMessage extends BaseRestMessage {

    public GetNotificationSubscriptionsMessage(UserOperation userOperation) {
        super(userOperation, ResponseType.GET_NOTIFICATION_SUBSCRIPTIONS, GetNotificationSubscriptionsResponse.class);
    }
}
