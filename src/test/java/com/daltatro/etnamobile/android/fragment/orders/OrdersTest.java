/*
 * Drives the orders tab of a signed-in main screen and checks the listed order ids against the
 * server state's orders for one account. `openOrdersTab` signs in, shows the tab and waits until
 * the list matches the account's New, PartiallyFilled and Pending orders. `shownIds` and
 * `serverIds` both collect into sorted `TreeSet`s, so comparisons ignore row order and duplicates.
 * Tests then switch filters, publish or edit server orders, tap rows and menu items, and read
 * started intents or shown dialogs. `accountId` is shared state that `serverIds` filters on, so a
 * test that switches accounts must change it before comparing.
 */
package com.daltatro.etnamobile.android.fragment.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.StandInTest;
import com.daltatro.etnamobile.android.activity.QuoteDetailsActivity;
import com.daltatro.etnamobile.android.activity.TabsSwipeActivity;
import com.daltatro.etnamobile.android.adapters.OrdersLayoutAdapter;
import com.daltatro.etnamobile.android.entities.Order;
import com.daltatro.etnamobile.android.entities.Security;
import com.daltatro.etnamobile.android.entities.Trade;
import com.daltatro.etnamobile.android.entities.enums.Side;
import com.daltatro.etnamobile.android.fragment.account.AccountFragment;
import com.daltatro.etnamobile.android.fragment.details.DetailsFragment;
import com.daltatro.etnamobile.android.fragment.trade.TradeFragment;
import com.daltatro.etnamobile.server.State;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

/** The orders tab of the main screen against the stand-in's orders of account 1001. */
@Config(qualifiers = "w400dp-h1600dp")
public class OrdersTest extends StandInTest {

    private TabsSwipeActivity main;
    private View screen;
    /**
     * The account whose orders `serverIds` keeps; only the account-switch test sets it to 1002,
     * and it does so before its next comparison.
     */
    private int accountId = 1001;

    private void openOrdersTab() {
        main = signInThroughLauncher(PASSWORD);
        screen = showTab(main, R.string.ordersMobile, OrdersFragment.class).getView();
        assertEquals(main.getString(R.string.ordersMobile), main.getToolbar().getTitle().toString());
        // The tab starts on the active filter, so the opening list must equal exactly the three
        // active statuses before any test acts on it.
        waitFor("the active orders", () -> shownIds().equals(serverIds("New", "PartiallyFilled", "Pending")));
    }

    private List<Order> rows() {
        // Reads the adapter's data list rather than the laid-out children, so rows scrolled out of
        // view still count.
        return ((OrdersLayoutAdapter) ((RecyclerView) screen.findViewById(R.id.dataList)).getAdapter()).getDataList();
    }

    private Set<Long> shownIds() {
        // A null row maps to id 0, so nulls can be compared; several nulls collapse into one 0 in
        // the set.
        return rows().stream().map(o -> o == null ? 0L : o.getId()).collect(Collectors.toCollection(TreeSet::new));
    }

    private Set<Long> serverIds(String... statuses) {
        // With no statuses every order of the account is kept. For example, `serverIds("Filled")`
        // keeps the orders whose AccountId equals `accountId` and whose Status is Filled, as a
        // sorted set of their Ids.
        return server.getState().orders.values().stream()
                .filter(o -> o.get("AccountId").getAsInt() == accountId && (statuses.length == 0 || Arrays.asList(statuses).contains(o.get("Status").getAsString())))
                .map(o -> o.get("Id").getAsLong()).collect(Collectors.toCollection(TreeSet::new));
    }

    private void filter(int button) {
        screen.findViewById(button).performClick();
    }

    private static long shownCount(String text) {
        // Counts the dialogs still showing whose view tree contains the text, so a test can tell
        // one alert from a repeated one.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && texts(d.getWindow().getDecorView()).contains(text)).count();
    }

