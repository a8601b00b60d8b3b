/*
 * Robolectric tests of the quote screen against the in-process server. Each test signs in through
 * the login screen, builds QuoteDetailsActivity with a fragment class and a security as intent
 * extras, and checks what it shows and what lands in the server's state. Some tests change the
 * server's app settings before signing in to reach other branches. Moves from the quote screen to
 * another screen pass through the main screen, which the helpers replay by hand.
 */
package com.daltatro.etnamobile.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.StandInTest;
import com.daltatro.etnamobile.android.activity.locate.LocateMonitorActivity;
import com.daltatro.etnamobile.android.entities.Leg;
import com.daltatro.etnamobile.android.entities.Position;
import com.daltatro.etnamobile.android.entities.Ticket;
import com.daltatro.etnamobile.android.entities.Trade;
import com.daltatro.etnamobile.android.entities.WatchListSecurity;
import com.daltatro.etnamobile.android.entities.enums.Side;
import com.daltatro.etnamobile.android.fragment.alert.CreatePriceAlertFragment;
import com.daltatro.etnamobile.android.fragment.details.DetailsFragment;
import com.daltatro.etnamobile.android.fragment.trade.TradeFragment;
import com.daltatro.etnamobile.android.managers.AccountInfoStoreManager;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.messaging.messages.rest.WatchListMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class QuoteScreenTest extends StandInTest {

    @Test
    public void theHeaderShowsTheStreamedQuoteAndTheSymbolIsAddedToAndRemovedFromTheWatchList() {
        signInThroughLauncher(PASSWORD);
        QuoteDetailsActivity quote = alertScreen(security(4), null);
        assertEquals("UMBR", text(quote, R.id.securityName));
        assertEquals("Umbrella Biotech", text(quote, R.id.securityDescription));
        // The pattern takes digits with grouping commas and exactly two decimals, such as
        // 1,234.56; anything else, an empty field included, keeps the wait going.
        waitFor("the streamed last price", () -> text(quote, R.id.lastField).matches("[\\d,]+\\.\\d{2}"));
        // Commas are stripped before parsing, and a tolerance of 5.0 lets a price that moved since
        // it was shown still pass.
        assertEquals(server.getState().prices.get(4L).last, Double.parseDouble(text(quote, R.id.lastField).replace(",", "")), 5.0);
        assertEquals("QUOTES DELAYED BY 15 MINUTES", text(quote, R.id.delayField));

        ImageButton watch = quote.findViewById(R.id.quoteActionAddToWatchList);
        // getCreatedFromResId tells which drawable resource the button shows, so the add icon is
        // confirmed before the first click.
        assertEquals(R.drawable.action_add_to_watch_list, shadowOf(watch.getDrawable()).getCreatedFromResId());
        watch.performClick();
        // favorites() reads watch list 11 on the server, so the add is confirmed there and not
        // only on screen.
        waitFor("the symbol in Favorites", () -> favorites().contains(4L));
        // Waiting for isEnabled as well keeps the second click from landing while the button is
        // still disabled.
        waitFor("the remove icon", () -> watch.isEnabled() && shadowOf(watch.getDrawable()).getCreatedFromResId() == R.drawable.action_remove_from_watch_list);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Favorites"));
        watch.performClick();
        waitFor("the symbol out of Favorites", () -> !favorites().contains(4L));
        waitFor("the add icon", () -> watch.isEnabled() && shadowOf(watch.getDrawable()).getCreatedFromResId() == R.drawable.action_add_to_watch_list);
    }

    @Test
    public void theQuoteScreenGoesToThePositionAndToTheSecurityDetailsWhereAnAlertCanBeCreated() {
        signInThroughLauncher(PASSWORD);
        WatchListSecurity acme = security(1);
        // Waits until DataManager holds a position for the security, since the go-to-position
        // button below forwards that position.
        waitFor("the position", () -> DataManager.getInstance().getPositionFor(acme) != null);

        QuoteDetailsActivity quote = alertScreen(acme, null);
        assertFalse(quote.findViewById(R.id.quoteActionCreatePriceAlert).isEnabled());
        quote.findViewById(R.id.quoteActionGoToPositionDetails).performClick();
        // The forwarded intent targets QuoteDetailsActivity again, now carrying DetailsFragment
        // and a Position whose id must be 7001.
        Intent sent = forwardedByMainScreen(quote, QuoteDetailsActivity.class);
        assertEquals(DetailsFragment.class, sent.getSerializableExtra("fragmentClassData"));
        assertEquals(7001L, (long) ((Position) sent.getSerializableExtra("orderPositionDetails")).getId());

        // A new quote screen is built because the first one finished when it forwarded.
        quote = alertScreen(acme, null);
        quote.findViewById(R.id.quoteActionGoToSecurityDetails).performClick();
        SecurityDetailsActivity details = Robolectric.buildActivity(SecurityDetailsActivity.class,
                forwardedByMainScreen(quote, SecurityDetailsActivity.class)).setup().get();
        assertEquals(acme, details.security);
        // texts() returns the visible tab titles in order, so this pins both which tabs exist and
        // their order.
        assertEquals(List.of("Chart", "Depth", "Time & sales", "Options", "News", "Profile", "Analysts"), texts(details.findViewById(R.id.sliding_tabs)));
        // On the details screen the action that would open the details again is expected disabled.
        assertFalse(details.findViewById(R.id.quoteActionGoToSecurityDetails).isEnabled());
        details.findViewById(R.id.quoteActionCreatePriceAlert).performClick();
        // The alert form is started straight from the details screen, with no hop through the main
        // screen.
        Intent alert = shadowOf(details).getNextStartedActivity();
        assertEquals(CreatePriceAlertFragment.class, alert.getSerializableExtra("fragmentClassData"));
        assertEquals(acme, alert.getSerializableExtra("selectedSecurity"));
    }

    @Test
    public void anAlertCreatedFromTheQuoteScreenIsOnTheServer() {
        signInThroughLauncher(PASSWORD);
        QuoteDetailsActivity quote = alertScreen(security(1), null);
        assertEquals("New alert", quote.getTitle().toString());
        ((RadioGroup) quote.findViewById(R.id.alertFieldGroup)).check(R.id.alertFieldAskBtn);
        ((RadioGroup) quote.findViewById(R.id.alertOperatorGroup)).check(R.id.alertOperatorLTEQBtn);
        ((EditText) quote.findViewById(R.id.alertArgumentInput)).setText("175");
        // Counting alerts first lets the wait see the new one, which is then read at that index;
        // this relies on priceAlerts keeping insertion order.
        int before = server.getState().priceAlerts.size();
        quote.findViewById(R.id.createAlertButton).performClick();
        waitFor("the new alert", () -> server.getState().priceAlerts.size() > before);
        JsonObject trigger = new ArrayList<>(server.getState().priceAlerts.values()).get(before).getAsJsonObject("Trigger");
        assertEquals(1L, trigger.get("SecurityId").getAsLong());
        assertEquals("Ask", trigger.get("Field").getAsString());
        assertEquals("LessOrEqual", trigger.get("Operator").getAsString());
        // The typed text 175 must arrive as a number, compared within 0.001.
        assertEquals(175.0, trigger.get("Argument").getAsDouble(), 0.001);
        // The toast is checked only once the screen is closing, after the alert has reached the
        // server.
        waitFor("the screen to close", quote::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Alert created: ACME"));
    }

    @Test
    public void theLocateMonitorShowsTheSecurityAndATradeOfTen() {
        signInThroughLauncher(PASSWORD);
        QuoteDetailsActivity quote = alertScreen(security(1), null);
        quote.findViewById(R.id.locateMonitorAction).performClick();
        LocateMonitorActivity locate = startedActivity(quote, LocateMonitorActivity.class);
        assertEquals("ACME — Acme Corporation", text(locate, R.id.locateSecurity));
        assertEquals("Buy 10 ACME", text(locate, R.id.locateTrade));
    }

    @Test
    public void theLocateMonitorStaysDisabledWhenTheSettingsSaySo() {
        // Changed before signing in, so the value is already on the server when the app signs in.
        server.getState().appSettings.addProperty("EnableLocate", false);
        signInThroughLauncher(PASSWORD);
        QuoteDetailsActivity quote = alertScreen(security(1), null);
        assertFalse(quote.findViewById(R.id.locateMonitorAction).isEnabled());
    }

    @Test
    public void aTradeTicketHasTheEnvironmentBannerWhenTheSwitcherIsOn() {
        signInThroughLauncher(PASSWORD);
        QuoteDetailsActivity ticket = tradeScreen(security(1));
        // The banner names the server's loopback host and its port, which changes per run, so only
        // the prefix is checked.
        waitFor("the environment banner", () -> text(ticket, R.id.environmentField).startsWith("Trading on 127.0.0.1:"));
    }

    @Test
    public void aTradeTicketHasTheLiveTradingBannerWhenTheSwitcherIsOff() {
        server.getState().appSettings.addProperty("EnableEnvironmentSwitcher", false);
        server.getState().appSettings.addProperty("QuoteScreenBannerType", 2);
        signInThroughLauncher(PASSWORD);
        QuoteDetailsActivity ticket = tradeScreen(security(1));
        TextView banner = ticket.findViewById(R.id.delayField);
        assertEquals("LIVE QUOTES", banner.getText().toString());
        // The background colour must equal the theme's fall colour attribute as the activity
        // resolves it.
        assertEquals(ticket.getColorById(R.attr.chart_ohlcFallColor), ((ColorDrawable) banner.getBackground()).getColor());
    }

    @Test
    public void watchListsArrivingLaterRefreshTheWatchButton() throws Exception {
        signInThroughLauncher(PASSWORD);
        QuoteDetailsActivity quote = alertScreen(security(4), null);
        ImageButton watch = quote.findViewById(R.id.quoteActionAddToWatchList);
        // Adds security 4 to watch list 11 on the server only, then asks the app to reload watch
        // lists; the quote screen already open must show the change.
        server.getState().watchlists.get(11L).getAsJsonArray("SecurityIds").add(4L);
        DataManager.getInstance().sendMessage(new WatchListMessage(new Ticket(AccountInfoStoreManager.getTicket())));
        waitFor("the remove icon", () -> shadowOf(watch.getDrawable()).getCreatedFromResId() == R.drawable.action_remove_from_watch_list);
    }

    /** The price alert form under the quote, as CreatePriceAlert.forSecurity opens it (plus the extras). */
    private QuoteDetailsActivity alertScreen(WatchListSecurity security, Intent extras) {
        // Extras passed in are merged after these two, so any with the same keys replace them.
        Intent intent = new Intent(context, QuoteDetailsActivity.class).putExtra("fragmentClassData", CreatePriceAlertFragment.class)
                .putExtra("selectedSecurity", security);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return Robolectric.buildActivity(QuoteDetailsActivity.class, intent).setup().get();
    }

    /** The stock ticket as the security details' Trade button opens it. */
    private QuoteDetailsActivity tradeScreen(WatchListSecurity security) {
        // The ticket starts as a buy of 100 of the security, passed as initTrade.
        return Robolectric.buildActivity(QuoteDetailsActivity.class, new Intent(context, QuoteDetailsActivity.class)
                .putExtra("fragmentClassData", TradeFragment.class).putExtra("selectedSecurity", security)
                .putExtra("initTrade", new Trade(new Leg(Side.Buy, 100, security)))).setup().get();
    }

    /** The quote screen asks the main screen (and closes), which opens the screen of the type. */
    private Intent forwardedByMainScreen(Activity from, Class<? extends Activity> type) {
        // Takes the intent off the quote screen's queue; it must target the main screen, and the
        // quote screen must already be finishing.
        Intent toMain = shadowOf(from).getNextStartedActivity();
        assertEquals(TabsSwipeActivity.class.getName(), toMain.getComponent().getClassName());
        assertTrue(from.isFinishing());
        // Building the main screen with that intent makes it start the target, whose intent is
        // returned for the caller to check or launch.
        TabsSwipeActivity main = Robolectric.buildActivity(TabsSwipeActivity.class, toMain).setup().get();
        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), sent.getComponent().getClassName());
        return sent;
    }

    private WatchListSecurity security(long id) {
        // The watch lists load after sign-in, so the security is read only once DataManager knows
        // it.
        waitFor("the watch lists", () -> DataManager.getInstance().getWatchListSecurityById(id) != null);
        return DataManager.getInstance().getWatchListSecurityById(id);
    }

    private List<Long> favorites() {
        List<Long> ids = new ArrayList<>();
        // Reads watch list 11's SecurityIds array on the server as longs, in stored order.
        for (JsonElement id : server.getState().watchlists.get(11L).getAsJsonArray("SecurityIds")) {
            ids.add(id.getAsLong());
        }
        return ids;
    }

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if no view
     * has that id.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
