/*
 * Changes a notification subscription: the UpdateNotificationSubscriptionOperation is sent as
 * UPDATE_NOTIFICATION_SUBSCRIPTION, and unlike the settings update, which expects a generic
 * Response, its reply has its own UpdateNotificationSubscriptionResponse class.
 */
package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.operations.UpdateNotificationSubscriptionOperation;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.responses.UpdateNotificationSubscriptionResponse;

public class UpdateNotificationSubscriptionMessage extends BaseRestMessage {

    public UpdateNotificationSubscriptionMessage(UpdateNotificationSubscriptionOperation operation) {
        super(operation, ResponseType.UPDATE_NOTIFICATION_SUBSCRIPTION, UpdateNotificationSubscriptionResponse.class);
    }
}
