/*
 * Exercises the watch-list tab (`QuotesFragmentEx`) in table and tile modes, its symbol search,
 * the chooser of watch lists, the editor screen and changes streamed by the server. Each test
 * first sets table mode in the user defaults. Most tests sign in, wait through `quotes` for the
 * five favorites, act through toolbar menu items or views, and compare screen texts or adapter
 * rows with the server state. Helpers read the server's watch list 11 and list names, send
 * requests straight to server endpoints with the session's ticket, or publish data-channel frames
 * reflectively. One test drives `QuotesTableAdapter` alone, with no sign-in.
 */
package com.daltatro.etnamobile.android.fragment.watchlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.StandInTest;
import com.daltatro.etnamobile.android.TraderApplication;
import com.daltatro.etnamobile.android.activity.DetailsActivity;
import com.daltatro.etnamobile.android.activity.QuoteScreenEditorActivity;
import com.daltatro.etnamobile.android.activity.SecurityDetailsActivity;
import com.daltatro.etnamobile.android.activity.TabsSwipeActivity;
import com.daltatro.etnamobile.android.adapters.QuotesTableAdapter;
import com.daltatro.etnamobile.android.entities.Quote;
import com.daltatro.etnamobile.android.entities.Security;
import com.daltatro.etnamobile.android.entities.WatchListSecurity;
import com.daltatro.etnamobile.android.fragment.watchlist.columns.MiniChartColumn;
import com.daltatro.etnamobile.android.managers.AccountInfoStoreManager;
import com.daltatro.etnamobile.android.utils.JsonUtils;
import com.daltatro.etnamobile.android.views.MiniChartView;
import com.daltatro.etnamobile.server.State;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

public class WatchlistTest extends StandInTest {

    @Before
    public void tableMode() {
        // Runs before each test so every test starts in table mode, whatever mode an earlier test
        // left stored.
        TraderApplication.userDefaultsEx.setQuoteMasterAdapterMode(QuotesFragmentEx.QuoteMasterAdapter.Mode.TABLE_MODE);
    }

    @Test
    public void theCurrentWatchListShowsStreamedQuotesAndChartsInTheTableAndInSortableTiles() {
        TabsSwipeActivity main = signInThroughLauncher(PASSWORD);
        QuotesFragmentEx quotes = quotes(main);
        View table = quotes.getView().findViewById(R.id.dataTable);
        waitFor("the favorites", () -> texts(table).containsAll(Arrays.asList("ACME", "GLBX", "Last", "Chart")));
        assertEquals("FAVORITES", main.getTitle().toString());
        // Every favorite must have a quote with a last price before the tiles are sorted by it.
        waitFor("a streamed last price", () -> quotes.adapter.getDataList().stream().allMatch(s -> s.getQuote() != null && s.getQuote().getLast() != null));
        // Five mini charts, one per favorite, each with more than one point drawn.
        waitFor("the mini charts", () -> charts(table).size() == 5 && charts(table).stream().allMatch(c -> c.getPointCount() > 1));

        // The view button switches to tiles, and the mode is saved as TILE_MODE.
        menu(main, R.id.quotesPanelViewBtn);
        assertEquals(View.VISIBLE, quotes.getView().findViewById(R.id.dataListSection).getVisibility());
        assertEquals("TILE_MODE", AccountInfoStoreManager.loadQuoteViewMode());
        assertEquals(5, ((RecyclerView) quotes.getView().findViewById(R.id.dataList)).getAdapter().getItemCount());
        ViewGroup sortLast = quotes.getView().findViewById(R.id.sortLastBtn);
        // The first tap sorts tiles by last price ascending and the header shows its marker; the
        // second tap, on a fresh lookup of the same button, sorts descending.
        sortLast.getChildAt(0).performClick();
        assertSortedByLast(quotes, Comparator.naturalOrder());
        assertTrue(texts(sortLast).contains("\u25B2"));
        ((ViewGroup) quotes.getView().findViewById(R.id.sortLastBtn)).getChildAt(0).performClick();
        assertSortedByLast(quotes, Comparator.reverseOrder());
    }

