/*
 * Tests the security details screen's tabs against the server reached through StandInTest: chart
 * time frames and streamed candles, chart type and position line, the candle details trade button,
 * market depth, time and sales, news, research links and screens stacked over one another. open
 * signs in and calls show, which builds a SecurityDetailsActivity from a watch-list security,
 * selects a tab and returns that tab's fragment view. The details and detailsController fields
 * keep the last activity built by show for later clicks and intent checks. Other helpers read the
 * last chart request, the chart's series and list rows, and check that a started intent is a limit
 * order ticket.
 */
package com.daltatro.etnamobile.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.RecyclerView;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.StandInTest;
import com.daltatro.etnamobile.android.activity.DetailsActivity;
import com.daltatro.etnamobile.android.activity.QuoteDetailsActivity;
import com.daltatro.etnamobile.android.activity.SecurityDetailsActivity;
import com.daltatro.etnamobile.android.adapters.MarketDepthBidAskAdapter;
import com.daltatro.etnamobile.android.entities.ChartData;
import com.daltatro.etnamobile.android.entities.MarketDepthUpdateEntity;
import com.daltatro.etnamobile.android.entities.Trade;
import com.daltatro.etnamobile.android.entities.enums.OrderType;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.enums.Side;
import com.daltatro.etnamobile.android.fragment.trade.TradeFragment;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.utils.FieldFormatUtil;
import com.daltatro.etnamobile.android.utils.JsonUtils;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.stockchart.StockChartView;
import org.stockchart.core.Area;
import org.stockchart.core.StockViewType;
import org.stockchart.series.BarSeries;
import org.stockchart.series.StockSeries;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MarketScreensTest extends StandInTest {

    /**
     * Set by show and reassigned after recreate, so tests always act on the current details
     * activity.
     */
    private SecurityDetailsActivity details;
    private ActivityController<SecurityDetailsActivity> detailsController;

    /** Signs in through the launcher, opens the security's details as the watch list does and selects the tab. */
    private View open(Class<?> fragment, Long securityId) {
        signInThroughLauncher(PASSWORD);
        return show(fragment, securityId);
    }

    private View show(Class<?> fragment, Long securityId) {
        DataManager data = DataManager.getInstance();
        // The security must first appear in the watch lists, because it is passed as the intent's
        // selectedSecurity extra.
        waitFor("the watch lists", () -> data.getWatchListSecurityById(securityId) != null);
        Intent intent = new Intent(context, SecurityDetailsActivity.class).putExtra("selectedSecurity", data.getWatchListSecurityById(securityId));
        detailsController = Robolectric.buildActivity(SecurityDetailsActivity.class, intent).setup();
        details = detailsController.get();
        // The tab index is the class's position in this list, so a class not in it gives index -1
        // and no tab to select.
        List<Class<?>> tabs = Arrays.asList(ChartFragment.class, MarketDepthFragment.class, TimeAndSalesFragment.class, OptionChainFragment.class, NewsListFragment.class);
        ((TabLayout) details.findViewById(R.id.sliding_tabs)).getTabAt(tabs.indexOf(fragment)).select();
        // Idling the main looper lets the selected tab's fragment create its view before it is
        // looked for.
        shadowOf(Looper.getMainLooper()).idle();
        return details.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getClass() == fragment && f.getView() != null).findFirst().get().getView();
    }

    private JsonObject lastChartRequest() {
        // Holds the requests list's lock while streaming it, so appends made under that lock
        // cannot interleave; reduce keeps the last ChartData request, and the result is null if
        // there is none.
        synchronized (server.getState().requests) {
            return server.getState().requests.stream().filter(r -> "ChartData".equals(r.get("Endpoint").getAsString()))
                    .reduce((a, b) -> b).map(r -> r.getAsJsonObject("Body")).orElse(null);
        }
    }

    private static Area area(View screen) {
        return ((StockChartView) screen.findViewById(R.id.chart)).getAreas().get(0);
    }

    private static StockSeries candles(View screen) {
        // Series 1 holds the candles; the test at the first chart check reads series 0 as the
        // volume bars.
        return (StockSeries) area(screen).getSeries().get(1);
    }

    private static RecyclerView list(View screen, int block) {
        return screen.findViewById(block).findViewById(R.id.dataList);
    }

    private static List<String> row(RecyclerView list, int position) {
        // Measures and lays out the list at 1000 by 2000 so the RecyclerView binds its view
        // holders; without a layout the holder lookup finds nothing.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return texts(list.findViewHolderForAdapterPosition(position).itemView);
    }

    private static double number(String text) {
        // Drops thousands separators before parsing, e.g. "66,645.00" becomes 66645.0.
        return Double.parseDouble(text.replace(",", ""));
    }

    private static Trade ticket(Intent intent) {
        // A ticket is a QuoteDetailsActivity hosting TradeFragment with an initTrade extra of a
        // limit order; each check fails the calling test otherwise.
        assertEquals(QuoteDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(TradeFragment.class, intent.getSerializableExtra("fragmentClassData"));
        Trade trade = (Trade) intent.getSerializableExtra("initTrade");
        assertEquals(OrderType.Limit, trade.getOrderType());
        return trade;
    }

    @Test
    public void theChartLoadsCandlesAndVolumeForEachTimeFrameAndTheLastCandleFollowsTheStream() {
        View screen = open(ChartFragment.class, 1L);
        int[] buttons = {R.id.changeChartPeriodToOneDay, R.id.changeChartPeriodToThreeDays, R.id.changeChartPeriodToOneWeek,
                R.id.changeChartPeriodToOneMonth, R.id.changeChartPeriodToThreeMonth, R.id.changeChartPeriodToOneYear};
        // Each pair is the Period in minutes and the Interval in days, matching the button at the
        // same index and the multipliers used in the span check.
        int[][] frames = {{5, 1}, {15, 3}, {15, 7}, {60, 30}, {1440, 90}, {10080, 365}};
        // Walks the buttons from one year down to one day, waiting each time for a request with
        // exactly that pair and for the progress view to be gone.
        for (int i = buttons.length - 1; i >= 0; i--) {
            int[] frame = frames[i];
            screen.findViewById(buttons[i]).performClick();
            waitFor("the candles of " + frame[0] + "/" + frame[1], () -> lastChartRequest() != null
                    && lastChartRequest().get("Period").getAsInt() == frame[0] && lastChartRequest().get("Interval").getAsInt() == frame[1]
                    && screen.findViewById(R.id.chartProgress).getVisibility() == View.GONE);
            StockSeries candles = candles(screen);
            assertTrue(candles.getPointCount() > 1);
            // Each candle must have a matching volume bar in series 0.
            assertEquals(candles.getPointCount(), ((BarSeries) area(screen).getSeries().get(0)).getPointCount());
            long span = candles.getLastPoint().getDate() - candles.getPointAt(0).getDate();
            // The candles must span at most the interval and at least half of it less one period;
            // for 5/1 that is between 42,900,000 and 86,400,000 ms.
            assertTrue(span <= frame[1] * 86400000L && span >= frame[1] * 86400000L / 2 - frame[0] * 60000L);
        }

        int count = candles(screen).getPointCount();
        // Recording starts after the last time frame, one day, has loaded, so only candles
        // streamed from then on are counted.
        Recorder recorder = new Recorder(ResponseType.CANDLE);
        waitFor("two streamed candles", () -> recorder.all(ResponseType.CANDLE).size() >= 2);
        List<?> streamed = recorder.all(ResponseType.CANDLE);
        ChartData candle = (ChartData) recorder.all(ResponseType.CANDLE).get(streamed.size() - 1).getResult();
        assertEquals(candle.getTime().longValue(), candles(screen).getLastPoint().getDate());
        assertEquals(candle.getClose(), candles(screen).getLastPoint().getClose(), 1e-9);
        // The streamed candles may update the last point or add at most one new one, never more.
        assertTrue(candles(screen).getPointCount() - count <= 1);
    }

    @Test
    public void theCustomPickerAsksForTheChosenTimeFrameAndTheTypeButtonCyclesTheChartTypes() {
        View screen = open(ChartFragment.class, 1L);
        screen.findViewById(R.id.changeChartPeriodToCustom).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        List<NumberPicker> wheels = new ArrayList<>();
        // Collects the dialog's NumberPickers in view-tree order, so index 0 is the period wheel
        // and index 1 the interval wheel.
        wheels(picker.getWindow().getDecorView(), wheels);
        wheels.get(0).setValue(2); // one hour
        wheels.get(1).setValue(2); // one week
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The chosen values must come back as Period 60 and Interval 7 in the chart request.
        waitFor("the custom candles", () -> lastChartRequest() != null && lastChartRequest().get("Period").getAsInt() == 60
                && lastChartRequest().get("Interval").getAsInt() == 7 && candles(screen).getPointCount() > 0);

        // Each click moves the candle series to the next type in this order, ending back at
        // candlestick.
        for (StockViewType expected : Arrays.asList(StockViewType.BAR, StockViewType.LINE, StockViewType.CANDLESTICK)) {
            screen.findViewById(R.id.changeChartType).performClick();
            assertEquals(expected, candles(screen).getViewType());
        }
    }

    private static void wheels(View view, List<NumberPicker> found) {
        // Depth-first search that adds every NumberPicker and does not look inside one.
        if (view instanceof NumberPicker) {
            found.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) wheels(((ViewGroup) view).getChildAt(i), found);
        }
    }

    @Test
    public void thePositionLineIsDrawnOnceAndTheButtonTogglesIt() {
        signInThroughLauncher(PASSWORD);
        DataManager data = DataManager.getInstance();
        // The position line needs the user's position for this security, so the test waits for
        // both before opening the chart.
        waitFor("the ACME position", () -> data.getWatchListSecurityById(1L) != null && data.getPositionFor(data.getWatchListSecurityById(1L)) != null);
        View screen = show(ChartFragment.class, 1L);
        waitFor("the candles", () -> candles(screen).getPointCount() > 0);
        // Exactly one line after loading shows that it is drawn once and not added again by later
        // loads.
        assertEquals(1, area(screen).getPositionLines().size());
        assertTrue(screen.findViewById(R.id.showPosition).isSelected());

        screen.findViewById(R.id.showPosition).performClick();
        assertEquals(0, area(screen).getPositionLines().size());
        assertEquals(View.GONE, screen.findViewById(R.id.chartLabelPosition).getVisibility());
        screen.findViewById(R.id.showPosition).performClick();
        assertEquals(1, area(screen).getPositionLines().size());
    }

    @Test
    public void candleDetailsShowTheCandleAndTradeOpensALimitTicketAtTheAimedPrice() {
        View screen = open(ChartFragment.class, 1L);
        waitFor("the candles", () -> candles(screen).getPointCount() > 0);
        StockChartView chart = screen.findViewById(R.id.chart);
        // Layout and a draw onto a 1000 by 600 bitmap give the chart its sizes, so touch
        // coordinates map onto candles.
        chart.layout(0, 0, 1000, 600);
        chart.draw(new Canvas(Bitmap.createBitmap(1000, 600, Bitmap.Config.ARGB_8888)));

        long now = SystemClock.uptimeMillis();
        // A tap at x 990, near the right edge, is expected to select the last candle, whose close
        // must then appear in the OHLCV text.
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 990, 300, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 990, 300, 0));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ohlcvSection).getVisibility());
        // A plain tap shows details but not the trade button, which only the AIM mode shows.
        assertEquals(View.GONE, screen.findViewById(R.id.chartTradeBtn).getVisibility());
        String ohlcv = texts(screen.findViewById(R.id.ohlcvText)).get(0);
        assertTrue(ohlcv, ohlcv.contains(FieldFormatUtil.getNumberFormatted(details, candles(screen).getLastPoint().getClose(), 2)));

        area(screen).showDetails(500, 300, Area.CandleDetailsMode.AIM);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.chartTradeBtn).getVisibility());
        // The aimed price label is read before the click so the ticket's limit price can be
        // compared with it within 0.01.
        String aimed = texts(screen.findViewById(R.id.chartLabel)).get(0);
        screen.findViewById(R.id.chartTradeBtn).performClick();
        Trade trade = ticket(shadowOf(details).getNextStartedActivity());
        assertEquals(Side.Buy, trade.getLegs().get(0).getSide());
        // An aimed buy ticket is expected to open for 100 shares.
        assertEquals(100.0, trade.getLegs().get(0).getQuantity(), 0);
        assertEquals(number(aimed), trade.getPrice(), 0.01);
    }

    @Test
    public void marketDepthShowsSortedBidsAsksAndTradesAndALevelOpensALimitTicket() {
        View screen = open(MarketDepthFragment.class, 1L);
        // Each depth block has its own dataList, found inside that block's container.
        RecyclerView bids = list(screen, R.id.bidMarketData), asks = list(screen, R.id.askMarketData), trades = list(screen, R.id.lastMarketData);
        waitFor("the book and trades", () -> bids.getAdapter().getItemCount() >= 3 && asks.getAdapter().getItemCount() >= 3
                && trades.getAdapter().getItemCount() > 0);
        assertEquals(View.GONE, screen.findViewById(R.id.noMarketData).getVisibility());
        // the book refreshes on its own timer: wait for a settled frame of it
        waitFor("bids falling, asks rising, bid below ask", () -> {
            for (int i = 1; i < bids.getAdapter().getItemCount(); i++) {
                // Bids must strictly fall row by row; an equal or rising neighbour fails this
                // frame.
                if (number(row(bids, i - 1).get(0)) <= number(row(bids, i).get(0))) return false;
            }
            for (int i = 1; i < asks.getAdapter().getItemCount(); i++) {
                // Asks must strictly rise row by row.
                if (number(row(asks, i - 1).get(0)) >= number(row(asks, i).get(0))) return false;
            }
            return number(row(bids, 0).get(0)) < number(row(asks, 0).get(0));
        });

        String bidPrice = row(bids, 0).get(0);
        // Tapping the best bid opens a sell ticket at that bid's price, and tapping the best ask
        // opens a buy ticket.
        bids.findViewHolderForAdapterPosition(0).itemView.performClick();
        Trade sell = ticket(shadowOf(details).getNextStartedActivity());
        assertEquals(Side.Sell, sell.getLegs().get(0).getSide());
        assertEquals(number(bidPrice), sell.getPrice(), 1e-9);
        asks.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(Side.Buy, ticket(shadowOf(details).getNextStartedActivity()).getLegs().get(0).getSide());
    }

    @Test
    public void levelsThatHaveGoneAreLeftOutAndTheListKeepsItsBestLevels() {
        MarketDepthBidAskAdapter adapter = new MarketDepthBidAskAdapter(context, (data, cls) -> { }, 2);
        // Orders the levels by price from highest to lowest, as a bid side is shown.
        adapter.sortAndGroupWith((a, b) -> Double.compare(b.getPrice(), a.getPrice()));
        adapter.setDataListMaxSize(2);
        List<MarketDepthUpdateEntity> levels = new ArrayList<>();
        // Four bid levels are given as price and size; the one at 10.2 has size 0.
        for (String level : new String[]{"10.0,100", "10.2,0", "10.1,300", "9.9,200"}) {
            String[] v = level.split(",");
            levels.add(JsonUtils.readObject("{\"Command\":\"Replace\",\"Side\":\"Bid\",\"Price\":" + v[0] + ",\"Size\":" + v[1] + "}",
                    MarketDepthUpdateEntity.class));
        }
        adapter.update(levels);
        // The zero-size 10.2 is dropped, the rest sort as 10.1, 10.0, 9.9, and the cap of 2 keeps
        // 10.1 and 10.0.
        assertEquals(2, adapter.getItemCount());
        assertEquals(10.1, adapter.getDataList().get(0).getPrice(), 0);
        assertEquals(10.0, adapter.getDataList().get(1).getPrice(), 0);
    }

    @Test
    public void timeAndSalesStreamsTheTradesNewestFirst() {
        View screen = open(TimeAndSalesFragment.class, 1L);
        RecyclerView trades = list(screen, R.id.lastMarketData);
        waitFor("three trades", () -> trades.getAdapter().getItemCount() >= 3);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.timeAndSalesHeaderId).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.noMarketData).getVisibility());
        List<String> newest = row(trades, 0);
        // The newest row's first text must be a time in HH:MM:SS form and its second a positive
        // price.
        assertTrue(newest.get(0), newest.get(0).matches("\\d\\d:\\d\\d:\\d\\d"));
        assertTrue(number(newest.get(1)) > 0);
        // The wait passes once a trade with a different time takes the top row, showing new trades
        // are added first.
        waitFor("a newer trade on top", () -> !row(trades, 0).get(0).equals(newest.get(0)));
    }

    @Test
    public void theNewsListShowsTheSymbolsNewsAndAnItemOpensTheArticle() {
        View screen = open(NewsListFragment.class, 1L);
        RecyclerView news = screen.findViewById(R.id.dataList);
        // Security 1 is expected to have exactly two news items, in this order.
        waitFor("the news", () -> news.getAdapter().getItemCount() == 2);
        assertEquals("Acme raises full-year outlook", row(news, 0).get(0));
        assertEquals("Acme opens new plant", row(news, 1).get(0));

        news.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(details).getNextStartedActivity();
        assertEquals(NewsFragment.class, open.getSerializableExtra("fragmentClassData"));
        // The started intent is used to build the article screen directly, as the test cannot
        // follow the start on its own.
        DetailsActivity article = Robolectric.buildActivity(DetailsActivity.class, open).setup().get();
        assertEquals("n1", article.getTitle().toString());
        WebView web = article.findViewById(R.id.webInfoPlaceHolder);
        ShadowWebView.LoadData page = shadowOf(web).getLastLoadData();
        // As the web view reads it: base64, or else URL-encoded text that ends at a '#'.
        String shown = "base64".equals(page.encoding) ? new String(Base64.decode(page.data, Base64.DEFAULT), StandardCharsets.UTF_8)
                : Uri.decode(page.data.split("#")[0]);
        assertTrue(shown, shown.endsWith("strong anvil sales, up 12% to rank #1."));
    }

    /** A quote screen opened over another leaves the first its own tabs, which it saves once covered. */
    @Test
    public void aQuoteScreenOpenedOverAnotherLeavesItItsOwnTabs() {
        open(NewsListFragment.class, 1L);
        // Keeps the first screen's controller, because show replaces detailsController with the
        // second screen's.
        ActivityController<SecurityDetailsActivity> first = detailsController;
        first.pause();
        show(NewsListFragment.class, 4L);
        first.saveInstanceState(new Bundle()).stop();
        FragmentPagerAdapter tabs = (FragmentPagerAdapter) ((ViewPager) first.get().findViewById(R.id.pagerContent)).getAdapter();
        // Index 4 is the news tab in show's order; its fragment must still be attached to the
        // first activity.
        assertEquals(first.get(), tabs.getItem(4).getActivity());
    }

    @Test
    public void aTicketLeftWhileItsTutorialShowsLeavesTheQuoteScreenWorking() {
        signInThroughLauncher(PASSWORD);
        waitFor("the watch lists", () -> DataManager.getInstance().getWatchListSecurityById(1L) != null);
        ActivityController<SecurityDetailsActivity> quote = Robolectric.buildActivity(SecurityDetailsActivity.class,
                new Intent(context, SecurityDetailsActivity.class).putExtra("selectedSecurity", DataManager.getInstance().getWatchListSecurityById(1L))).setup();
        ViewGroup content = quote.get().findViewById(android.R.id.content);
        // The tutorial view is the last child of the content view.
        content.getChildAt(content.getChildCount() - 1).performClick(); // a tap hides the chart's tutorial
        quote.get().getToolbar().getMenu().performIdentifierAction(R.id.StockInfoTradeButton, 0);
        // The quote screen is paused before the ticket starts and stopped after, as when one
        // activity covers another.
        quote.pause();
        ActivityController<QuoteDetailsActivity> ticket = startedController(quote.get(), QuoteDetailsActivity.class);
        quote.stop();
        // The ticket is expected to first ask for the order side.
        assertTrue(texts(ticket.get().getWindow().getDecorView()).contains(ticket.get().getString(R.string.selectOrderSideTitle)));
        ticket.get().onBackPressed();
        // The ticket is finished and destroyed before the quote screen resumes, and the quote
        // screen must still show the symbol.
        ticket.pause().stop().destroy();
        quote.start().resume();
        assertTrue(texts(quote.get().getWindow().getDecorView()).contains("ACME"));
    }

    @Test
    public void aSymbolWithoutNewsShowsTheEmptyLabel() {
        // Security 6 is expected to have no news.
        View screen = open(NewsListFragment.class, 6L);
        waitFor("the empty label", () -> screen.findViewById(R.id.emptyNewsLabel).getVisibility() == View.VISIBLE);
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.dataList)).getAdapter().getItemCount());
    }

    @Test
    public void eachResearchTabLoadsItsLinkForTheSymbolAlsoAfterTheScreenIsRecreated() {
        open(ChartFragment.class, 1L);
        // The second pass runs on the recreated activity, checking that the research tabs load
        // again after recreation.
        for (int pass = 0; pass < 2; pass++) {
            TabLayout tabs = details.findViewById(R.id.sliding_tabs);
            for (String topic : new String[]{"Profile", "Analysts"}) {
                for (int i = 0; i < tabs.getTabCount(); i++) {
                    // Finds each tab by its visible text rather than its index.
                    if (topic.contentEquals(tabs.getTabAt(i).getText())) tabs.getTabAt(i).select();
                }
                shadowOf(Looper.getMainLooper()).idle();
                Fragment tab = details.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ResearchWebFragment
                        && details.isItemSelected(f) && f.getView() != null && details.getCustomTabFor(f).getName().equals(topic)).findFirst().get();
                String url = shadowOf((WebView) tab.getView().findViewById(R.id.webInfoPlaceHolder)).getLastLoadedUrl();
                // The loaded URL must be the server's base URL followed by /Research/, the topic
                // and the symbol.
                assertEquals(server.getBaseUrl() + "/Research/" + topic + "/ACME", url);
            }
            // recreate returns a new activity instance, so details is reassigned for the next
            // pass.
            details = detailsController.recreate().get();
        }
    }
}