    @Test
    public void eachFilterShowsTheServersOrdersAndLegsWaitingForTheirParentShow() throws Exception {
        openOrdersTab();
        filter(R.id.FilledOrdersButton);
        waitFor("the filled orders", () -> serverIds("Filled").equals(shownIds()));
        filter(R.id.CanceledOrdersButton);
        waitFor("the cancelled orders", () -> serverIds("Canceled", "Rejected", "Expired").equals(shownIds()));
        filter(R.id.AllOrdersButton);
        waitFor("all orders", () -> serverIds().equals(shownIds()));
        // A leg whose parent order the app has not seen comes on the data channel.
        JsonObject leg = server.getState().orders.get(5003L).deepCopy();
        // The copy of order 5003 gets id 9001 and points at parent 9000, an id no order in the
        // state uses.
        leg.addProperty("Id", 9001L);
        leg.addProperty("ParentId", 9000L);
        leg.add("Security", server.getState().securities.get(3L));
        // `publish` is looked up with `getDeclaredMethod` and made accessible, then called with
        // entity "Order" and key "1001", the account the tab listens to.
        java.lang.reflect.Method publish = State.class.getDeclaredMethod("publish", String.class, String.class, JsonObject.class);
        publish.setAccessible(true);
        publish.invoke(server.getState(), "Order", "1001", leg);
        // After the legs switch the list must hold exactly the leg 9001 and one null row, seen as
        // id 0.
        screen.findViewById(R.id.switchLegs).performClick();
        waitFor("the waiting leg", () -> shownIds().equals(new TreeSet<>(Arrays.asList(0L, 9001L))));
    }

    @Test
    public void ordersPlacedAndFilledElsewhereChangeTheListAsTheyStreamAndPricesMove() throws Exception {
        openOrdersTab();
        long id = placeElsewhere("Buy", "Limit", 1.0);
        waitFor("the new active order", () -> shownIds().contains(id));
        // The row texts are captured once so the next wait can detect any change a streamed price
        // makes.
        List<String> shown = texts(screen.findViewById(R.id.dataList));
        waitFor("a streamed price", () -> !texts(screen.findViewById(R.id.dataList)).equals(shown));
        // Raising the order's price to 1000 on the server is followed by a wait for the order to
        // leave the active list, and the Filled filter must then show it.
        server.getState().orders.get(id).addProperty("Price", 1000.0);
        waitFor("the fill", () -> !shownIds().contains(id));
        filter(R.id.FilledOrdersButton);
        assertTrue(shownIds().contains(id));
    }

