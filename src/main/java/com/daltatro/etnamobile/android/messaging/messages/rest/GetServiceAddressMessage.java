/*
 * Posts RequestData to the GetServiceAddress endpoint, always at the fixed base address and never
 * at a stored session address; the reply, a ServiceAddressResponse, is tagged INIT.
 */
package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.operations.RequestData;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.responses.ServiceAddressResponse;

public class GetServiceAddressMessage extends BaseRestMessage {

    public GetServiceAddressMessage(RequestData requestData) {
        super(requestData, ResponseType.INIT, ServiceAddressResponse.class);
    }
}
