/*
 * Posts a ChartDataRequest to the ChartData endpoint and reads the reply as a ChartDataResponse;
 * its ResponseType is VIEW_CHART, not a name that matches the class.
 */
package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.operations.ChartDataRequest;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.responses.ChartDataResponse;

public class ChartDataMessage extends BaseRestMessage {

    public ChartDataMessage(ChartDataRequest chartDataRequest) {
        super(chartDataRequest, ResponseType.VIEW_CHART, ChartDataResponse.class);
    }
}
