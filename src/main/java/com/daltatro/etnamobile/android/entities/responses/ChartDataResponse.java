package com.daltatro.etnamobile.android.entities.responses;

import com.daltatro.etnamobile.android.entities.ChartData;
import java.util.List;

/** VIEW_CHART reply: the candles of the requested period and interval. */
public class ChartDataResponse extends Response<List<ChartData>> {
}
