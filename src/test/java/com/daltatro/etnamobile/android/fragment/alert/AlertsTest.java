/*
 * Robolectric tests of the price-alerts tab (PriceAlertsFragment) on the main screen, and of the
 * alert details and forms that open in QuoteDetailsActivity. The tests read the visible
 * RecyclerView rows by symbol and poll with waitFor until the asynchronous requests and the
 * streamed prices show. Some tests change the server's alert records before or during a run,
 * always under a lock on the state object, which type also takes when it reads. Going by the edits
 * and the rows the tests expect, alert 3001 is on ACME and alert 3002 is on UMBR.
 */
package com.daltatro.etnamobile.android.fragment.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.StandInTest;
import com.daltatro.etnamobile.android.activity.QuoteDetailsActivity;
import com.daltatro.etnamobile.android.activity.TabsSwipeActivity;
import com.daltatro.etnamobile.android.entities.Security;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

public class AlertsTest extends StandInTest {

    @Test
    public void theFilterTabsShowTheServersAlertsWithLivePrices() {
        View tab = openAlertsTab(signInThroughLauncher(PASSWORD));
        // The Active filter lists UMBR first, then ACME.
        waitFor("the active alerts", () -> symbols(tab).equals(Arrays.asList("UMBR", "ACME")));
        String price = price(tab, "ACME");
        // The price shown must change from the first value read and still look like a formatted
        // number, such as "1,234.56", which shows that streamed quotes update the row.
        waitFor("a streamed price", () -> !price(tab, "ACME").equals(price) && price(tab, "ACME").matches("[\\d,]+\\.\\d+"));
        tab.findViewById(R.id.triggeredAlertsButton).performClick();
        // The Triggered filter lists only the GLBX alert.
        waitFor("the filtered alerts", () -> symbols(tab).equals(Arrays.asList("GLBX")));
    }

    @Test
    public void aSymbolFromTheSearchOpensTheAlertFormAndTheNewAlertShowsInTheList() {
        TabsSwipeActivity main = signInThroughLauncher(PASSWORD);
        View tab = openAlertsTab(main);
        // The tab's own list must load before searching, so the later wait on the list compares
        // against a settled start.
        waitFor("the active alerts", () -> symbols(tab).size() == 2);
        AutoCompleteTextView search = tab.findViewById(R.id.symbolSearchInput);
        search.setText("UMB");
        // Suggestions load asynchronously, so the test waits for the adapter to have at least one.
        waitFor("the suggestions", () -> search.getAdapter().getCount() > 0);
        // Done comes without a key event, and only Next or Enter picks the suggestion.
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Nothing may have started after Done.
        assertNull(shadowOf(main).peekNextStartedActivity());
        search.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        QuoteDetailsActivity form = startedActivity(main, QuoteDetailsActivity.class);
        // The form receives the chosen security in the selectedSecurity extra.
        assertEquals("UMBR", ((Security) form.getIntent().getSerializableExtra("selectedSecurity")).getSymbol());
        ((EditText) form.findViewById(R.id.alertArgumentInput)).setText("9999");
        form.findViewById(R.id.createAlertButton).performClick();
        // The new UMBR alert joins the two existing active rows.
        waitFor("the new alert in the list", () -> symbols(tab).equals(Arrays.asList("UMBR", "UMBR", "ACME")));
        // The three alerts seen across the filters plus the new one make four on the server.
        assertEquals(4, server.getState().priceAlerts.size());
    }

    @Test
    public void theDetailsStopStartAndModifyTheAlertOnTheServer() {
        TabsSwipeActivity main = signInThroughLauncher(PASSWORD);
        QuoteDetailsActivity details = openDetails(main, openAlertsTab(main), "ACME");
        // The row starting "Last" ends with the alert's argument in two decimals, which is 160.00
        // here and 170.00 after the modification below.
        assertTrue(texts(details.findViewById(R.id.dataList)).stream().anyMatch(t -> t.startsWith("Last") && t.endsWith("160.00")));
        details.getToolbar().getMenu().performIdentifierAction(R.id.stopAlertBtn, 0);
        // Stopping sets the server record's Type to Stopped and swaps the menu's stop item for a
        // start item, and starting reverses both.
        waitFor("the stopped alert", () -> "Stopped".equals(type(3001)) && details.getToolbar().getMenu().findItem(R.id.startAlertBtn) != null);
        details.getToolbar().getMenu().performIdentifierAction(R.id.startAlertBtn, 0);
        waitFor("the started alert", () -> "New".equals(type(3001)) && details.getToolbar().getMenu().findItem(R.id.stopAlertBtn) != null);
        details.getToolbar().getMenu().performIdentifierAction(R.id.modifyAlertBtn, 0);
        QuoteDetailsActivity form = startedActivity(details, QuoteDetailsActivity.class);
        assertEquals("Modify alert", form.getTitle().toString());
        ((EditText) form.findViewById(R.id.alertArgumentInput)).setText("170");
        form.findViewById(R.id.createAlertButton).performClick();
        waitFor("the changed alert", () -> texts(details.findViewById(R.id.dataList)).stream().anyMatch(t -> t.startsWith("Last") && t.endsWith("170.00")));
    }

