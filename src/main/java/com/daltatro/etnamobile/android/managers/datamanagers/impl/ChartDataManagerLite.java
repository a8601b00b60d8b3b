/*
 * Caches chart candles per symbol, period and interval in a three-level map, asking the server for
 * data the first time a combination is requested. getChartInfo stores an empty ChartInfo
 * placeholder and sends a ChartDataMessage; the VIEW_CHART response fills that placeholder, and
 * streamed CANDLE events replace the last point or append a new one in every interval cached under
 * the streamed symbol and period. Watchlist charts choose period and interval from the security
 * type and exchange state, over a range from UTC midnight of the construction day to now.
 * clearData empties the cache, so later lookups request the data again.
 */
package com.daltatro.etnamobile.android.managers.datamanagers.impl;

import android.content.Context;

import com.daltatro.etnamobile.android.entities.ChartData;
import com.daltatro.etnamobile.android.entities.ChartInfo;
import com.daltatro.etnamobile.android.entities.Security;
import com.daltatro.etnamobile.android.entities.WatchList;
import com.daltatro.etnamobile.android.entities.WatchListSecurity;
import com.daltatro.etnamobile.android.entities.enums.ChartPeriod;
import com.daltatro.etnamobile.android.entities.enums.EtnaSecurityType;
import com.daltatro.etnamobile.android.entities.enums.ExchangeState;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.operations.ChartDataRequest;
import com.daltatro.etnamobile.android.entities.operations.ChartDataRequestExt;
import com.daltatro.etnamobile.android.entities.responses.ChartDataResponse;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.managers.AccountInfoStoreManager;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.managers.SessionData;
import com.daltatro.etnamobile.android.managers.datamanagers.ChartDataManager;
import com.daltatro.etnamobile.android.managers.datamanagers.ExchangeData;
import com.daltatro.etnamobile.android.managers.datamanagers.WatchlistData;
import com.daltatro.etnamobile.android.messaging.messages.rest.ChartDataMessage;
import com.daltatro.etnamobile.android.utils.Constant;
import com.daltatro.etnamobile.android.utils.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class ChartDataManagerLite implements ChartDataManager {

    private final static int chartPeriod = Constant.WL_CHART_PERIOD;
    private final static int chartPeriodFxFuture = Constant.WL_CHART_PERIOD_FX_FUTURE;
    private final static int chartInterval = Constant.WL_CHART_INTERVAL;
    private final static int chartIntervalCustom = Constant.WL_CHART_INTERVAL_CUSTOM;

    /**
     * Keyed symbol, then period, then interval; levels are created on demand by the lookup helpers
     * and removed only by clearData.
     */
    private Map<String, Map<Integer, Map<Integer, ChartInfo>>> data;

    /**
     * Fixed at construction and never refreshed, so an instance that outlives the day keeps the
     * earlier start.
     */
    private long startDayMillis;

    private WatchlistData watchlistData;
    private ExchangeData exchangeData;

    public ChartDataManagerLite(WatchlistData watchlistData, ExchangeData exchangeData) {
        this.watchlistData = watchlistData;
        this.exchangeData = exchangeData;
        data = new HashMap<>();

        Calendar calendar = getCalendar();
        // Truncates the current UTC time to the start of the day by zeroing hours, minutes and
        // seconds.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        startDayMillis = calendar.getTimeInMillis();
    }

    private Calendar getCalendar() {
        return Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public void initResources(Context context) {
    }

    @Override
    public void clearData() {
        data.clear();
    }

    @Override
    public void processEvent(Response response) {
        ResponseType type = response.getResponseType();
        // Other response types are ignored.
        switch (type) {
            case CANDLE:
                processStreamingCandle((Response<ChartData>) response);
                break;
            case VIEW_CHART:
                processViewChart((ChartDataResponse) response);
                break;
        }
    }

    @Override
    public List<ChartData> getChartData(Security security, Integer chartPeriod, Integer chartInterval) {
        ChartInfo chartInfo = getChartInfo(security, chartPeriod, chartInterval);
        if (chartInfo == null) {
            return null;
        }
        return chartInfo.getDataList();
    }

    @Override
    public ChartInfo getChartInfo(Security security, Integer chartPeriod, Integer chartInterval) {
          return getChartInfo(security, chartPeriod, chartInterval, null, null);
    }

    @Override
    public ChartInfo getChartInfo(Security security, Integer chartPeriod, Integer chartInterval, Long from, Long to) {
        // The chartPeriod and chartInterval parameters shadow the static fields of the same names.
        // Null is returned here, and also when the symbol or period is null.
        if (security == null || chartInterval == null) {
            return null;
        }
        Map<Integer, ChartInfo> symbolMap = getMapBySecurityAndChartPeriod(security.getSymbol(), chartPeriod);
        if (symbolMap == null) {
            return null;
        }
        // The placeholder is stored before the request goes out, so repeated calls while waiting
        // send no duplicate request and get the same empty ChartInfo, which fills in later. The
        // from and to bounds count only when the placeholder is created; a later call with another
        // range returns the cached entry without a new request.
        if (!symbolMap.containsKey(chartInterval)) {
            symbolMap.put(chartInterval, new ChartInfo(new ArrayList<ChartData>()));
            requestChartData(security, chartPeriod, chartInterval, from, to);
        }
        return symbolMap.get(chartInterval);
    }

    private Map<Integer, ChartInfo> getMapBySecurityAndChartPeriod(String symbol, Integer chartPeriod) {
        Map<Integer, Map<Integer, ChartInfo>> symbolMap = getMapBySecurity(symbol);
        if (symbolMap == null || chartPeriod == null) {
            return null;
        }
        if (!symbolMap.containsKey(chartPeriod)) {
            symbolMap.put(chartPeriod, new HashMap<Integer, ChartInfo>());
        }
        return symbolMap.get(chartPeriod);
    }

    private Map<Integer, Map<Integer, ChartInfo>> getMapBySecurity(String symbol) {
        if (symbol == null) {
            return null;
        }
        if (!data.containsKey(symbol)) {
            data.put(symbol, new HashMap<Integer, Map<Integer, ChartInfo>>());
        }
        return data.get(symbol);
    }

    private void requestChartData(Security security, Integer chartPeriod, Integer chartInterval, Long start, Long end) {
        Logger.printToLog("CHARTS", "requestChartData: symbol=" + security
                + ", chartPeriod=" + chartPeriod
                + ", chartInterval=" + chartInterval
                + ", start=" + start
                + ", end=" + end);
        // The ranged request is used only when both bounds are given; a single bound falls back to
        // the plain request with no range.
        boolean isExtendedRequest = start != null && end != null;
        try {
            ChartDataRequest request = isExtendedRequest ?
                    new ChartDataRequestExt(AccountInfoStoreManager.getTicket(), security, chartPeriod, chartInterval, start, end) :
                    new ChartDataRequest(AccountInfoStoreManager.getTicket(), security, chartPeriod, chartInterval);
            DataManager.getInstance().sendMessage(new ChartDataMessage(request));
        } catch (SessionData.NotFoundException e) {
            // A missing ticket is reported to DataManager and no request is sent.
            DataManager.getInstance().notifySessionDataNotFound(e);
        } catch (NullPointerException npe) {
            Logger.printToLog(npe);
        }
    }

    private void processViewChart(final ChartDataResponse response) {
        // Period and interval are read back from the original request, so the result lands in the
        // placeholder created for it. A security id missing from the watchlist map yields a null
        // security, getChartInfo returns null and the result is dropped. If the placeholder is
        // gone, for example after clearData, getChartInfo creates a new one and sends a fresh
        // request.
        ChartDataRequest request = (ChartDataRequest) ((ChartDataMessage) response.getMessage()).getData();
        Security security = watchlistData.getWatchListSecuritiesMap().get(request.getSecurityId());
        ChartInfo chartInfo = getChartInfo(security, request.getPeriod(), request.getInterval());
        if (chartInfo != null) {
            chartInfo.updateAllPoints(response.getResult());
        }
    }

    private String getStreamedSymbolName(String chartKey) {
        // The symbol is the text before the first '|'; for a key "S|p:q" it gives "S", and a key
        // without '|' is returned whole.
        String[] symbolKey = chartKey.split("\\|");
        return symbolKey[0];
    }

    private ChartPeriod getStreamedChartPeriod(String chartKey) {
        // The period is the last piece after ':', with ':' put back in front; for "S|p:q" the
        // streamer string is ":q".
        String[] periodKey = chartKey.split(":");
        String periodString = ":" + periodKey[periodKey.length - 1];
        return ChartPeriod.getByStreamerString(periodString);
    }

    private boolean updateLastPoint(ChartInfo chartInfo, ChartData chartData) {
        // With no points yet there is nothing to replace, so false makes the caller append.
        if (chartInfo.getDataList().isEmpty()) {
            return false;
        }
        int lastItemPos = chartInfo.getDataList().size() - 1;
        // A candle with the same time as the last point is an update of that candle and replaces
        // it in place; any other time counts as a new point.
        boolean lastItemUpdate = chartInfo.getDataList().get(lastItemPos).getTime().equals(chartData.getTime());
        if (lastItemUpdate) {
            chartInfo.getDataList().set(lastItemPos, chartData);
        }
        return lastItemUpdate;
    }

    /**
     * The watchlist map is keyed by security id, so finding a security by symbol scans every
     * value.
     */
    private WatchListSecurity tryFindSecurityBySignature(String signature) {
        for (WatchListSecurity security : watchlistData.getWatchListSecuritiesMap().values()) {
            if (security.getSymbol().equals(signature)) {
                return security;
            }
        }
        return null;
    }

    private void addChartPoint(ChartInfo chartInfo, ChartData chartData) {
        chartInfo.addNewPoint(chartData);
    }

    private void processStreamingCandle(final Response<ChartData> response) {
        ChartData chartData = response.getResult();
        // Only completed candles are used; partial ones are dropped.
        if (!chartData.isCompleted()) { return; }

        String chartKey = chartData.Key;
        String symbolName = getStreamedSymbolName(chartKey);
        ChartPeriod chartPeriod = getStreamedChartPeriod(chartKey);
        // The lookup creates empty map levels for a streamed symbol that was never requested, and
        // then the loop below has nothing to update.
        Map<Integer, ChartInfo> symbolMap = getMapBySecurityAndChartPeriod(symbolName, chartPeriod.getPeriodValue());
        if (symbolMap == null) { return; }
        // Each interval cached under this symbol and period receives the same candle.
        for (ChartInfo chartInfo : symbolMap.values()) {
            // try to update last updated chart point
            if (!updateLastPoint(chartInfo, chartData)) {
                // add chart point
                WatchListSecurity security = tryFindSecurityBySignature(symbolName);
                if (security == null) {
                    // This return leaves the whole loop, so when the symbol is not in the
                    // watchlist no remaining interval gets the point either.
                    return;
                }
                addChartPoint(chartInfo, chartData);
                // Only appended candles announce CANDLE_ADDED; an in-place replacement sends no
                // event.
                DataManager.getInstance().sendResponse(new Response<>(chartInfo, ResponseType.CANDLE_ADDED));
            }
        }
    }

    @Override
    public ChartInfo getWatchlistChart(WatchListSecurity security) {
        EtnaSecurityType securityType = security.getSecurityType();
        // The range runs from the stored midnight to now, and it is used only if the chart is not
        // cached yet.
        return getChartInfo(security, getChartPeriod(securityType), getChartInterval(securityType), startDayMillis, getCalendar().getTimeInMillis());
    }

    @Override
    public void updateRequestedWatchlistCharts(WatchList watchList) {
        Logger.printToLog("CHARTS", "updateRequestedWatchlistCharts: " + "watchList=" + watchList);
        if (watchList == null) {
            return;
        }
        for (WatchListSecurity security : watchList.getSecurityList()) {
            // Only securities flagged as chart-valid are requested again, and the flag is cleared
            // so the next call skips them; unlike getChartInfo this sends a request even when a
            // cache entry exists and creates no placeholder.
            if (security.isChartValid()) {
                EtnaSecurityType securityType = security.getSecurityType();
                requestChartData(security, getChartPeriod(securityType), getChartInterval(securityType), startDayMillis, getCalendar().getTimeInMillis());
                security.setChartValid(false);
            }
        }
    }

    private int getChartPeriod(EtnaSecurityType securityType) {
        // Futures and foreign exchange contracts use their own period constant; every other type
        // uses the default.
        switch (securityType) {
            case Future:
            case ForeignExchangeContract:
                return chartPeriodFxFuture;
            default:
                return chartPeriod;
        }
    }

    private int getChartInterval(EtnaSecurityType securityType) {
        ExchangeState exchangeState = exchangeData.getCurrentExchangeState();
        // While the exchange is open every security gets the custom interval; otherwise only
        // futures and foreign exchange contracts get it.
        if (ExchangeState.opened.equals(exchangeState)) {
            return chartIntervalCustom;
        }
        switch (securityType) {
            case Future:
            case ForeignExchangeContract:
                return chartIntervalCustom;
            default:
                return chartInterval;
        }
    }
}