    @Test
    public void aFoundSymbolIsAddedToAndRemovedFromTheWatchListAndAnotherOpensItsDetails() {
        TabsSwipeActivity main = signInThroughLauncher(PASSWORD);
        QuotesFragmentEx quotes = quotes(main);
        AutoCompleteTextView search = quotes.getView().findViewById(R.id.symbolSearchInput);
        search.setText("UMB");
        waitFor("UMBR found", () -> search.getAdapter().getCount() == 1);
        // Done comes without a key event, and only Next or Enter adds the suggestion.
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertFalse(favorites().contains(4L));
        // Builds the first suggestion's row from the adapter, since the drop-down itself is not
        // shown.
        View row = search.getAdapter().getView(0, null, new ListView(main));
        row.findViewById(R.id.addRemoveSymbolButton).performClick();
        waitFor("UMBR added", () -> favorites().contains(4L) && symbols(quotes).contains("UMBR"));
        // After adding, the suggestion's security is no longer flagged new.
        assertFalse(((Security) search.getAdapter().getItem(0)).isNew());
        // Passing the earlier row back as the convert view gives a button for the same suggestion,
        // whose tap now removes UMBR.
        search.getAdapter().getView(0, row, new ListView(main)).findViewById(R.id.addRemoveSymbolButton).performClick();
        waitFor("UMBR removed", () -> !favorites().contains(4L) && !symbols(quotes).contains("UMBR"));

        search.setText("ACM");
        // Waits for an ACME suggestion not flagged new, ACME being on the favorites, then taps it;
        // the tap must start `SecurityDetailsActivity` for ACME.
        waitFor("ACME found", () -> search.getAdapter().getCount() > 0 && !((Security) search.getAdapter().getItem(0)).isNew());
        ListView list = new ListView(main);
        list.setAdapter(search.getAdapter());
        search.getOnItemClickListener().onItemClick(list, null, 0, 0);
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(SecurityDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("ACME", ((Security) details.getSerializableExtra("selectedSecurity")).getSymbol());
    }

    @Test
    public void anotherWatchListIsChosenFromTheListOfWatchLists() {
        TabsSwipeActivity main = signInThroughLauncher(PASSWORD);
        QuotesFragmentEx quotes = quotes(main);
        // Position 1 of the chooser is the second list, whose title and symbols are then checked.
        choose(main, 1);
        assertEquals("SOFTWARE & BIOTECH", main.getTitle().toString());
        assertEquals(Arrays.asList("INIT", "UMBR"), symbols(quotes));
    }

    @Test
    public void watchListsAreAddedRenamedAndDeletedAndSymbolsAndColumnsRemovedInTheEditor() {
        TabsSwipeActivity main = signInThroughLauncher(PASSWORD);
        QuotesFragmentEx quotes = quotes(main);
        menu(main, R.id.editQuotesBtn);
        Intent request = shadowOf(main).getNextStartedActivity();
        // The editor is built from the intent main started, so it sees the same extras.
        QuoteScreenEditorActivity editor = Robolectric.buildActivity(QuoteScreenEditorActivity.class, request).setup().get();
        WatchListEditorFragment lists = fragment(editor, WatchListEditorFragment.class);
        Spinner spinner = lists.getView().findViewById(R.id.watchlistSpinner);

        menu(editor, R.id.addWatchlistBtn);
        // Each dialog is answered by typing a name and pressing the positive button; the delete
        // confirmation gets null, so nothing is typed.
        answer("Tech");
        waitFor("Tech chosen", () -> "Tech".equals(spinner.getSelectedItem()) && names().contains("Tech"));
        menu(editor, R.id.renameWatchlistBtn);
        answer("Tech 2");
        waitFor("Tech renamed", () -> "Tech 2".equals(spinner.getSelectedItem()) && names().contains("Tech 2"));
        menu(editor, R.id.deleteWatchlistBtn);
        answer(null);
        // Deleting the current list moves the spinner back to Favorites.
        waitFor("Tech deleted", () -> !names().contains("Tech 2") && "Favorites".equals(spinner.getSelectedItem()));

        ListView symbols = lists.getView().findViewById(R.id.dataList);
        // Removing the editor's first symbol takes ACME (id 1) out of the server's list and leaves
        // four rows.
        symbols.getAdapter().getView(0, null, symbols).findViewById(R.id.removeSymbolButton).performClick();
        waitFor("ACME removed", () -> !favorites().contains(1L) && symbols.getAdapter().getCount() == 4);

        ListView columns = fragment(editor, QuoteColumnEditorFragment.class).getView().findViewById(R.id.dataList);
        // Column row 3 is the Chart column; its check box hides it.
        View chart = columns.getAdapter().getView(3, null, columns);
        assertEquals("Chart", texts(chart).get(0));
        chart.findViewById(R.id.columnVisibleCheck).performClick();
        editor.onBackPressed();
        // Back press sets the editor's result, which is handed to main by hand with the same
        // request intent.
        shadowOf(main).receiveResult(request, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        View table = quotes.getView().findViewById(R.id.dataTable);
        waitFor("the edited table", () -> !texts(table).contains("ACME") && texts(table).contains("GLBX"));
        assertFalse(texts(table).contains("Chart"));
        assertTrue(texts(table).contains("Last"));
        // A new table model built afterwards also has no mini-chart column among its scrolling
        // columns.
        assertFalse(new QuoteTableModel(main).getScrollingColumns().stream().anyMatch(c -> c.getId() == MiniChartColumn.ID));
    }

    /** The table keeps the server's order until a header is tapped: it sorts by it, up then down; rows without a value go last; an update keeps the sort. */
    @Test
    public void aHeaderTapSortsTheTableAndTheSortOutlivesUpdates() {
        QuoteTableModel model = new QuoteTableModel(context);
        // Rows B with last 5.0, A with no last, C with 1.0.
        List<WatchListSecurity> rows = Arrays.asList(row(1, "B", 5.0), row(2, "A", null), row(3, "C", 1.0));
        QuotesTableAdapter adapter = new QuotesTableAdapter(context, model, new ArrayList<>(rows));
        assertEquals(Arrays.asList("B", "A", "C"), symbols(adapter.getDataList()));
        // Position -1 builds the header row, whose first text is the Last column header.
        View last = adapter.getView(-1, 0, null, new ListView(context));
        assertEquals("Last", texts(last).get(0));
        last.performClick();
        // Ascending by last: C (1.0), B (5.0), then A, because a missing value goes last.
        assertEquals(Arrays.asList("C", "B", "A"), symbols(adapter.getDataList()));
        last.performClick();
        // Descending: B (5.0), C (1.0), A still last.
        assertEquals(Arrays.asList("B", "C", "A"), symbols(adapter.getDataList()));
        // The update brings D (3.0) and drops A; the descending sort stays, giving B (5.0), D
        // (3.0), C (1.0).
        adapter.update(Arrays.asList(row(4, "D", 3.0), row(1, "B", 5.0), row(3, "C", 1.0)));
        assertEquals(Arrays.asList("B", "D", "C"), symbols(adapter.getDataList()));
    }

    /** Changes made elsewhere reach the screen through the stream: a symbol, a new name, and a deleted current list. */
    @Test
    public void watchListChangesStreamedFromTheServerShowOnTheScreen() throws Exception {
        TabsSwipeActivity main = signInThroughLauncher(PASSWORD);
        QuotesFragmentEx quotes = quotes(main);
        // A security the server can't look up stays pending; a known one added after it still shows.
        stream("WatchlistContent", "11", "{\"Key\":\"11\",\"AddedSymbols\":[999],\"RemovedSymbols\":[]}");
        // Waits for the app to ask the server about security 999, showing the unknown id was
        // looked up.
        waitFor("the lookup of 999", () -> server.getState().requests.toString().contains("\"SecurityIds\":[999]"));
        post("AddSymbolToWatchlist", "{\"WatchlistId\":11,\"SecurityId\":4}");
        waitFor("UMBR streamed in", () -> symbols(quotes).contains("UMBR"));
        post("RenameWatchlist", "{\"WatchlistId\":11,\"Name\":\"Mine\"}");
        // The title shows the new name in capitals.
        waitFor("the new name", () -> "MINE".equals(main.getTitle().toString()));
        choose(main, 1);
        post("DeleteWatchlist", "{\"WatchlistId\":12}");
        // After the chosen list 12 is deleted on the server, the screen returns to list 11 with
        // its new name and UMBR.
        waitFor("back on the first list", () -> "MINE".equals(main.getTitle().toString()) && symbols(quotes).contains("UMBR"));
    }

    private void post(String endpoint, String json) throws Exception {
        // Adds the session's ticket to the body, as the app's own requests carry it.
        JsonObject body = JsonUtils.readObject(json, JsonObject.class);
        body.addProperty("Ticket", AccountInfoStoreManager.getTicket());
        HttpURLConnection http = (HttpURLConnection) new URL(server.getBaseUrl() + "/" + endpoint).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response completes the request; a body holding ExceptionCode fails the test.
        assertFalse(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("ExceptionCode"));
    }

    /** A frame that the server streams on the data channel. */
    private void stream(String entity, String key, String json) throws Exception {
        // `publish` is reached with `getDeclaredMethod` and `setAccessible`, then called with the
        // entity, key and parsed JSON.
        Method publish = State.class.getDeclaredMethod("publish", String.class, String.class, JsonObject.class);
        publish.setAccessible(true);
        publish.invoke(server.getState(), entity, key, JsonUtils.readObject(json, JsonObject.class));
    }

    private void choose(TabsSwipeActivity main, int position) {
        menu(main, R.id.WatchlistButton);
        Intent request = shadowOf(main).getNextStartedActivity();
        // The watch-list button starts a `DetailsActivity` showing `WatchlistsFragment`.
        assertEquals(WatchlistsFragment.class, request.getSerializableExtra("fragmentClassData"));
        DetailsActivity lists = Robolectric.buildActivity(DetailsActivity.class, request).setup().get();
        ListView list = lists.findViewById(R.id.dataList);
        // Tapping a list item must finish the chooser with RESULT_OK; its result intent is then
        // handed to main.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(lists).getResultCode());
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(lists).getResultIntent());
    }

    private static void answer(String name) {
        // Acts on the latest dialog, so it must be called right after the action that shows it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (name != null) {
            ((EditText) dialog.findViewById(R.id.watchlistNameInput)).setText(name);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /**
     * Menu items are triggered through the screen's toolbar by item id.
     */
    private static void menu(FragmentActivity activity, int itemId) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(itemId, 0);
    }

    /** The watch list tab once it shows the five favorites. */
    private static QuotesFragmentEx quotes(TabsSwipeActivity main) {
        QuotesFragmentEx quotes = fragment(main, QuotesFragmentEx.class);
        waitFor("the favorites", () -> quotes.adapter.getDataList().size() == 5);
        return quotes;
    }

    private static <F extends Fragment> F fragment(FragmentActivity activity, Class<F> type) {
        // Waits for an instance that has a view, then returns the first instance of the type.
        waitFor(type.getSimpleName(), () -> activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> type.isInstance(f) && f.getView() != null));
        return type.cast(activity.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get());
    }

