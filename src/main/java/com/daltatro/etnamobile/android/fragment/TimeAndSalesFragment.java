/*
 * Shows a live time-and-sales list of trades for the security named in the activity's intent.
 * subscribeToQuotes starts the market depth subscription and a 500 ms refresh timer, and
 * unsubscribeFromQuotes stops both and clears DataManager's market depth data. An incoming
 * MARKET_DEPTH_TRADE response only raises a flag. On each tick, the timer's UI-thread runnable
 * pulls DataManager's trades patch into the adapter and then toggles between the header and the
 * no-data label. openDataFragment turns a tapped depth entry into a prefilled limit order and
 * opens the trade screen.
 */
package com.daltatro.etnamobile.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.activity.QuoteDetailsActivity;
import com.daltatro.etnamobile.android.adapters.TimeAndSalesTradesAdapter;
import com.daltatro.etnamobile.android.entities.Leg;
import com.daltatro.etnamobile.android.entities.MarketDepthUpdateEntity;
import com.daltatro.etnamobile.android.entities.Quote;
import com.daltatro.etnamobile.android.entities.Security;
import com.daltatro.etnamobile.android.entities.Trade;
import com.daltatro.etnamobile.android.entities.enums.OrderType;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.enums.Side;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.fragment.trade.TradeFragment;
import com.daltatro.etnamobile.android.interfaces.FragmentOpener;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.views.VerticalItemDecoration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TimeAndSalesFragment extends BaseDataFragment
        implements FragmentOpener<MarketDepthUpdateEntity> {

    //ms
    private static final int REFRESH_RATE = 500;
    /**
     * With the initial delay equal to the period, the first refresh runs 500 ms after subscribing.
     */
    private static final int REFRESH_DELAY = REFRESH_RATE;

    private ScreenViewHolder vh;

    private Security security;
    private TimeAndSalesTradesAdapter marketLastAdapter;

    /**
     * Written by onMessageOk and read and cleared by the timer runnable, both on the UI thread. A
     * burst of trades within one 500 ms tick therefore causes a single adapter update.
     */
    private boolean tradesDataNeedsUpdate;
    private Timer refreshTimer;
    /**
     * A java.util.TimerTask cannot be scheduled again after cancel, so cancelTimers empties this
     * list and initTimers builds a fresh task.
     */
    private List<TimerTask> refreshTimerTasks;


    private Timer mockTradeTimer;

    public TimeAndSalesFragment(){
        // These are the two response types this fragment registers for, and only the trade type
        // triggers a refresh.
        super(Arrays.asList(
                ResponseType.MARKET_DEPTH_UPDATE,
                ResponseType.MARKET_DEPTH_TRADE
        ));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.time_and_sales_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        vh = new ScreenViewHolder(getView());

        tradesDataNeedsUpdate = false;

        Intent i = getActivity().getIntent();

        // Without the extra, security keeps its previous value, which starts as null. The null
        // checks in subscribe, unsubscribe and openDataFragment then skip their work.
        if(i.hasExtra("selectedSecurity"))
            security = (Security) i.getSerializableExtra("selectedSecurity");

        // The precision derived from the current quote goes to the adapter, which takes it at
        // construction.
        Quote marketData = DataManager.getInstance().getQuoteFor(security);
        int precision = Quote.getPrecisionFor(marketData);
        int dividerHeight = getContext().getResources().getDimensionPixelSize(R.dimen.listDividerHeight);
        marketLastAdapter = new TimeAndSalesTradesAdapter(getContext(), precision);
        // The adapter is given a maximum list size of 25 through setDataListMaxSize.
        marketLastAdapter.setDataListMaxSize(25);
        RecyclerView recyclerView = initRecyclerView(vh.lastDataList, marketLastAdapter);
        recyclerView.setPadding(0, 0, 0, dividerHeight);
        VerticalItemDecoration divider = new VerticalItemDecoration(getContext());
        vh.lastDataList.addItemDecoration(divider);
    }

    @Override
    protected void requestData() {
    }

    @Override
    protected void subscribeToQuotes() {
        if(security != null)
            DataManager.getInstance().subscribeMarketDepth(security);

        // Timers start even when security is null, so the list can still show a trades patch sent
        // by other sources.
        initTimers();
    }

    @Override
    protected void unsubscribeFromQuotes() {
        if(security != null)
            DataManager.getInstance().unsubscribeMarketDepth(security);

        cancelTimers();

        // Runs after the subscription and timers have stopped, so no further tick reads the data
        // being cleared.
        DataManager.getInstance().clearMarketDepthData();
    }

    @Override
    protected void onMessageOk(Response response){
        super.onMessageOk(response);
        // MARKET_DEPTH_UPDATE passes only through super, and just trades mark the list for
        // refresh.
        switch (response.getResponseType()){
            case MARKET_DEPTH_TRADE:
                tradesDataNeedsUpdate = true;
                break;
        }
    }


    /**
     * A non-empty list shows the header and hides the no-data label; zero items do the reverse.
     */
    private void updateNoDataLabel() {
        int itemCount = marketLastAdapter.getItemCount();
        boolean dataDisplayed = itemCount > 0;

        vh.noMarketData.setVisibility(dataDisplayed ? View.GONE : View.VISIBLE);
        vh.marketDepthHeader.setVisibility(dataDisplayed ? View.VISIBLE: View.GONE);

    }


    private void initTimers() {

        // The timer is null at first and after cancelTimers, and a cancelled Timer cannot accept
        // new tasks, so a new one is created.
        if(refreshTimer == null){
            refreshTimer = new Timer();
        }
        if(refreshTimerTasks == null){
            refreshTimerTasks = new ArrayList<>();
        }

        // The task is added only when the list is empty, so calling this twice without
        // cancelTimers does not create duplicate tasks.
        if(refreshTimerTasks.isEmpty()){
            refreshTimerTasks.add(new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the Timer's background thread, but the adapter and views
                    // may only be touched on the UI thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(tradesDataNeedsUpdate){
                                List<Quote> tradesDataPatch = DataManager.getInstance().getTradesDataPatch();
                                marketLastAdapter.update(tradesDataPatch);
                                // The flag is cleared only after the patch is applied, so a trade
                                // arriving before this runnable runs is still picked up.
                                tradesDataNeedsUpdate = false;
                                updateNoDataLabel();
                            }
                        }
                    });
                }
            });

        }

        for(int i = 0; i < refreshTimerTasks.size(); i++){
            TimerTask task = refreshTimerTasks.get(i);

            try {
                // The tasks are staggered across one period: task i starts at 500 + i*500/n ms.
                // With two tasks, they start at 500 and 750 ms. Scheduling a task that is already
                // scheduled throws IllegalStateException, which the catch swallows.
                refreshTimer.schedule(task,
                        REFRESH_DELAY + (i * REFRESH_RATE) / refreshTimerTasks.size(),
                        REFRESH_RATE);
            } catch (Exception e) {  }//task was cancelled

        }
    }


    /**
     * Each task is cancelled before the timer. The timer reference is then dropped and the list
     * emptied, so the next initTimers builds everything new.
     */
    private void cancelTimers() {
        for(TimerTask task: refreshTimerTasks){
            task.cancel();
        }

        if(refreshTimer != null)
            refreshTimer.cancel();

        refreshTimer = null;
        refreshTimerTasks.clear();
    }

    @Override
    public void openDataFragment(MarketDepthUpdateEntity entity, Class fragmentClass) {
        if (security == null) return;

        // A tapped bid becomes a Sell and any other side becomes a Buy. For example, a bid at 10.5
        // opens a Sell limit order priced at 10.5.
        Side side = MarketDepthUpdateEntity.SideType.Bid.equals(entity.getSide()) ? Side.Sell : Side.Buy ;
        // The order quantity comes from the user's stock setting, not from the depth entry.
        Integer qty = DataManager.getInstance().getUserSettings().getStocks();

        Trade trade = new Trade(new Leg(side, qty, security));
        trade.setOrderType(OrderType.Limit);
        trade.setPrice(entity.getPrice());

        // QuoteDetailsActivity receives TradeFragment as the fragment to show, together with the
        // security and the prefilled trade.
        startActivity(new Intent(getActivity(), QuoteDetailsActivity.class)
                .putExtra("fragmentClassData", TradeFragment.class)
                .putExtra("selectedSecurity", security)
                .putExtra("initTrade", trade)
        );
    }

    /**
     * Schedules a task that, 500 ms after this call and then every 1000 ms, sends a
     * MARKET_DEPTH_TRADE response through DataManager. The response carries a Quote with volume
     * 100, last 100 and a fixed date, which is the same response type onMessageOk turns into a
     * refresh.
     */
    private void initMockTimer(){
        mockTradeTimer = new Timer();
        TimerTask mockTradeTask = new TimerTask() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Quote quotesDataPatchEntity = new Quote();
                        quotesDataPatchEntity.setVolume(100.0);
                        quotesDataPatchEntity.setLast(100.0);
                        quotesDataPatchEntity.setDate("10/10/2010 12:34:56");

                        DataManager.getInstance().sendResponse(
                                new Response<>(quotesDataPatchEntity, ResponseType.MARKET_DEPTH_TRADE)
                        );

                    }
                });
            }
        };

        try {
            mockTradeTimer.schedule(mockTradeTask, 500, 1000);

        } catch (Exception e) {
            //task was cancelled
        }
    }

    private class ScreenViewHolder {

        private View noMarketData;
        private View lastMarketData;
        private View marketDepthHeader;
        private RecyclerView lastDataList;

        public ScreenViewHolder(View rootView) {
            noMarketData = rootView.findViewById(R.id.noMarketData);
            lastMarketData = rootView.findViewById(R.id.lastMarketData);
            marketDepthHeader = rootView.findViewById(R.id.timeAndSalesHeaderId);
            // The list is looked up inside the lastMarketData view rather than the root, so the
            // layout must nest dataList there.
            lastDataList = lastMarketData.findViewById(R.id.dataList);
        }
    }
}