    @Test
    public void anAlertWhoseConditionThePriceMeetsMovesToTheTriggeredTabAtTheNextRefresh() {
        View tab = openAlertsTab(signInThroughLauncher(PASSWORD));
        waitFor("the active alerts", () -> symbols(tab).size() == 2);
        // The app keeps requesting alerts while the test runs, so the state is changed under its
        // lock.
        synchronized (server.getState()) {
            // The ACME trigger's argument drops to 1.0, a threshold the test expects the current
            // price to meet.
            server.getState().priceAlerts.get(3001L).getAsJsonObject("Trigger").addProperty("Argument", 1.0);
        }
        // No user action reloads the list, so only the periodic refresh can move ACME out of
        // Active; hence waitLong.
        waitLong("the timer's refresh", () -> symbols(tab).equals(Arrays.asList("UMBR")));
        tab.findViewById(R.id.triggeredAlertsButton).performClick();
        waitFor("the filtered alerts", () -> symbols(tab).equals(Arrays.asList("ACME", "GLBX")));
    }

    @Test
    public void stoppedAlertsAreActiveAndExpiredOnesOther() {
        // A Stopped alert still counts as active, while an Expired one appears only under Other
        // and All.
        synchronized (server.getState()) {
            server.getState().priceAlerts.get(3002L).addProperty("Type", "Stopped");
            server.getState().priceAlerts.get(3001L).addProperty("Type", "Expired");
        }
        View tab = openAlertsTab(signInThroughLauncher(PASSWORD));
        waitFor("the active alerts", () -> symbols(tab).equals(Arrays.asList("UMBR")));
        tab.findViewById(R.id.otherAlertsButton).performClick();
        waitFor("the filtered alerts", () -> symbols(tab).equals(Arrays.asList("ACME")));
        tab.findViewById(R.id.allAlertsButton).performClick();
        waitFor("the filtered alerts", () -> symbols(tab).equals(Arrays.asList("UMBR", "ACME", "GLBX")));
    }

    @Test
    public void stoppingAnAlertTheServerNoLongerHasShowsItsError() {
        TabsSwipeActivity main = signInThroughLauncher(PASSWORD);
        QuoteDetailsActivity details = openDetails(main, openAlertsTab(main), "UMBR");
        synchronized (server.getState()) {
            // The alert is removed only after its details are open, so the stop request names an
            // alert the server no longer holds.
            server.getState().priceAlerts.remove(3002L);
        }
        details.getToolbar().getMenu().performIdentifierAction(R.id.stopAlertBtn, 0);
        waitFor("the error", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains(details.getString(R.string.errorInternalServer)));
    }

    @Test
    public void aFailedAlertListEndsTheLoading() {
        synchronized (server.getState()) {
            // Adds an alert for security 999 under another user id, which the test expects to make
            // the list request fail.
            server.getState().priceAlerts.put(1L, JsonParser.parseString("{\"UserId\":\"none\",\"Type\":\"New\",\"Trigger\":{\"SecurityId\":999}}").getAsJsonObject());
        }
        View tab = openAlertsTab(signInThroughLauncher(PASSWORD));
        RecyclerView list = tab.findViewById(R.id.dataList);
        waitFor("the list request", () -> endpoints().contains("GetUserPriceAlerts"));
        // After the failure the list must end empty, with no loading row left behind.
        waitFor("no loading row", () -> list.getAdapter().getItemCount() == 0);
        // No error dialog may be showing.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    private static View openAlertsTab(TabsSwipeActivity main) {
        // showTab selects the tab by its title string and returns the fragment of the given class.
        PriceAlertsFragment alerts = showTab(main, R.string.alertsMobile, PriceAlertsFragment.class);
        assertTrue(alerts.isFragmentTabShowing());
        return alerts.getView();
    }

    private static QuoteDetailsActivity openDetails(TabsSwipeActivity main, View tab, String symbol) {
        waitFor("the " + symbol + " row", () -> symbols(tab).contains(symbol));
        row(tab, symbol).performClick();
        QuoteDetailsActivity details = startedActivity(main, QuoteDetailsActivity.class);
        assertFalse(details.isFinishing());
        assertEquals("Alert", details.getTitle().toString());
        return details;
    }

    /**
     * Reads only the rows laid out as children, skipping any without an alertSymbol view, such as
     * a loading row.
     */
    private static List<String> symbols(View tab) {
        ViewGroup rows = tab.findViewById(R.id.dataList);
        List<String> symbols = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView symbol = rows.getChildAt(i).findViewById(R.id.alertSymbol);
            if (symbol != null) {
                symbols.add(symbol.getText().toString());
            }
        }
        return symbols;
    }

    /**
     * Returns the first row with a text equal to the symbol, and throws AssertionError when there
     * is none.
     */
    private static View row(View tab, String symbol) {
        ViewGroup rows = tab.findViewById(R.id.dataList);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains(symbol)) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no " + symbol + " row");
    }

    private static String price(View tab, String symbol) {
        return ((TextView) row(tab, symbol).findViewById(R.id.alertPrice)).getText().toString();
    }

    /**
     * Reads an alert's current Type from the server under the same lock the edits use.
     */
    private String type(long id) {
        synchronized (server.getState()) {
            return server.getState().priceAlerts.get(id).get("Type").getAsString();
        }
    }

    /** As waitFor, over the list's 20 s refresh period. */
    private static void waitLong(String what, BooleanSupplier condition) {
        // If the first wait fails with an AssertionError, a second wait runs, so the condition
        // gets two full waitFor periods.
        try {
            waitFor(what, condition);
        } catch (AssertionError e) {
            waitFor(what, condition);
        }
    }
}