    @Test
    public void aRowOpensTheOrdersDetails() {
        openOrdersTab();
        RecyclerView list = screen.findViewById(R.id.dataList);
        list.getChildAt(0).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(QuoteDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(DetailsFragment.class, next.getSerializableExtra("fragmentClassData"));
        // The started intent carries the tapped row's `Order` under "orderPositionDetails", so the
        // ids must match the first data row.
        assertEquals(rows().get(0).getId(), ((Order) next.getSerializableExtra("orderPositionDetails")).getId());
    }

    @Test
    public void cancelAllCancelsEveryActiveOrderWithOneAlertAtTheEnd() {
        openOrdersTab();
        // Captured before cancelling, since these orders leave the active statuses afterwards.
        Set<Long> active = serverIds("New", "PartiallyFilled", "Pending");
        main.getToolbar().getMenu().performIdentifierAction(R.id.cancelAllBtn, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String done = context.getString(R.string.canceledAllOrdersMessageMobile);
        waitFor("the alert", () -> shownCount(done) == 1);
        assertTrue(serverIds("Canceled").containsAll(active));
        // One CancelOrder request per active order: cancel-all sends a call for each, not a single
        // bulk call.
        assertEquals(active.size(), endpoints().stream().filter("CancelOrder"::equals).count());
        waitFor("the empty active list", () -> texts(screen).contains(context.getString(R.string.noActiveOrdersMobile)));
        // Checked again after the list has emptied, so a second alert shown late would still fail
        // the test.
        assertEquals(1, shownCount(done));
    }

    @Test
    public void theSymbolSearchOpensATradeTicketForThePickedSymbol() {
        openOrdersTab();
        AutoCompleteTextView search = screen.findViewById(R.id.symbolSearchInput);
        search.requestFocus();
        search.setText("GLB");
        // The search for "GLB" must narrow to exactly one suggestion before it is tapped.
        waitFor("the suggestion", () -> search.getAdapter().getCount() == 1);
        // A tap on the first suggestion of the drop-down.
        android.widget.ListView dropDown = new android.widget.ListView(main);
        dropDown.setAdapter(search.getAdapter());
        search.getOnItemClickListener().onItemClick(dropDown, null, 0, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TradeFragment.class, next.getSerializableExtra("fragmentClassData"));
        assertEquals("GLBX", ((Security) next.getSerializableExtra("selectedSecurity")).getSymbol());
        Trade trade = (Trade) next.getSerializableExtra("initTrade");
        assertEquals(Side.Buy, trade.getLegs().get(0).getSide());
        assertEquals("GLBX", trade.getLegs().get(0).getSecurity().getSymbol());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        // Twenty-five Filled copies of order 5001 with ids 6001 to 6025 and CreateDate strings
        // that rise with i, so the newest-first order can be checked.
        for (long i = 1; i <= 25; i++) {
            JsonObject o = server.getState().orders.get(5001L).deepCopy();
            o.addProperty("Id", 6000 + i);
            o.addProperty("CreateDate", String.format("2024-06-%02dT10:00:00", i));
            server.getState().orders.put(6000 + i, o);
        }
        openOrdersTab();
        filter(R.id.FilledOrdersButton);
        // The first page holds at least 20 rows; scrolling to position 19, the last of them, must
        // request the next page.
        waitFor("the first page", () -> rows().size() >= 20);
        ((RecyclerView) screen.findViewById(R.id.dataList)).scrollToPosition(19);
        waitFor("the second page", () -> shownIds().equals(serverIds("Filled")));
        // The request log must contain `"Page":1`, the page after the first.
        assertTrue(server.getState().requests.toString().contains("\"Page\":1"));
        // Each shown row's CreateDate is read back from the server state; sorting a copy in
        // reverse string order and comparing proves the list is newest first.
        List<String> dates = rows().stream().map(o -> server.getState().orders.get(o.getId()).get("CreateDate").getAsString()).collect(Collectors.toList());
        List<String> newestFirst = new ArrayList<>(dates);
        newestFirst.sort(Collections.reverseOrder());
        assertEquals(newestFirst, dates);
    }

    @Test
    public void theAccountRowSwitchesTheAccountThatTheAccountAndOrdersTabsShow() {
        openOrdersTab();
        View account = showTab(main, R.string.accountMobile, AccountFragment.class).getView();
        RecyclerView fields = account.findViewById(R.id.dataList);
        // The account row lists both account ids, and tapping it opens the chooser dialog.
        waitFor("the account row", () -> texts(fields).contains("1001, 1002"));
        for (int i = 0; i < fields.getChildCount(); i++) {
            if (texts(fields.getChildAt(i)).contains("1001, 1002")) fields.getChildAt(i).performClick();
        }
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Demo Margin (1002)", choices.getAdapter().getItem(1));
        // Item 1 is "Demo Margin (1002)"; the wait for 14590.00 confirms the account tab now shows
        // the second account.
        choices.performItemClick(null, 1, 1);
        waitFor("the second account's cash", () -> texts(fields).contains("14590.00"));
        // Switched before the orders comparison, because `serverIds` filters by this id.
        accountId = 1002;
        screen = showTab(main, R.string.ordersMobile, OrdersFragment.class).getView();
        filter(R.id.AllOrdersButton);
        waitFor("its orders", () -> serverIds().equals(shownIds()));
    }

    @Test
    public void aStopOrderWithoutItsStopPriceShowsThePlaceholder() {
        // A Sell Stop copy of order 5003 under id 5100, added before sign-in so it is in the first
        // list.
        JsonObject stop = server.getState().orders.get(5003L).deepCopy();
        stop.addProperty("Id", 5100L);
        stop.addProperty("Type", "Stop");
        stop.addProperty("Side", "Sell");
        server.getState().orders.put(5100L, stop);
        openOrdersTab();
        // The expected row text is the stop-price format filled with the null placeholder string.
        String price = context.getString(R.string.priceStop, context.getString(R.string.nullPrettyValue));
        waitFor("the stop order's row", () -> texts(screen.findViewById(R.id.dataList)).contains(price));
    }

    @Test
    public void aFilterWithoutOrdersSaysSo() {
        // With order 5005 gone, the test expects the Canceled filter to be empty and the
        // no-canceled-orders message to show.
        server.getState().orders.remove(5005L);
        openOrdersTab();
        filter(R.id.CanceledOrdersButton);
        assertTrue(rows().isEmpty());
        assertTrue(texts(screen).contains(context.getString(R.string.noCanceledOrdersMobile)));
    }
}
