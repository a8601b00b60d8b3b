/*
 * Base for Robolectric tests that run the app against an HTTP server started in the same JVM.
 * Before each test the server starts on a free loopback port and both the stored server address
 * and DataManager's environment get its base URL; after each test the screens the helpers brought
 * up are ended, the user is signed out, the server stopped and the DataManager singleton cleared.
 * In between, the helpers sign in by message or through the login screen, wait on the main looper
 * for a condition, follow the activities a screen starts, collect visible texts and record the
 * responses DataManager dispatches.
 */
package com.daltatro.etnamobile.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.daltatro.etnamobile.android.activity.LoginActivity;
import com.daltatro.etnamobile.android.activity.TabsSwipeActivity;
import com.daltatro.etnamobile.android.entities.Ticket;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.enums.StreamerType;
import com.daltatro.etnamobile.android.entities.operations.LoginOperation;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.managers.AccountInfoStoreManager;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.messaging.messages.rest.GetUserInfoMessage;
import com.daltatro.etnamobile.android.messaging.messages.rest.LoginMessage;
import com.daltatro.etnamobile.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * Starts the stand-in server in-process and points the app's server address at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {

    /**
     * The credentials signIn() sends; signInThroughLauncher takes the password as an argument, so
     * a test can pass a different one.
     */
    protected static final String USER = "demo";
    protected static final String PASSWORD = "demo1234";

    protected StandInServer server;
    protected Context context;
    /** The screens the helpers below brought up; each test ends them, so no timer outlives it. */
    private static final List<ActivityController<?>> STARTED = new ArrayList<>();

    @Before
    public void startServer() {
        // Port 0 asks for any free port, so the URL used below is read back from the started
        // server rather than built from these arguments.
        server = StandInServer.start("127.0.0.1", 0);
        context = RuntimeEnvironment.getApplication();
        // The persisted address and DataManager's environment get the same URL, so code reading
        // either one reaches this server.
        AccountInfoStoreManager.setServerAddress(context, server.getBaseUrl());
        DataManager.getInstance().initEnvironment(context, server.getBaseUrl());
    }

    @After
    public void stopServer() {
        // Walks the list backwards, so the screen started last is ended first; each goes through
        // pause, stop and destroy in that order.
        for (int i = STARTED.size() - 1; i >= 0; i--) {
            try {
                STARTED.get(i).pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
                // finished or destroyed by the test itself
            }
        }
        // The list is static, so it is emptied here or the next test would try to end this test's
        // screens again.
        STARTED.clear();
        DataManager.getInstance().signOut();
        server.stop();
        // The next test starts with a new DataManager, as a new process would.
        try {
            // Clears the private static field sDataManager by reflection; if that field is
            // renamed, every test fails in teardown with an AssertionError.
            java.lang.reflect.Field instance = DataManager.class.getDeclaredField("sDataManager");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Idles the main looper until the condition holds, for 20 seconds at the most. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        // The condition is checked before each round, so one that already holds returns at once
        // without idling; otherwise each round runs the main looper's due tasks and then sleeps 10
        // ms so work from other threads can arrive.
        while (!condition.getAsBoolean()) {
            // The deadline is checked only between rounds, so a single idle that takes long is not
            // cut short.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The endpoints the stand-in was called on, in order. */
    protected List<String> endpoints() {
        // Locks the server's request list while streaming it, so the copy does not race with
        // requests being added; each entry's Endpoint field is read as a string.
        synchronized (server.getState().requests) {
            return server.getState().requests.stream().map(r -> r.get("Endpoint").getAsString()).collect(Collectors.toList());
        }
    }

    /** An order sent from another device of the user: a REST call straight to the stand-in. */
    protected long placeElsewhere(String side, String type, double price) throws Exception {
        // Posts straight to the server's PlaceTrade endpoint with the app's current ticket,
        // bypassing DataManager, so the app only learns of the order through the server.
        HttpURLConnection http = (HttpURLConnection) new URL(server.getBaseUrl() + "/PlaceTrade").openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            // The body is built by hand: account 1001, one spread, a Day order of 5 on security 2
            // with the given side, type and price; the price uses Java's default double text, so
            // 100 is written as 100.0.
            out.write(("{\"Ticket\":\"" + AccountInfoStoreManager.getTicket() + "\",\"ExecutionTarget\":\"NEW\",\"AccountId\":1001,\"Spreads\":1,"
                    + "\"Order\":{\"Type\":\"" + type + "\",\"Price\":" + price + ",\"TimeInForce\":\"Day\",\"AllOrNone\":false,\"BuyBack\":false,\"Legs\":[{\"SecurityId\":2,\"Side\":\""
                    + side + "\",\"Quantity\":5}]}}").getBytes(StandardCharsets.UTF_8));
        }
        // Returns the reply's Result field as a long; a non-2xx status makes getInputStream throw
        // and fails the caller.
        return com.google.gson.JsonParser.parseString(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getAsJsonObject().get("Result").getAsLong();
    }

    /** Signs the demo user in as the login screen does, and waits until both streamers have a session. */
    protected void signIn() throws Exception {
        // The recorder subscribes before the login message goes out, so a fast reply cannot be
        // missed.
        Recorder recorder = new Recorder(ResponseType.LOGIN, ResponseType.SESSION_OPENED);
        DataManager.getInstance().sendMessage(new LoginMessage(new LoginOperation(USER, PASSWORD)));
        waitFor("login", () -> recorder.first(ResponseType.LOGIN) != null);
        // Sent only after the login response has arrived, and reads the ticket at that moment.
        DataManager.getInstance().sendMessage(new GetUserInfoMessage(new Ticket(AccountInfoStoreManager.getTicket())));
        // Waits for a SESSION_OPENED response naming each streamer; the two may arrive in either
        // order.
        waitFor("both streamers", () -> recorder.sessionOpened(StreamerType.DATA_STREAMER) && recorder.sessionOpened(StreamerType.QUOTE_STREAMER));
        // Unsubscribing keeps the recorder from collecting responses for the rest of the test.
        recorder.stop();
    }

    /** Starts the launcher, signs the demo user in through its fields and button, and returns the main screen. */
    protected TabsSwipeActivity signInThroughLauncher(String password) {
        return signIn(password).get();
    }

    /**
     * Fills the login fields, clicks sign in, waits until the main screen is started and brings it
     * up, then ends the login screen itself and drops it from STARTED, so only the main screen is
     * left for teardown.
     */
    protected ActivityController<TabsSwipeActivity> signIn(String password) {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        STARTED.add(controller);
        LoginActivity login = controller.get();
        ((EditText) login.findViewById(R.id.usernameInput)).setText(USER);
        ((EditText) login.findViewById(R.id.passwordInput)).setText(password);
        login.findViewById(R.id.signInButton).performClick();
        ActivityController<TabsSwipeActivity> main = startedController(login, TabsSwipeActivity.class);
        controller.pause().stop().destroy();
        STARTED.remove(controller);
        return main;
    }

    /** Selects the main screen's tab with the given title and returns its fragment. */
    public static <F extends androidx.fragment.app.Fragment> F showTab(TabsSwipeActivity main, int titleRes, Class<F> type) {
        // Selects every tab whose text equals the title, then idles the looper so work the
        // selection posts has run before the fragment list is read.
        com.google.android.material.tabs.TabLayout tabs = main.findViewById(R.id.sliding_tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (main.getString(titleRes).equals(String.valueOf(tabs.getTabAt(i).getText()))) {
                tabs.getTabAt(i).select();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the first attached fragment of the type, which need not belong to the selected
        // tab; with no match the test fails naming the title.
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no tab " + main.getString(titleRes));
    }

    /** Waits until the activity starts one of the given class, and brings that one up. */
    public static <T extends Activity> T startedActivity(Activity from, Class<T> type) {
        return startedController(from, type).get();
    }

    public static <T extends Activity> ActivityController<T> startedController(Activity from, Class<T> type) {
        // Only the next queued intent is checked, so if a different activity was started first the
        // wait times out; peek leaves it queued and getNextStartedActivity below takes it off, so
        // one start is never matched twice.
        waitFor(type.getSimpleName(), () -> {
            Intent next = shadowOf(from).peekNextStartedActivity();
            return next != null && type.getName().equals(next.getComponent().getClassName());
        });
        // setup() runs the activity through create, start and resume with that intent; adding it
        // to STARTED makes teardown end it.
        ActivityController<T> controller = Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup();
        STARTED.add(controller);
        return controller;
    }

    /** Every text shown below the view, depth first. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Only visible TextViews count, including buttons and edit fields; a ViewGroup's own
        // visibility is not checked, so visible children of a hidden layout are still returned.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Keeps every response DataManager hands its listeners for the given types. */
    public static class Recorder extends Handler {
        /**
         * Copy-on-write, so streaming it in first() or all() never fails if a message is added
         * during the read.
         */
        public final List<Response> responses = new CopyOnWriteArrayList<>();
        private final ResponseType[] types;

        public Recorder(ResponseType... types) {
            // Bound to the main looper, so messages DataManager sends it are delivered only while
            // that looper runs, as during waitFor.
            super(Looper.getMainLooper());
            this.types = types;
            for (ResponseType type : types) {
                DataManager.getInstance().addSubscriber(this, type);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // Each message is expected to carry a Response in obj; any other object makes this
            // cast throw.
            responses.add((Response) msg.obj);
        }

        public Response first(ResponseType type) {
            return responses.stream().filter(r -> r.getResponseType() == type).findFirst().orElse(null);
        }

        public List<Response> all(ResponseType type) {
            return responses.stream().filter(r -> r.getResponseType() == type).collect(Collectors.toList());
        }

        /**
         * A SESSION_OPENED response carries the streamer type as its result, compared by identity
         * with the enum constant.
         */
        public boolean sessionOpened(StreamerType streamer) {
            return all(ResponseType.SESSION_OPENED).stream().anyMatch(r -> r.getResult() == streamer);
        }

        public void stop() {
            for (ResponseType type : types) {
                DataManager.getInstance().removeSubscriber(this, type);
            }
        }
    }
}