    private static List<MiniChartView> charts(View view) {
        List<MiniChartView> charts = new ArrayList<>();
        // Walks the view tree depth-first and collects each `MiniChartView`.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            charts.addAll(charts(((ViewGroup) view).getChildAt(i)));
        }
        if (view instanceof MiniChartView) charts.add((MiniChartView) view);
        return charts;
    }

    private List<Long> favorites() {
        List<Long> ids = new ArrayList<>();
        // Reads the server's watch list 11, the favorites, as the ids it currently holds, in
        // stored order.
        for (JsonElement id : server.getState().watchlists.get(11L).getAsJsonArray("SecurityIds")) {
            ids.add(id.getAsLong());
        }
        return ids;
    }

    private List<String> names() {
        return server.getState().watchlists.values().stream().map(w -> w.get("Name").getAsString()).collect(Collectors.toList());
    }

    private static List<String> symbols(QuotesFragmentEx quotes) {
        return symbols(quotes.adapter.getDataList());
    }

    private static List<String> symbols(List<WatchListSecurity> rows) {
        return rows.stream().map(Security::getSymbol).collect(Collectors.toList());
    }

    private static void assertSortedByLast(QuotesFragmentEx quotes, Comparator<Double> order) {
        List<Double> lasts = quotes.adapter.getDataList().stream().map(s -> s.getQuote().getLast()).collect(Collectors.toList());
        // Checks that the current order of last prices equals a copy sorted with the given
        // comparator.
        assertEquals(lasts.stream().sorted(order).collect(Collectors.toList()), lasts);
    }

    private static WatchListSecurity row(long id, String symbol, Double last) {
        // The row is parsed from JSON holding only Id and Symbol, then gets a `Quote` whose last
        // may be null.
        WatchListSecurity security = JsonUtils.readObject("{\"Id\":" + id + ",\"Symbol\":\"" + symbol + "\"}", WatchListSecurity.class);
        Quote quote = new Quote();
        quote.setLast(last);
        security.setQuote(quote);
        return security;
    }
}
