/*
 * Shows live market depth for the security passed in the hosting activity's intent, as three
 * lists: bids, asks and recent trades. Incoming MARKET_DEPTH_UPDATE and MARKET_DEPTH_TRADE
 * responses only set a dirty flag per list. A shared Timer runs three tasks, staggered across each
 * 500 ms period, that on the UI thread pull the current data from DataManager into the matching
 * adapter, clear the flag and refresh the no-data label. subscribeToQuotes starts the timers and
 * unsubscribeFromQuotes cancels them and clears DataManager's depth data; the tasks use the
 * adapters built in onActivityCreated. Tapping a depth row opens a limit trade at that row's
 * price.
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
import com.daltatro.etnamobile.android.adapters.MarketDepthBidAskAdapter;
import com.daltatro.etnamobile.android.adapters.MarketDepthTradesAdapter;
import com.daltatro.etnamobile.android.comparators.SortOrderComparator;
import com.daltatro.etnamobile.android.entities.Leg;
import com.daltatro.etnamobile.android.entities.MarketDepthUpdateEntity;
import com.daltatro.etnamobile.android.entities.MarketDepthUpdateEntity.SideType;
import com.daltatro.etnamobile.android.entities.Quote;
import com.daltatro.etnamobile.android.entities.Security;
import com.daltatro.etnamobile.android.entities.Trade;
import com.daltatro.etnamobile.android.entities.enums.OrderType;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.enums.Side;
import com.daltatro.etnamobile.android.entities.enums.SortOrder;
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

public class MarketDepthFragment extends BaseDataFragment implements FragmentOpener<MarketDepthUpdateEntity> {
	/**
	 * Largest number of rows each of the three adapters is told to hold.
	 */
	private static final int DEPTH_MAX_COUNT = 25;
	/**
	 * Period in milliseconds of every refresh task; it is also the window over which the tasks'
	 * start offsets are spread.
	 */
	private static final int REFRESH_RATE = 500;
	/**
	 * Base delay in milliseconds before a refresh task first runs.
	 */
	private static final int REFRESH_DELAY = 500;
	
	private ScreenViewHolder vh;
	
	private MarketDepthBidAskAdapter marketBidAdapter;
	private MarketDepthBidAskAdapter marketAskAdapter;
	private MarketDepthTradesAdapter marketLastAdapter;
	private Timer refreshTimer;
	/**
	 * Kept so cancelTimers can cancel each task and so initTimers knows whether the tasks still
	 * need to be built.
	 */
	private List<TimerTask> refreshTimerTasks;
	
	/**
	 * Set by onMessageOk and read and cleared by the timer tasks on the UI thread, so any number
	 * of updates within one period leads to a single adapter refresh.
	 */
	private boolean bidDataNeedsUpdate;
	private boolean askDataNeedsUpdate;
	private boolean tradesDataNeedsUpdate;
	
	private Security security;
	
	/**
	 * Bids sort by price descending and asks ascending, so on both sides the best price is at the
	 * top.
	 */
	private DepthComparator bidComparator = new DepthComparator(SideType.Bid);
	private DepthComparator askComparator = new DepthComparator(SideType.Ask);
	
	public MarketDepthFragment() {
		// Registers the two response types whose messages reach onMessageOk.
		super(Arrays.asList(ResponseType.MARKET_DEPTH_UPDATE, ResponseType.MARKET_DEPTH_TRADE));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.market_depth_layout, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		vh = new ScreenViewHolder(getView());
		
		bidDataNeedsUpdate = false;
		askDataNeedsUpdate = false;
		tradesDataNeedsUpdate = false;
		
		// If the extra is missing, security stays null; subscribing, unsubscribing and opening a
		// trade then skip their security-dependent work.
		Intent intent = getActivity().getIntent();
		if (intent.hasExtra("selectedSecurity")) {
			security = (Security) intent.getSerializableExtra("selectedSecurity");
		}
		
		// One precision, taken from the security's quote, is shared by all three adapters when
		// they format prices.
		int numberOfFractionalDigits = Quote.getPrecisionFor(DataManager.getInstance().getQuoteFor(security));
		
		int dividerHeight = getContext().getResources().getDimensionPixelSize(R.dimen.listDividerHeight);
		
		// The fragment passes itself as the FragmentOpener, so a tap on a bid or ask row comes
		// back to openDataFragment.
		marketBidAdapter = new MarketDepthBidAskAdapter(getContext(), this, numberOfFractionalDigits);
		marketBidAdapter.sortAndGroupWith(bidComparator);
		marketBidAdapter.setDataListMaxSize(DEPTH_MAX_COUNT);
		initRecyclerView(vh.bidDataList, marketBidAdapter).setPadding(0, 0, 0, dividerHeight);
		vh.bidDataList.addItemDecoration(new VerticalItemDecoration(getContext()));
		
		marketAskAdapter = new MarketDepthBidAskAdapter(getContext(), this, numberOfFractionalDigits);
		marketAskAdapter.sortAndGroupWith(askComparator);
		marketAskAdapter.setDataListMaxSize(DEPTH_MAX_COUNT);
		initRecyclerView(vh.askDataList, marketAskAdapter).setPadding(0, 0, 0, dividerHeight);
		vh.askDataList.addItemDecoration(new VerticalItemDecoration(getContext()));
		
		marketLastAdapter = new MarketDepthTradesAdapter(getContext(), numberOfFractionalDigits);
		marketLastAdapter.setDataListMaxSize(DEPTH_MAX_COUNT);
		initRecyclerView(vh.lastDataList, marketLastAdapter).setPadding(0, 0, 0, dividerHeight);
		vh.lastDataList.addItemDecoration(new VerticalItemDecoration(getContext()));
	}
	
	@Override
	protected void subscribeToQuotes() {
		if (security != null) {
			DataManager.getInstance().subscribeMarketDepth(security);
		}
		
		// Timers start even without a security; the tasks then only act if a response sets a flag.
		initTimers();
	}
	
	@Override
	protected void unsubscribeFromQuotes() {
		if (security != null) {
			DataManager.getInstance().unsubscribeMarketDepth(security);
		}
		
		cancelTimers();
		// The tasks are cancelled before the depth data is cleared, so they are not rescheduled to
		// read it after the clear.
		DataManager.getInstance().clearMarketDepthData();
	}
	
	@Override
	protected void requestData() {}
	
	@Override
	protected void onMessageOk(Response response) {
		super.onMessageOk(response);
		
		// Only flags are set here; the data itself is fetched from DataManager by the timer tasks.
		switch(response.getResponseType()) {
			case MARKET_DEPTH_UPDATE: {
				MarketDepthUpdateEntity depthPatch = (MarketDepthUpdateEntity) response.getResult();
				// An update whose side is neither Bid nor Ask marks nothing.
				if (SideType.Bid.equals(depthPatch.getSide())) {
					bidDataNeedsUpdate = true;
				} else if (SideType.Ask.equals(depthPatch.getSide())) {
					askDataNeedsUpdate = true;
				}
				} break;
			case MARKET_DEPTH_TRADE: {
				tradesDataNeedsUpdate = true;
				} break;
			default:
				break;
		}
	}
	
	private void updateNoDataLabel() {
		// The message shows only when all three lists are empty, and the column header is hidden
		// in exactly that case.
		boolean hasData = (marketBidAdapter.getItemCount() > 0) || (marketAskAdapter.getItemCount() > 0) || (marketLastAdapter.getItemCount() > 0);
		vh.noMarketData.setVisibility(hasData ? View.GONE : View.VISIBLE);
		vh.marketDepthHeader.setVisibility(hasData ? View.VISIBLE : View.GONE);
	}
	
	private void initTimers() {
		// A cancelled java.util.Timer cannot schedule again, so after cancelTimers nulls it a
		// fresh one is made here.
		if (refreshTimer == null) {
			refreshTimer = new Timer();
		}
		
		if (refreshTimerTasks == null) {
			refreshTimerTasks = new ArrayList<TimerTask>();
		}
		
		// Tasks are built only when the list is empty; cancelTimers empties it because a cancelled
		// TimerTask cannot be scheduled again.
		if (refreshTimerTasks.isEmpty()) {
			refreshTimerTasks.add(new TimerTask() {
				@Override
				public void run() {
					// Timer tasks run on the Timer's background thread, so adapter and view work
					// is posted to the UI thread.
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (bidDataNeedsUpdate) {
								marketBidAdapter.update(DataManager.getInstance().getMarketDepthDataFor(SideType.Bid));
								bidDataNeedsUpdate = false;
								updateNoDataLabel();
							}
						}
					});
				}
			});
			
			refreshTimerTasks.add(new TimerTask() {
				@Override
				public void run() {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (askDataNeedsUpdate) {
								marketAskAdapter.update(DataManager.getInstance().getMarketDepthDataFor(SideType.Ask));
								askDataNeedsUpdate = false;
								updateNoDataLabel();
							}
						}
					});
				}
			});
			
			refreshTimerTasks.add(new TimerTask() {
				@Override
				public void run() {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (tradesDataNeedsUpdate) {
								// Trades are updated with a patch from DataManager, while the bid
								// and ask tasks pass a full side list.
								List<Quote> tradesPatch = DataManager.getInstance().getTradesDataPatch();
								marketLastAdapter.update(tradesPatch);
								tradesDataNeedsUpdate = false;
								updateNoDataLabel();
							}
						}
					});
				}
			});
		}
		
		// Tasks are staggered evenly across one refresh period
		for (int taskNumber = 0; taskNumber < refreshTimerTasks.size(); taskNumber++) {
			final TimerTask task = refreshTimerTasks.get(taskNumber);
			try {
				// With three tasks and integer arithmetic the first runs come at 500 + 0 = 500,
				// 500 + 500/3 = 666 and 500 + 1000/3 = 833 ms, each repeating every 500 ms.
				// Exceptions from schedule, such as a task already scheduled, are swallowed so the
				// remaining tasks are still tried.
				refreshTimer.schedule(task, REFRESH_DELAY + (taskNumber * REFRESH_RATE / refreshTimerTasks.size()), REFRESH_RATE);
			} catch (Exception ignored) {
			}
		}
	}
	
	private void cancelTimers() {
		for (final TimerTask task : refreshTimerTasks) {
			task.cancel();
		}
		
		if (refreshTimer != null) {
			refreshTimer.cancel();
		}
		
		// Nulling the timer and emptying the list make the next initTimers build a new Timer and
		// new tasks.
		refreshTimer = null;
		refreshTimerTasks.clear();
	}
	
	@Override
	public void openDataFragment(MarketDepthUpdateEntity data, Class fragmentClass) {
		if (security == null) {
			return;
		}
		
		Side side;
		// A tap on a bid row opens a sell and any other row a buy, taking the other side of the
		// shown price.
		if (SideType.Bid.equals(data.getSide())) {
			side = Side.Sell;
		} else {
			side = Side.Buy;
		}
		
		// Volume comes from the user's stock quantity setting.
		Integer defaultVolume = DataManager.getInstance().getUserSettings().getStocks();
		Leg leg = new Leg(side, defaultVolume, security);
		Trade trade = new Trade(leg);
		trade.setOrderType(OrderType.Limit);
		trade.setPrice(data.getPrice());
		
		// The prefilled trade and security are handed to QuoteDetailsActivity, which is told to
		// show TradeFragment.
		Intent intent = new Intent(getActivity(), QuoteDetailsActivity.class).putExtra("fragmentClassData", TradeFragment.class)
				.putExtra("selectedSecurity", security)
				.putExtra("initTrade", trade);
		
		startActivity(intent);
	}
	
	private class ScreenViewHolder {
		private View noMarketData;
		private View bidMarketData;
		private View askMarketData;
		private View lastMarketData;
		private View marketDepthHeader;
		
		private RecyclerView bidDataList;
		private RecyclerView askDataList;
		private RecyclerView lastDataList;
		
		public ScreenViewHolder(View view) {
			noMarketData = view.findViewById(R.id.noMarketData);
			bidMarketData = view.findViewById(R.id.bidMarketData);
			askMarketData = view.findViewById(R.id.askMarketData);
			lastMarketData = view.findViewById(R.id.lastMarketData);
			marketDepthHeader = view.findViewById(R.id.marketDepthHeaderId);
			
			// Each side's container holds a list with the same id, so each lookup is scoped to its
			// own container.
			bidDataList = (RecyclerView) bidMarketData.findViewById(R.id.dataList);
			askDataList = (RecyclerView) askMarketData.findViewById(R.id.dataList);
			lastDataList = (RecyclerView) lastMarketData.findViewById(R.id.dataList);
		}
	}
	
	private class DepthComparator extends SortOrderComparator<MarketDepthUpdateEntity, Double> {
		SideType sideType;
		
		public DepthComparator(SideType sideType) {
			this.sideType = sideType;
			// Ask sorts ascending; Bid, or any other side, sorts descending.
			this.setSortOrder(SideType.Ask.equals(sideType) ? SortOrder.ASC : SortOrder.DESC);
		}
		
		@Override
		public Double getField(MarketDepthUpdateEntity data) {
			// Price is the only sort key.
			return data.getPrice();
		}
	}
}
