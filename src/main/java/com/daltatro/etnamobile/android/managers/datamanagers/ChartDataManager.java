/*
 * Declares chart lookups for a security by period and interval, either as ChartData points or as
 * ChartInfo, optionally bounded by from and to, plus the chart of one watch list security and a
 * refresh of the charts requested for a watch list.
 */
package com.daltatro.etnamobile.android.managers.datamanagers;

import com.daltatro.etnamobile.android.entities.ChartData;
import com.daltatro.etnamobile.android.entities.ChartInfo;
import com.daltatro.etnamobile.android.entities.Security;
import com.daltatro.etnamobile.android.entities.WatchList;
import com.daltatro.etnamobile.android.entities.WatchListSecurity;

import java.util.List;

public interface ChartDataManager extends BaseData {
    List<ChartData> getChartData(Security security, Integer period, Integer interval);

    ChartInfo getChartInfo(Security security, Integer period, Integer interval);

    ChartInfo getChartInfo(Security security, Integer period, Integer interval, Long from, Long to);

    ChartInfo getWatchlistChart(WatchListSecurity security);

    void updateRequestedWatchlistCharts(WatchList watchList);
}
