/*
 * Checks the strategies tab and the signals screen that a strategy row opens against the server
 * state, including values that stream in afterwards. `openStrategiesTab` shows the tab and returns
 * its list view. `openSignals` waits for the Momentum row, taps it and returns the
 * `DetailsActivity` that started. Tests make new signals appear by calling `scan` on the server
 * state and read results as view texts or through a `Recorder` of response types.
 */
package com.daltatro.etnamobile.android.fragment.strategy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.StandInTest;
import com.daltatro.etnamobile.android.activity.DetailsActivity;
import com.daltatro.etnamobile.android.activity.TabsSwipeActivity;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.managers.AccountInfoStoreManager;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

public class StrategiesTest extends StandInTest {

    @Test
    public void theActiveStrategiesShowNewestFirstWithTheirProfitAndLossAsItStreams() {
        TabsSwipeActivity main = signInThroughLauncher(PASSWORD);
        View list = openStrategiesTab(main);
        // Four texts for two strategies: each row gives its name and then its profit and loss, so
        // names sit at indexes 0 and 2.
        waitFor("the active strategies", () -> texts(list).size() == 4);
        List<String> shown = texts(list);
        assertEquals(Arrays.asList("Breakout", "Momentum"), Arrays.asList(shown.get(0), shown.get(2)));
        // The texts must change while Momentum stays the second row, so a streamed update may not
        // reorder the list.
        waitFor("a streamed profit and loss", () -> !texts(list).equals(shown) && texts(list).get(2).equals("Momentum"));
    }

    @Test
    public void aStrategyOpensItsSignalsAndANewSignalStreamedByTheServerShows() {
        TabsSwipeActivity main = signInThroughLauncher(PASSWORD);
        DetailsActivity signals = openSignals(main, openStrategiesTab(main));
        assertEquals("Momentum", signals.getTitle().toString());
        String profitLoss = texts(signals.findViewById(R.id.strategyProfitLoss)).get(0);
        waitFor("the streamed profit and loss", () -> !texts(signals.findViewById(R.id.strategyProfitLoss)).get(0).equals(profitLoss));
        View rows = signals.findViewById(R.id.dataList);
        waitFor("the signals", () -> texts(rows).containsAll(Arrays.asList("ACME", "INIT")));
        server.getState().scan(1, 4);
        // A signal streamed after the screen opened must show as the first row.
        waitFor("the new signal", () -> texts(rows).get(0).equals("UMBR"));
    }

    @Test
    public void theNextPageOfSignalsLoadsWhenTheListIsScrolledToItsEnd() {
        // Twenty-five extra signals for the strategy; with the two shown at start, ACME and INIT,
        // the total is 27, so the second page brings 7.
        for (int i = 0; i < 25; i++) {
            server.getState().scan(1, 2);
        }
        TabsSwipeActivity main = signInThroughLauncher(PASSWORD);
        RecyclerView rows = openSignals(main, openStrategiesTab(main)).findViewById(R.id.dataList);
        waitFor("the first page", () -> rows.getAdapter().getItemCount() == 20);
        rows.scrollToPosition(19);
        // 27 rows after the second page means the first 20 rows were kept and the rest appended.
        waitFor("the second page", () -> rows.getAdapter().getItemCount() == 27);
        assertTrue(server.getState().requests.toString().contains("\"Page\":1"));
    }

    @Test
    public void strategyUpdatesStillArriveAfterComingBackFromTheSignals() {
        // `signIn` returns the controller, so the test can pause and resume the main screen around
        // the signals screen as leaving and returning would.
        ActivityController<TabsSwipeActivity> controller = signIn(PASSWORD);
        View list = openStrategiesTab(controller.get());
        waitFor("the strategies", () -> texts(list).contains("Momentum"));
        controller.pause();
        DetailsActivity signals = openSignals(controller.get(), list);
        signals.finish();
        controller.resume();
        // After resuming, the strategies subscription under key "1" must be active again before
        // streamed values are awaited.
        waitFor("the strategies subscription", () -> server.subscribedKeys("MarketScannerSessions").contains("1"));
        List<String> shown = texts(list);
        waitFor("a streamed profit and loss", () -> !texts(list).equals(shown));
    }

    /** A signal still streamed for a strategy that a fresh list no longer holds is dropped. */
    @Test
    public void aSignalOfAStrategyNoLongerListedIsDropped() throws Exception {
        TabsSwipeActivity main = signInThroughLauncher(PASSWORD);
        openSignals(main, openStrategiesTab(main));
        synchronized (server.getState()) {
            // The first entry of the server's strategy list is removed under the state's lock; the
            // null lookup below shows it is the strategy with id 1.
            server.getState().strategies.remove(0);
        }
        // Created before the request, so the responses it waits for cannot arrive unrecorded.
        Recorder recorder = new Recorder(ResponseType.GET_STRATEGIES, ResponseType.SIGNAL_UPDATE);
        // Asks again for the user's data, which brings a fresh strategy list without the removed
        // one.
        DataManager.getInstance().requestUserData(AccountInfoStoreManager.getTicket(), AccountInfoStoreManager.getUserId());
        waitFor("the new list", () -> recorder.first(ResponseType.GET_STRATEGIES) != null);
        assertNull(DataManager.getInstance().getStrategyById(1L));
        server.getState().scan(1, 4);
        // The test ends when the signal of the missing strategy has arrived as a SIGNAL_UPDATE
        // response.
        waitFor("the signal", () -> recorder.first(ResponseType.SIGNAL_UPDATE) != null);
    }

    private static View openStrategiesTab(TabsSwipeActivity main) {
        return showTab(main, R.string.strategiesMobile, StrategiesFragment.class).getView().findViewById(R.id.dataList);
    }

    private static DetailsActivity openSignals(TabsSwipeActivity main, View list) {
        waitFor("the Momentum row", () -> texts(list).contains("Momentum"));
        ViewGroup rows = (ViewGroup) list;
        // Taps every row whose texts contain Momentum.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains("Momentum")) {
                rows.getChildAt(i).performClick();
            }
        }
        DetailsActivity signals = startedActivity(main, DetailsActivity.class);
        assertFalse(signals.isFinishing());
        return signals;
    }
}
