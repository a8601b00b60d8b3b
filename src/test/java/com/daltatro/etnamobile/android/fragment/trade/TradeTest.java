/*
 * Opens `QuoteDetailsActivity` with the fragment class, security and optional trade extras that
 * the quote screens pass, fills in ticket fields, and checks the order that reaches the server
 * state. `acme` signs in and returns the watch-list security with id 1. `open` builds the screen
 * and records its controller in `screens`. `verifyAndPlace` taps trade, confirms the verification
 * and success dialogs, destroys the finishing ticket's controller and returns the order with the
 * highest id. The option tests build their ticket from legs picked in the chain.
 */
package com.daltatro.etnamobile.android.fragment.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.StandInTest;
import com.daltatro.etnamobile.android.activity.QuoteDetailsActivity;
import com.daltatro.etnamobile.android.entities.Leg;
import com.daltatro.etnamobile.android.entities.Security;
import com.daltatro.etnamobile.android.entities.Trade;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.enums.Side;
import com.daltatro.etnamobile.android.fragment.OptionChainFragment;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The stock and option tickets and the option chain, opened as the quote screens open them. */
@Config(qualifiers = "w400dp-h2000dp")
public class TradeTest extends StandInTest {

    private Security acme() {
        signInThroughLauncher(PASSWORD);
        // The security comes from the app's watch-list data, which only fills in after sign-in.
        waitFor("ACME", () -> DataManager.getInstance().getWatchListSecurityById(1L) != null);
        return DataManager.getInstance().getWatchListSecurityById(1L);
    }

    private QuoteDetailsActivity open(Class<?> fragment, Security security, Trade trade) {
        Intent intent = new Intent(context, QuoteDetailsActivity.class).putExtra("fragmentClassData", fragment)
                .putExtra("selectedSecurity", security);
        // The option chain is opened without a trade, so the extra is only put when one is given.
        if (trade != null) intent.putExtra("initTrade", trade);
        return track(Robolectric.buildActivity(QuoteDetailsActivity.class, intent).setup());
    }

    /** Screens that finish are destroyed as the system would, so they stop listening. */
    private final List<ActivityController<QuoteDetailsActivity>> screens = new ArrayList<>();

    /**
     * Returns the built activity after adding its controller to the list `verifyAndPlace`
     * searches.
     */
    private QuoteDetailsActivity track(ActivityController<QuoteDetailsActivity> controller) {
        screens.add(controller);
        return controller.get();
    }

    private static AlertDialog dialogWith(String text) {
        waitFor("a dialog with " + text, () -> {
            // Polls only the latest dialog, so an earlier dialog holding the text does not count.
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof AlertDialog && d.isShowing() && texts(d.getWindow().getDecorView()).stream().anyMatch(t -> t.contains(text));
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** A view of the screen's fragment (the quote screen's own toolbar has a trade button too). */
    @SuppressWarnings("unchecked")
    private static <T extends View> T view(Activity a, int id) {
        // Returns the view from the first ticket or chain fragment that has a view, and throws an
        // `AssertionError` when none has, so a wrong screen fails with a message.
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            if ((f instanceof BaseTradeFragment || f instanceof OptionChainFragment) && f.getView() != null) {
                return (T) f.getView().findViewById(id);
            }
        }
        throw new AssertionError("no ticket or chain on the screen");
    }

    private static void set(Activity a, int id, String text) {
        ((EditText) view(a, id)).setText(text);
    }

    private JsonObject newestOrder() {
        // Relies on each new order getting a higher id than any order already in the state.
        return server.getState().orders.get(Collections.max(server.getState().orders.keySet()));
    }

    /** Verify shows the server's verification; placing it gives the success alert and the order on the server. */
    private JsonObject verifyAndPlace(Activity ticket) {
        // Counts orders first; a replacement also adds an order, so the same check holds for
        // modifications.
        int before = server.getState().orders.size();
        view(ticket, R.id.tradeButton).performClick();
        AlertDialog verify = dialogWith("Estimated cost");
        verify.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog done = dialogWith(ticket.getString(R.string.successfulPlaceMobile));
        assertTrue(server.getState().orders.size() > before);
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs pending main-thread work so the ticket has begun finishing before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ticket.isFinishing());
        for (ActivityController<QuoteDetailsActivity> c : screens) {
            // Only the controller of this ticket is destroyed; other tracked screens keep their
            // state.
            if (c.get() == ticket) c.pause().stop().destroy();
        }
        return newestOrder();
    }

