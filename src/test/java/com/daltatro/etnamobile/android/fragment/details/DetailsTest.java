/*
 * Robolectric tests of DetailsFragment for orders and positions inside QuoteDetailsActivity. The
 * details are opened either by tapping the orders tab or by building the activity around the order
 * or position that DataManager holds after sign-in. The tests cover cancelling with and without
 * the confirmation question, a cancel the server refuses, live updates, and the Replace, Similar,
 * Opposite, Close and Trade actions. Each of those actions starts a ticket whose prefilled Trade
 * is read from the started intent. Settings are turned on by editing the server state's JSON
 * before sign-in, which the app then loads.
 */
package com.daltatro.etnamobile.android.fragment.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.StandInTest;
import com.daltatro.etnamobile.android.activity.QuoteDetailsActivity;
import com.daltatro.etnamobile.android.activity.TabsSwipeActivity;
import com.daltatro.etnamobile.android.entities.BaseTradeInfo;
import com.daltatro.etnamobile.android.entities.Leg;
import com.daltatro.etnamobile.android.entities.Trade;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.enums.Side;
import com.daltatro.etnamobile.android.entities.enums.TraderException;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.fragment.orders.OrdersFragment;
import com.daltatro.etnamobile.android.fragment.trade.OptionTradeFragment;
import com.daltatro.etnamobile.android.fragment.trade.TradeFragment;
import com.daltatro.etnamobile.android.managers.AccountInfoStoreManager;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.Supplier;

/** Order and position details, opened as the orders list and the quote screen open them. */
@Config(qualifiers = "w400dp-h1600dp")
public class DetailsTest extends StandInTest {

    private QuoteDetailsActivity open(BaseTradeInfo info) {
        // The fragment class travels in fragmentClassData and the order or position itself in
        // orderPositionDetails.
        return Robolectric.buildActivity(QuoteDetailsActivity.class, new Intent(context, QuoteDetailsActivity.class)
                .putExtra("fragmentClassData", DetailsFragment.class).putExtra("orderPositionDetails", info)).setup().get();
    }

    /** Signs in, then opens the details of what the app holds once it holds it. */
    private QuoteDetailsActivity openLive(Supplier<BaseTradeInfo> info) {
        signInThroughLauncher(PASSWORD);
        // DataManager fills its orders and positions after sign-in, so the test waits until the
        // supplier returns non-null.
        waitFor("the order or position", () -> info.get() != null);
        return open(info.get());
    }

    private QuoteDetailsActivity openOrder(long id) {
        return openLive(() -> DataManager.getInstance().getOrderById(id));
    }

    /** Taps the INIT order's row on the orders tab of the main screen. */
    private QuoteDetailsActivity openOrderFromTheOrdersTab() {
        TabsSwipeActivity main = signInThroughLauncher(PASSWORD);
        showTab(main, R.string.ordersMobile, com.daltatro.etnamobile.android.fragment.orders.OrdersFragment.class);
        waitFor("the INIT order row", () -> initRow(main) != null);
        initRow(main).performClick();
        return startedActivity(main, QuoteDetailsActivity.class);
    }

