/*
 * Posts FeedbackData as JSON to the Feedback endpoint, at the session address once one is stored,
 * and reads the reply into the base Response class, tagged FEEDBACK.
 */
package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.operations.FeedbackData;
import com.daltatro.etnamobile.android.entities.responses.Response;

/** Sends the user's feedback with its screenshots. */
public class FeedbackMessage extends BaseRestMessage {

    public FeedbackMessage(FeedbackData data) {
        super(data, ResponseType.FEEDBACK, Response.class);
    }
}