    @Test
    public void aStockLimitOrderIsVerifiedAndPlaced() {
        Security acme = acme();
        QuoteDetailsActivity ticket = open(TradeFragment.class, acme, new Trade(new Leg(Side.Buy, 100, acme)));
        ((RadioButton) view(ticket, R.id.sellOrderBtn)).performClick();
        ((RadioButton) view(ticket, R.id.LimitButton)).performClick();
        assertEquals(View.VISIBLE, view(ticket, R.id.limitPriceField).getVisibility());
        assertEquals(View.GONE, view(ticket, R.id.stopPriceField).getVisibility());
        ((RadioButton) view(ticket, R.id.GoodTillCancelButton)).performClick();
        set(ticket, R.id.quantityField, "10");
        set(ticket, R.id.limitPriceField, "999.5");
        // The picker enables once exchanges have loaded; placing earlier could send the order
        // without them.
        waitFor("exchanges", () -> ((Spinner) view(ticket, R.id.exchangePicker)).isEnabled());

        JsonObject order = verifyAndPlace(ticket);
        assertEquals("Sell", order.get("Side").getAsString());
        assertEquals("Limit", order.get("Type").getAsString());
        assertEquals("GoodTillCancel", order.get("TimeInForce").getAsString());
        assertEquals(10, order.get("Quantity").getAsInt());
        assertEquals(999.5, order.get("Price").getAsDouble(), 1e-9);
        // NASDAQ is expected although the test never touches the picker.
        assertEquals("NASDAQ", order.get("Exchange").getAsString());
    }

    @Test
    public void aMissingQuantityIsRefusedBeforeVerifying() {
        Security acme = acme();
        QuoteDetailsActivity ticket = open(TradeFragment.class, acme, new Trade(new Leg(Side.Buy, 100, acme)));
        set(ticket, R.id.quantityField, "");
        view(ticket, R.id.tradeButton).performClick();
        shadowOf(ticket.getMainLooper()).idle();
        assertNotNull(((EditText) view(ticket, R.id.quantityField)).getError());
        assertFalse(endpoints().contains("VerifyOrder"));
    }

    @Test
    public void anOpenOrderIsModifiedByReplacingIt() {
        acme();
        waitFor("order 5003", () -> DataManager.getInstance().getOrderById(5003L) != null);
        // The ticket is built from the app's copy of order 5003, so it opens in replace mode with
        // that order's values.
        Trade trade = new Trade(DataManager.getInstance().getOrderById(5003L));
        QuoteDetailsActivity ticket = open(TradeFragment.class, trade.getParentSecurity(), trade);
        // The side cannot be changed when modifying, and the limit price starts from the order's
        // 70.00.
        assertFalse(view(ticket, R.id.sellOrderBtn).isEnabled());
        assertEquals("70.00", ((EditText) view(ticket, R.id.limitPriceField)).getText().toString());
        set(ticket, R.id.limitPriceField, "71");

        JsonObject order = verifyAndPlace(ticket);
        assertTrue(endpoints().contains("ReplaceTrade"));
        // The old order is marked Replaced and the new one, found as the highest id, carries the
        // price 71.
        assertEquals("Replaced", server.getState().orders.get(5003L).get("Status").getAsString());
        assertEquals(71.0, order.get("Price").getAsDouble(), 1e-9);
    }

    @Test
    public void theUsersDefaultExchangeIsPreselected() {
        // Replacing the first brace puts `"ExchangeType":"ARCA"` as the first key of user 1's
        // settings JSON.
        server.getState().userSettings.put(1L, server.getState().userSettings.get(1L).replaceFirst("\\{", "{\"ExchangeType\":\"ARCA\","));
        Security acme = acme();
        QuoteDetailsActivity ticket = open(TradeFragment.class, acme, new Trade(new Leg(Side.Buy, 100, acme)));
        Spinner picker = view(ticket, R.id.exchangePicker);
        waitFor("exchanges", picker::isEnabled);
        assertEquals("ARCA", picker.getSelectedItem());
    }

    @Test
    public void aSymbolWithoutExchangesGetsTheBlankEntry() {
        synchronized (server.getState()) {
            // Clears the exchange list and security 1's own Exchange under the state's lock, so no
            // exchange is known for the symbol.
            server.getState().exchanges.asList().clear();
            server.getState().securities.get(1L).remove("Exchange");
        }
        Security acme = acme();
        // Created before the ticket opens so the exchanges response cannot arrive unrecorded.
        Recorder recorder = new Recorder(ResponseType.GET_EXCHANGES_BY_SYMBOL);
        QuoteDetailsActivity ticket = open(TradeFragment.class, acme, new Trade(new Leg(Side.Buy, 100, acme)));
        waitFor("the symbol's exchanges", () -> recorder.first(ResponseType.GET_EXCHANGES_BY_SYMBOL) != null);
        shadowOf(Looper.getMainLooper()).idle();
        Spinner picker = view(ticket, R.id.exchangePicker);
        // With no exchanges the picker holds a single empty entry, which is also the selection.
        assertEquals(1, picker.getCount());
        assertEquals("", picker.getSelectedItem());
    }