    private static View initRow(TabsSwipeActivity main) {
        // findFirst().get() throws if the main screen has no OrdersFragment. The touchables scan
        // returns the first row with a text starting "INIT ", or null so waitFor can keep polling.
        View orders = main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof OrdersFragment)
                .findFirst().get().getView();
        for (View row : orders.getTouchables()) {
            if (texts(row).stream().anyMatch(t -> t.startsWith("INIT "))) {
                return row;
            }
        }
        return null;
    }

    private QuoteDetailsActivity openPosition() {
        return openLive(() -> DataManager.getInstance().getPositionById(7001L));
    }

    private String serverStatus(long id) {
        return server.getState().orders.get(id).get("Status").getAsString();
    }

    private void setting(String name) {
        // Rewrites user 1's settings string so that "name":false becomes "name":true. It does
        // nothing if the setting is not written exactly that way, and it must run before sign-in
        // for the app to load it.
        server.getState().userSettings.put(1L, server.getState().userSettings.get(1L).replace("\"" + name + "\":false", "\"" + name + "\":true"));
    }

    private static boolean shown(String text) {
        // A dialog counts only while it is still showing and one of its texts equals the given
        // text.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && texts(d.getWindow().getDecorView()).contains(text));
    }

    private static Trade ticketTrade(QuoteDetailsActivity from, Class<?> ticket) {
        // getNextStartedActivity removes the intent from the queue, so each ticket action must be
        // followed by exactly one call.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(QuoteDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ticket, next.getSerializableExtra("fragmentClassData"));
        return (Trade) next.getSerializableExtra("initTrade");
    }

    @Test
    public void anOpenOrderIsCancelledAfterTheQuestionAndItsDetailsFollowLive() {
        // The INIT row opens order 5003, whose server status the test then follows.
        QuoteDetailsActivity details = openOrderFromTheOrdersTab();
        Menu menu = details.getToolbar().getMenu();
        assertTrue(texts(details.findViewById(R.id.dataList)).contains("New"));
        menu.performIdentifierAction(R.id.cancelOrderBtn, 0);
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(question.getWindow().getDecorView()).contains(context.getString(R.string.yesMobile)));
        // While the question is up, nothing has been sent: the server still reports New.
        assertEquals("New", serverStatus(5003L));
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the cancel", () -> "Canceled".equals(serverStatus(5003L)));
        waitFor("the success alert", () -> shown(context.getString(R.string.successfulOrderCancel)));
        waitFor("the canceled row", () -> texts(details.findViewById(R.id.dataList)).contains("Canceled"));
        // Once the order is canceled, the cancel item leaves the menu.
        assertNull(menu.findItem(R.id.cancelOrderBtn));
    }

    @Test
    public void withoutTheCancelQuestionTheOrderIsCancelledAtOnce() {
        setting("SkipVerifyCancelOrder");
        QuoteDetailsActivity details = openOrder(5006L);
        details.getToolbar().getMenu().performIdentifierAction(R.id.cancelOrderBtn, 0);
        waitFor("the cancel", () -> "Canceled".equals(serverStatus(5006L)));
        assertFalse(shown(context.getString(R.string.yesMobile)));
    }

    @Test
    public void aCancelTheServerRefusesShowsItsErrorAndEndsTheProgress() {
        setting("SkipVerifyCancelOrder");
        QuoteDetailsActivity details = openOrder(5003L);
        // The server marks the order Filled after the app has loaded it as open, so the cancel is
        // refused.
        server.getState().orders.get(5003L).addProperty("Status", "Filled");
        details.getToolbar().getMenu().performIdentifierAction(R.id.cancelOrderBtn, 0);
        String error = context.getString(TraderException.INTERNAL_SERVER_ERROR.getMessageCode());
        waitFor("the error", () -> shown(error));
        // The cancelling progress dialog must be closed once the error arrives.
        assertFalse(shown(context.getString(R.string.cancellingOrder)));
    }

    @Test
    public void replaceSimilarAndOppositeOpenTheTicketWithTheOrder() {
        QuoteDetailsActivity details = openOrder(5003L);
        Menu menu = details.getToolbar().getMenu();
        menu.performIdentifierAction(R.id.replaceOrderBtn, 0);
        // peek leaves the intent queued, so ticketTrade can still take it after the ticket is
        // built to check its title.
        QuoteDetailsActivity ticket = Robolectric.buildActivity(QuoteDetailsActivity.class, shadowOf(details).peekNextStartedActivity()).setup().get();
        assertEquals(context.getString(R.string.tradeMobile), ticket.getTitle().toString());
        Leg replace = ticketTrade(details, TradeFragment.class).getLegs().get(0);
        // Replace keeps the order's id 5003, so the ticket edits that order. Similar clears the id
        // but keeps Buy and the quantity 40, and Opposite clears the id and flips the side to
        // Sell.
        assertEquals(Long.valueOf(5003L), replace.getId());
        assertEquals(Side.Buy, replace.getSide());
        menu.performIdentifierAction(R.id.similarOrderBtn, 0);
        Leg similar = ticketTrade(details, TradeFragment.class).getLegs().get(0);
        assertNull(similar.getId());
        assertEquals(Side.Buy, similar.getSide());
        assertEquals(40.0, similar.getQuantity(), 0);
        menu.performIdentifierAction(R.id.oppositeOrderBtn, 0);
        Leg opposite = ticketTrade(details, TradeFragment.class).getLegs().get(0);
        assertNull(opposite.getId());
        assertEquals(Side.Sell, opposite.getSide());
    }

    @Test
    public void aPositionCanBeClosedOrTradedThroughTheTicket() {
        QuoteDetailsActivity details = openPosition();
        List<String> rows = texts(details.findViewById(R.id.dataList));
        // Position 7001 shows a quantity of +90, and on failure the message lists every row.
        assertTrue(rows.toString(), rows.contains("+90"));
        // Any change in the row texts shows that the streamed last price reached the screen.
        waitFor("the streamed last price", () -> !texts(details.findViewById(R.id.dataList)).equals(rows));
        details.getToolbar().findViewById(R.id.closeButton).performClick();
        Leg close = ticketTrade(details, TradeFragment.class).getLegs().get(0);
        assertEquals(Side.Sell, close.getSide());
        // Close offers to sell the whole 90.
        assertEquals(90.0, close.getQuantity(), 0);
        details.getToolbar().findViewById(R.id.tradeButton).performClick();
        Intent more = shadowOf(details).peekNextStartedActivity();
        // The Trade action marks its intent with is_from_position, and ticketTrade then takes that
        // same intent from the queue.
        assertTrue(more.getBooleanExtra("is_from_position", false));
        Leg buy = ticketTrade(details, TradeFragment.class).getLegs().get(0);
        assertEquals(Side.Buy, buy.getSide());
        assertEquals(100.0, buy.getQuantity(), 0);
    }

    @Test
    public void withoutTheClosingQuestionThePositionIsSoldAtOnce() {
        setting("SkipVerifyClosingPosition");
        QuoteDetailsActivity details = openPosition();
        details.getToolbar().findViewById(R.id.closeButton).performClick();
        // With the question skipped, a Sell order of 90 on security 1 reaches the server straight
        // away.
        waitFor("the closing order", () -> server.getState().orders.values().stream().anyMatch(o ->
                o.get("SecurityId").getAsLong() == 1 && "Sell".equals(o.get("Side").getAsString()) && o.get("Quantity").getAsDouble() == 90));
        // The position may be either removed or left at zero quantity.
        waitFor("the closed position", () -> !server.getState().positions.containsKey(7001L)
                || server.getState().positions.get(7001L).get("Quantity").getAsDouble() == 0);
    }

    /** A position update that the screen gets after the account data was reloaded still shows. */
    @Test
    public void aPositionUpdateThatLandsAfterAnAccountReloadKeepsTheDetails() throws Exception {
        QuoteDetailsActivity details = openPosition();
        // A position update is processed, then an account reload is requested. Idling the main
        // looper runs what both posted before the rows are read.
        DataManager.getInstance().processEvent(new Response<>(DataManager.getInstance().getPositionById(7001L), ResponseType.POSITION_UPDATE));
        DataManager.getInstance().requestAccountData(AccountInfoStoreManager.getTicket(), AccountInfoStoreManager.getActiveAccount().getId());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(details.findViewById(R.id.dataList)).contains("+90"));
    }

    /** Replace is offered for a multi-leg order when the settings enable it. */
    @Test
    public void aMultilegOrderCanBeReplacedThroughTheOptionTicket() throws Exception {
        signInThroughLauncher(PASSWORD);
        QuoteDetailsActivity details = openSpread();
        // Both legs of the spread are listed.
        assertEquals(2, ((RecyclerView) details.findViewById(R.id.legsList)).getAdapter().getItemCount());
        assertNotNull(details.getToolbar().getMenu().findItem(R.id.replaceOrderBtn));
        details.getToolbar().getMenu().performIdentifierAction(R.id.replaceOrderBtn, 0);
        // A multi-leg replace opens the option ticket with both legs.
        assertEquals(2, ticketTrade(details, OptionTradeFragment.class).getLegs().size());
    }

    /** With multi-leg replace off, plain orders keep Replace and multi-leg orders lose it. */
    @Test
    public void theMultilegReplaceSettingOnlyGatesMultilegOrders() throws Exception {
        // The setting is turned off before openOrder signs in. openSpread then reuses that session
        // for its ticket.
        server.getState().appSettings.addProperty("EnableOrderDetailsMultilegReplaceOrder", false);
        QuoteDetailsActivity plain = openOrder(5003L);
        assertNotNull(plain.getToolbar().getMenu().findItem(R.id.replaceOrderBtn));
        assertNull(openSpread().getToolbar().getMenu().findItem(R.id.replaceOrderBtn));
    }

    /** Places an ACME 150/160 call spread whose limit the market never reaches straight on the stand-in, and opens it. */
    private QuoteDetailsActivity openSpread() throws Exception {
        // The limit of 0.01 keeps the spread open, and the ticket is the one held by the signed-in
        // app.
        String body = "{\"Ticket\":\"" + AccountInfoStoreManager.getTicket() + "\",\"ExecutionTarget\":\"NEW\",\"AccountId\":1001,\"Spreads\":1,"
                + "\"Order\":{\"Type\":\"Limit\",\"Price\":0.01,\"TimeInForce\":\"Day\",\"AllOrNone\":false,\"BuyBack\":false,\"Legs\":["
                + "{\"SecurityId\":102,\"Side\":\"Buy\",\"Quantity\":1},{\"SecurityId\":104,\"Side\":\"Sell\",\"Quantity\":1}]}}";
        // The order is placed with a plain HTTP POST to PlaceTrade, outside the app.
        HttpURLConnection http = (HttpURLConnection) new URL(server.getBaseUrl() + "/PlaceTrade").openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        JsonObject reply = com.google.gson.JsonParser.parseString(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        // The reply's Result is the new order's id.
        long id = reply.get("Result").getAsLong();
        // The test waits until DataManager holds the order and marks it multi-leg, since the
        // details read it from there.
        waitFor("the spread", () -> DataManager.getInstance().getOrderById(id) != null && DataManager.getInstance().getOrderById(id).isMultileg());
        return open(DataManager.getInstance().getOrderById(id));
    }
}
