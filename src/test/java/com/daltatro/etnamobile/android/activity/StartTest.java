/*
 * Drives the app's sign-in, account, settings, sign-out and background/foreground flows end to end
 * under Robolectric, against the server reached through the StandInTest base class. Each test
 * signs in, acts on real activities and then waits, through the inherited waitFor, either for the
 * screen to show the server's data or for the server's recorded state (settings, subscriptions,
 * tickets, audits, accounts) to change. The two private helpers open the settings screen from the
 * account tab and click list rows by building them from the adapter.
 */
package com.daltatro.etnamobile.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.StandInTest;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.fragment.account.AccountFragment;
import com.daltatro.etnamobile.android.entities.enums.StreamerType;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.messaging.WebSocketSendingManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;
import java.util.function.Supplier;

public class StartTest extends StandInTest {

    @Test
    public void aWrongPasswordShowsTheServersErrorAndStaysOnTheLoginScreen() {
        // setup() takes the activity through create, start and resume, so its views can be found
        // and clicked.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((android.widget.EditText) login.findViewById(R.id.usernameInput)).setText(USER);
        ((android.widget.EditText) login.findViewById(R.id.passwordInput)).setText("wrong");
        login.findViewById(R.id.signInButton).performClick();
        // The check passes only once the most recent dialog is showing and some text in its view
        // tree holds the server's message; a dialog with other text keeps the wait going.
        waitFor("the error dialog", () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && texts(dialog.getWindow().getDecorView()).stream().anyMatch(t -> t.contains("Wrong user name or password"));
        });
        // A null next-started activity means sign-in did not go on to another screen.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void theAccountTabShowsTheServersFieldsWithTheUserInItsCaption() {
        TabsSwipeActivity main = signInThroughLauncher(PASSWORD);
        View account = showTab(main, R.string.accountMobile, AccountFragment.class).getView();
        // Waits because the account values arrive from the server after the tab is shown; all
        // three strings must be present in the tab's texts.
        waitFor("the account fields", () -> texts(account).containsAll(java.util.Arrays.asList("Cash", "66645.00", "Buying Power")));
        assertEquals("DANA DEMO", main.getTitle().toString());
    }

    @Test
    public void aChangedSettingIsSavedToTheServerAndKeptAfterSigningInAgain() {
        TabsSwipeActivity main = signInThroughLauncher(PASSWORD);
        DetailsActivity settings = openSettings(main);
        ListView list = settings.findViewById(R.id.dataList);
        // The user's settings are keyed by user id 1 and are checked before the click, so the
        // later wait cannot pass on a value that was already true.
        assertFalse(server.getState().userSettings.get(1L).contains("\"AON\":true"));
        clickRow(list, 4);
        // The test expects leaving the settings screen to be what sends the changed setting, since
        // it waits for the server copy only after this.
        settings.onBackPressed();
        waitFor("the saved setting", () -> server.getState().userSettings.get(1L).contains("\"AON\":true"));

        main.onSignOut();
        TabsSwipeActivity again = signInThroughLauncher(PASSWORD);
        // After a fresh sign-in, AON can only be true if the settings were read back from the
        // server.
        waitFor("the user settings", () -> DataManager.getInstance().getUserSettings().isAON());
    }

    @Test
    public void theOtherNotificationsScreenChangesASubscriptionOnTheServer() {
        TabsSwipeActivity main = signInThroughLauncher(PASSWORD);
        DetailsActivity settings = openSettings(main);
        // The subscription is snapshotted as a string so any later change on the server, whatever
        // its shape, makes the strings differ.
        String before = server.getState().notificationSubscriptions.get(1L).toString();
        clickRow(settings.findViewById(R.id.dataList), 22);
        // Row 22 of the settings list is expected to start a second DetailsActivity, in which row
        // 1 is then toggled.
        DetailsActivity other = startedActivity(settings, DetailsActivity.class);
        clickRow(other.findViewById(R.id.dataList), 1);
        other.onBackPressed();
        settings.onBackPressed();
        waitFor("the changed subscription", () -> !before.equals(server.getState().notificationSubscriptions.get(1L).toString()));
    }

    @Test
    public void thePrivacyPolicyDisclaimerAndVersionPagesShowTheirContent() {
        TabsSwipeActivity main = signInThroughLauncher(PASSWORD);
        DetailsActivity settings = openSettings(main);
        // Each of rows 27, 28 and 29 must start a WebInfoActivity whose text view ends up holding
        // more than ten characters.
        for (int row : new int[]{27, 28, 29}) {
            clickRow(settings.findViewById(R.id.dataList), row);
            WebInfoActivity page = startedActivity(settings, WebInfoActivity.class);
            waitFor("page " + row, () -> texts(page.findViewById(R.id.webInfoText)).stream().anyMatch(t -> t.length() > 10));
        }
    }

    @Test
    public void signingOutTellsTheServerClosesTheStreamersAndShowsTheLoginScreen() {
        TabsSwipeActivity main = signInThroughLauncher(PASSWORD);
        showTab(main, R.string.accountMobile, AccountFragment.class);
        // Logs out through the toolbar's menu item, as a user tap would, rather than calling the
        // activity directly.
        main.getToolbar().getMenu().performIdentifierAction(R.id.LogoutButton, 0);
        startedActivity(main, LoginActivity.class);
        // An empty ticket set on the server is taken as the sign that the logout request reached
        // it.
        waitFor("the logout", () -> server.getState().tickets.isEmpty());
        for (WebSocketSendingManager streamer : DataManager.getInstance().getStreamManagers().values()) {
            assertFalse(streamer.isSessionOpened());
        }
    }

    @Test
    public void aSessionRefreshTakesTheUserBackToTheLoginScreen() {
        TabsSwipeActivity main = signInThroughLauncher(PASSWORD);
        // Only the refresh notice is sent here; the test expects it alone to start the login
        // screen.
        DataManager.getInstance().notifySessionRefresh(new Exception("Ticket Expired"));
        startedActivity(main, LoginActivity.class);
    }

    @Test
    public void leavingAndReturningToTheForegroundReconnectsTheStreamersAndTheAccountStreamsCarryOn() throws Exception {
        // signIn returns the controller rather than the activity, so the test can drive pause,
        // stop, start and resume itself.
        ActivityController<TabsSwipeActivity> controller = signIn(PASSWORD);
        View account = showTab(controller.get(), R.string.accountMobile, AccountFragment.class).getView();
        waitFor("the account tab", () -> texts(account).contains("66645.00"));
        // The recorder is created before going to the background, so the SESSION_OPENED responses
        // sent after resuming are caught.
        Recorder recorder = new Recorder(ResponseType.SESSION_OPENED);
        controller.pause().stop();
        // The audit names are matched as the server records them.
        waitFor("the minimized audit", () -> server.getState().audits.toString().contains("MOBILE_APPLICATION_MINIMAZED"));
        for (WebSocketSendingManager streamer : DataManager.getInstance().getStreamManagers().values()) {
            assertFalse(streamer.isConnected());
        }
        controller.start().resume();
        waitFor("the maximized audit and both streamers", () -> server.getState().audits.toString().contains("MOBILE_APPLICATION_MAXIMAZED")
                && recorder.sessionOpened(StreamerType.DATA_STREAMER) && recorder.sessionOpened(StreamerType.QUOTE_STREAMER));

        // The account streams carry on: a market order of the user's, sent from elsewhere and filled, shows in the cash.
        placeElsewhere("Buy", "Market", 0);
        // Formats the server's cash with Locale.US and two decimals to match the screen, e.g.
        // 66645.0 becomes "66645.00".
        Supplier<String> cash = () -> String.format(Locale.US, "%.2f", server.getState().accounts.get(1001).get("Cash").getAsDouble());
        // Checking that the server's cash moved first keeps the screen check from passing on the
        // old value.
        assertNotEquals("66645.00", cash.get());
        waitFor("the cash after the fill", () -> texts(account).contains(cash.get()));
    }

    private static DetailsActivity openSettings(TabsSwipeActivity main) {
        showTab(main, R.string.accountMobile, AccountFragment.class);
        main.getToolbar().getMenu().performIdentifierAction(R.id.settings, 0);
        return startedActivity(main, DetailsActivity.class);
    }

    /**
     * Builds the row from the adapter rather than from the laid-out list; performClick returns
     * true only when the row has a click listener.
     */
    private static void clickRow(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        assertTrue(row.performClick());
    }
}
