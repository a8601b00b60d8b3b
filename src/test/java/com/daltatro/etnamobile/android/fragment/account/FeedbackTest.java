/*
 * Robolectric tests of the feedback form, which runs as FeedbackFragment inside DetailsActivity.
 * One test reaches the form from the signed-in main screen and checks the fields and screenshots
 * that arrive in the server's state. The others build the form directly to check the
 * remaining-room counters, the length and screenshot limits, multi-select deletion and the refusal
 * of a blank subject. Screenshots enter through the real attach path: pick registers PNG bytes
 * with the shadow content resolver, then answers the chooser the attach button starts with that
 * content URI.
 */
package com.daltatro.etnamobile.android.fragment.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.StandInTest;
import com.daltatro.etnamobile.android.activity.DetailsActivity;
import com.daltatro.etnamobile.android.activity.TabsSwipeActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class FeedbackTest extends StandInTest {

    @Test
    public void feedbackWithScreenshotsSentFromTheMainScreenReachesTheServer() {
        TabsSwipeActivity main = signInThroughLauncher(PASSWORD);
        // performIdentifierAction runs the menu item's handler as a tap on it would, so the form
        // must be launched by that handler.
        main.getToolbar().getMenu().performIdentifierAction(R.id.feedbackBtn, 0);
        DetailsActivity form = startedActivity(main, DetailsActivity.class);
        assertEquals(form.getString(R.string.feedbackTitleMobile), form.getToolbar().getTitle().toString());
        type(form, R.id.feedbackContactDetails, "dana@example.com");
        type(form, R.id.feedbackSubject, "Charts");
        type(form, R.id.feedbackText, "Please add a weekly chart.");
        // Sets are compared because the test does not check the order of the screenshots in the
        // payload. Picks 1 and 2 make bitmaps 3 and 4 pixels wide, so their Base64 texts differ
        // and the set keeps both.
        Set<String> sent = new HashSet<>(Arrays.asList(pick(form, 1), pick(form, 2)));
        form.getToolbar().getMenu().performIdentifierAction(R.id.doneBtn, 0);

        // Sending is asynchronous, so the test polls the server state until the first feedback
        // lands.
        waitFor("the feedback on the server", () -> !server.getState().feedbacks.isEmpty());
        JsonObject feedback = server.getState().feedbacks.get(0);
        assertEquals("dana@example.com", feedback.get("ContactDetails").getAsString());
        assertEquals("Charts", feedback.get("Subject").getAsString());
        assertEquals("Please add a weekly chart.", feedback.get("Text").getAsString());
        Set<String> got = new HashSet<>();
        for (JsonElement shot : feedback.getAsJsonArray("Screenshots")) {
            got.add(shot.getAsString());
        }
        // The uploaded strings must equal the NO_WRAP Base64 of the exact PNG bytes that were
        // picked.
        assertEquals(sent, got);
        // The form finishes only after the send succeeds, and the success toast is checked after
        // that.
        waitFor("the form to close", form::isFinishing);
        assertEquals(form.getString(R.string.feedbackSuccessMobile), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theCountersShowTheRoomLeftAndTheFieldsStopAtTheirLimits() {
        DetailsActivity form = openForm();
        // Each counter starts at its field's limit: 200 for the subject, 10000 for the text, 200
        // for the contact details and 5 for the screenshots.
        assertEquals(Arrays.asList("200", "10000", "200", "5"), Arrays.asList(text(form, R.id.feedbackSubjectCounter),
                text(form, R.id.feedbackTextCounter), text(form, R.id.feedbackContactCounter), text(form, R.id.feedbackScreenshotsCounter)));
        type(form, R.id.feedbackSubject, "Hello");
        // The counter shows the room left, so 200 minus the 5 characters of "Hello" gives 195.
        assertEquals("195", text(form, R.id.feedbackSubjectCounter));
        // new char[10005] holds only '\0' characters, which replace turns into 10005 'x'
        // characters, five more than the field allows.
        type(form, R.id.feedbackText, new String(new char[10005]).replace('\0', 'x'));
        // The field cuts the input to its limit instead of refusing it, so 10000 characters remain
        // and the counter reads 0.
        assertEquals(10000, ((EditText) form.findViewById(R.id.feedbackText)).length());
        assertEquals("0", text(form, R.id.feedbackTextCounter));
    }

    @Test
    public void atMostFiveScreenshotsAttachAndSelectedOnesCanBeDeleted() {
        DetailsActivity form = openForm();
        LinearLayout bar = form.findViewById(R.id.screenshotBar);
        // Six picks against a limit of five, so the bar must keep no more than five thumbnails.
        for (int i = 1; i <= 6; i++) {
            pick(form, i);
        }
        assertEquals(5, bar.getChildCount());
        assertEquals("0", text(form, R.id.feedbackScreenshotsCounter));
        // The attach button is disabled once the counter reaches 0.
        assertFalse(form.findViewById(R.id.feedbackAttachScreenshots).isEnabled());

        // Tapping two thumbnails selects them, which swaps the main toolbar for the remove
        // toolbar, titled with the number selected.
        bar.getChildAt(0).performClick();
        bar.getChildAt(1).performClick();
        androidx.appcompat.widget.Toolbar removeBar = form.findViewById(R.id.removeItemsToolbar);
        assertEquals(View.VISIBLE, removeBar.getVisibility());
        assertEquals(View.GONE, form.getToolbar().getVisibility());
        assertEquals("2", removeBar.getTitle().toString());
        removeBar.getMenu().performIdentifierAction(R.id.deleteBtn, 0);

        // After the delete, 5 minus 2 leaves 3 thumbnails, so there is room for 2 more, attach is
        // enabled again and the toolbars swap back.
        assertEquals(3, bar.getChildCount());
        assertEquals("2", text(form, R.id.feedbackScreenshotsCounter));
        assertTrue(form.findViewById(R.id.feedbackAttachScreenshots).isEnabled());
        assertEquals(View.GONE, removeBar.getVisibility());
        assertEquals(View.VISIBLE, form.getToolbar().getVisibility());
    }

    @Test
    public void aBlankSubjectIsRefusedAndNothingIsSent() {
        DetailsActivity form = openForm();
        // A subject of only spaces must count as not filled.
        type(form, R.id.feedbackSubject, "   ");
        type(form, R.id.feedbackText, "Text");
        form.getToolbar().getMenu().performIdentifierAction(R.id.doneBtn, 0);
        // The dialog is posted to the main looper, so the looper is idled before the latest dialog
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains(form.getString(R.string.FeedbackNotFilledMessageIOS)));
        // No request to the Feedback endpoint may be recorded, and the form stays open.
        assertFalse(endpoints().contains("Feedback"));
        assertFalse(form.isFinishing());
    }

    private DetailsActivity openForm() {
        // The activity is built with the fragment class in the fragmentClassData extra, without
        // signing in, and setup() takes it through create, start and resume.
        return Robolectric.buildActivity(DetailsActivity.class, new Intent(context, DetailsActivity.class)
                .putExtra("fragmentClassData", FeedbackFragment.class)).setup().get();
    }

    /** Picks a small PNG through the attach button's chooser; returns its Base64 text. */
    private String pick(DetailsActivity form, int n) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The width 2 + n makes each pick's PNG bytes differ from the others.
        Bitmap.createBitmap(2 + n, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        byte[] bytes = png.toByteArray();
        Uri uri = Uri.parse("content://feedback.test/shot" + n + ".png");
        // When the fragment opens this URI, the shadow content resolver returns a new stream over
        // these bytes each time.
        shadowOf(context.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes));
        form.findViewById(R.id.feedbackAttachScreenshots).performClick();
        // The attach button starts a chooser for a result, and the real request is carried inside
        // it as EXTRA_INTENT.
        Intent chooser = shadowOf(form).getNextStartedActivityForResult().intent;
        Intent request = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        assertEquals("image/png", request.getType());
        // The chooser is answered with the URI as result data, as a user choosing the file would.
        shadowOf(form).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
        // The fragment reads the image in posted work, so the looper is idled before the thumbnail
        // and counter are checked.
        shadowOf(Looper.getMainLooper()).idle();
        // NO_WRAP leaves out line breaks, so the string can be compared with the server's
        // screenshot strings.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