    /** Chooses two calls in the chain and opens the option ticket with them. */
    private QuoteDetailsActivity optionTicketFromChain() {
        Security acme = acme();
        QuoteDetailsActivity chain = open(OptionChainFragment.class, acme, null);
        RecyclerView rows = view(chain, R.id.optionChainList);
        // Waits until all three strikes are both in the adapter and laid out as children, since
        // rows are tapped by child index.
        waitFor("strikes", () -> rows.getAdapter().getItemCount() == 3 && rows.getChildCount() == 3);
        assertTrue(texts(rows.getChildAt(0)).contains("140.00"));
        // One tap on the first call and three on the second: the repeated taps select, unselect
        // and select again, leaving 1 + 1 = 2 legs.
        rows.getChildAt(0).findViewById(R.id.optionCallCell).performClick();
        rows.getChildAt(1).findViewById(R.id.optionCallCell).performClick();
        rows.getChildAt(1).findViewById(R.id.optionCallCell).performClick();
        rows.getChildAt(1).findViewById(R.id.optionCallCell).performClick();
        assertEquals(2, DataManager.getInstance().getLegsForTicket().size());
        view(chain, R.id.optionTicketButton).performClick();
        // The chain's button starts a new `QuoteDetailsActivity` for the option ticket, which is
        // tracked like the others.
        return track(startedController(chain, QuoteDetailsActivity.class));
    }

    @Test
    public void chosenOptionsMakeASpreadThatIsVerifiedPlacedAndModified() {
        QuoteDetailsActivity ticket = optionTicketFromChain();
        RecyclerView legs = view(ticket, R.id.dataList);
        waitFor("two legs", () -> legs.getChildCount() == 2);
        ((RadioButton) legs.getChildAt(1).findViewById(R.id.sellOrderBtn)).performClick();
        TextView strategy = view(ticket, R.id.strategyInfo);
        assertEquals(ticket.getString(R.string.strategyVerticalSpread), strategy.getText().toString());
        // Waits until the market line shows a debit amount, so the quote has been priced before a
        // limit is set.
        waitFor("the debit", () -> ((TextView) view(ticket, R.id.marketInfo)).getText().toString().matches("Market: [0-9.,]+ debit"));
        ((RadioButton) view(ticket, R.id.LimitButton)).performClick();
        set(ticket, R.id.limitPriceField, "0.05");

        JsonObject order = verifyAndPlace(ticket);
        assertEquals(2, order.getAsJsonArray("Legs").size());
        assertEquals(0.05, order.get("Price").getAsDouble(), 1e-9);

        long id = order.get("Id").getAsLong();
        // The order must have reached the app with its legs, because the `Trade` for modifying is
        // built from them.
        waitFor("the spread order", () -> DataManager.getInstance().getOrderById(id) != null
                && !DataManager.getInstance().getOrderById(id).getLegs().isEmpty());
        Trade trade = new Trade(DataManager.getInstance().getOrderById(id));
        // The modify ticket is opened directly with the placed order's `Trade` and the option
        // ticket mode extra set to true.
        Intent intent = new Intent(context, QuoteDetailsActivity.class).putExtra("fragmentClassData", OptionTradeFragment.class)
                .putExtra("selectedSecurity", trade.getParentSecurity()).putExtra("initTrade", trade).putExtra("optionTicket_Mode_Data", true);
        QuoteDetailsActivity modify = track(Robolectric.buildActivity(QuoteDetailsActivity.class, intent).setup());
        set(modify, R.id.limitPriceField, "0.04");
        JsonObject replacement = verifyAndPlace(modify);
        // Placing the modified spread marks the first order Replaced and yields a new order priced
        // 0.04.
        assertEquals("Replaced", server.getState().orders.get(id).get("Status").getAsString());
        assertEquals(0.04, replacement.get("Price").getAsDouble(), 1e-9);
    }

    @Test
    public void theSpreadsPickerFollowsTheUsersSettings() {
        // Sets MaxSpreadsQuantity to 50 and Spreads from 1 to 3 in user 1's settings, so the
        // spreads dialog picker must show 50 as its maximum and 3 as its value.
        server.getState().userSettings.put(1L, server.getState().userSettings.get(1L).replaceFirst("\\{", "{\"MaxSpreadsQuantity\":50,").replace("\"Spreads\":1", "\"Spreads\":3"));
        QuoteDetailsActivity ticket = optionTicketFromChain();
        view(ticket, R.id.spreadsNumberText).performClick();
        NumberPicker picker = ShadowDialog.getLatestDialog().findViewById(R.id.numberSettingPicker);
        assertEquals(50, picker.getMaxValue());
        assertEquals(3, picker.getValue());
    }
}
