/*
 * Robolectric tests of the login screen's registration and password recovery flows against the
 * in-process server. Each builds the login screen, clicks a link, fills the started form field by
 * field and submits it through the toolbar's done action. Results between screens are delivered by
 * hand with receiveResult. Outcomes are checked in dialogs, field errors, and the request bodies
 * and users the server recorded.
 */
package com.daltatro.etnamobile.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.StandInTest;
import com.daltatro.etnamobile.android.activity.Base.BaseToolbarActivity;
import com.daltatro.etnamobile.android.managers.AccountInfoStoreManager;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class RegistrationTest extends StandInTest {

    /**
     * Set by openFilledForm and openRecovery; registrationRequest keeps the start-for-result
     * intent so the form's result can be handed back to this login screen.
     */
    private LoginActivity login;
    private Intent registrationRequest;

    @Test
    public void aNewUserRegistersWithASecretImageAndThePrivacyPolicyThenSignsIn() throws Exception {
        RegistrationActivity form = openFilledForm("annlee");
        // Picking the first image leaves a bitmap in the secret image view.
        assertTrue(((ImageView) form.findViewById(R.id.secretImage)).getDrawable() instanceof BitmapDrawable);
        form.findViewById(R.id.privacyPolicyBtn).performClick();
        WebInfoActivity policy = startedActivity(form, WebInfoActivity.class);
        // Only checks that some visible text longer than 10 characters is shown, not its wording.
        assertTrue(texts(policy.findViewById(R.id.webInfoText)).stream().anyMatch(t -> t.length() > 10));

        done(form);
        // Accepting the privacy policy dialog is what sends the registration; the welcome dialog
        // that follows names the new user.
        dialogShowing(form.getString(R.string.acceptPrivacyPolicyMobile)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog welcome = dialogShowing("Ann Lee");
        JsonObject sent = lastBody("Registration");
        // The body carries the first image's file name, the spinner position 2 as the question and
        // the typed PIN.
        assertEquals("circle.png", sent.get("SecretImage").getAsString());
        assertEquals(2, sent.get("SecretQuestion").getAsInt());
        assertEquals("1234", sent.get("Pin").getAsString());
        welcome.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the form to close", form::isFinishing);

        // Returns the form's result code with the original request and no data; the login screen
        // must then show the new user name in its field.
        shadowOf(login).receiveResult(registrationRequest, shadowOf(form).getResultCode(), null);
        assertEquals("annlee", text(login, R.id.usernameInput));
        type(login, R.id.passwordInput, "secret12");
        login.findViewById(R.id.signInButton).performClick();
        ActivityController<TabsSwipeActivity> main = startedController(login, TabsSwipeActivity.class);
        // Index 1 is the newly registered user, after the one user the server starts with.
        JsonObject user = server.getState().users.get(1).getAsJsonObject();
        assertEquals("annlee", user.get("UserName").getAsString());
        assertEquals(user.get("Id").getAsLong(), AccountInfoStoreManager.getUserId());
        // The main screen's timers stop with it, so they do not reach the next test.
        main.pause().stop().destroy();
    }

    @Test
    public void aKnownEmailGetsTheSentAnswerAndTheScreenCloses() {
        // The address is sent with its mixed case unchanged, as the body check below shows.
        RecoverPasswordActivity recover = openRecovery("Demo@Example.com");
        dialogShowing(recover.getString(R.string.emailSentMobile)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the screen to close", recover::isFinishing);
        assertEquals("Demo@Example.com", lastBody("Recovery").get("Email").getAsString());
    }

    @Test
    public void anUnknownEmailGetsTheServersError() {
        RecoverPasswordActivity recover = openRecovery("nobody@example.com");
        // The error dialog follows the server's refusal, and the screen stays open.
        dialogShowing(recover.getString(R.string.errorRecoverInvalidData));
        assertFalse(recover.isFinishing());
    }

    @Test
    public void aMalformedEmailIsRefusedBeforeSending() {
        RecoverPasswordActivity recover = openRecovery("demo@example");
        // This address is refused on the device: the field gets the error and no Recovery request
        // is made.
        assertEquals(recover.getString(R.string.invalidEmailMobile), error(recover, R.id.emailInput));
        assertFalse(endpoints().contains("Recovery"));
    }

    @Test
    public void aMismatchedConfirmationIsShownOnThePasswordAndNothingIsSent() {
        RegistrationActivity form = openFilledForm("annlee");
        type(form, R.id.passwordConfirmationInput, "secret13");
        done(form);
        assertEquals(form.getString(R.string.invalidPasswordConfirmationMobile), error(form, R.id.passwordInput));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(endpoints().contains("Registration"));
    }

    @Test
    public void anEmptyRequiredFieldShowsItsErrorAndStopsTheChecks() {
        RegistrationActivity form = openFilledForm("annlee");
        type(form, R.id.lastNameInput, "");
        type(form, R.id.emailInput, "not an e-mail");
        done(form);
        assertEquals(form.getString(R.string.emptyField), error(form, R.id.lastNameInput));
        // Validation stops at the first empty field, so the malformed email gets no error yet.
        assertEquals(null, error(form, R.id.emailInput));
        assertFalse(endpoints().contains("Registration"));
    }

    @Test
    public void aTakenUserNameIsMarkedOnItsField() {
        RegistrationActivity form = openFilledForm(USER);
        done(form);
        dialogShowing(form.getString(R.string.acceptPrivacyPolicyMobile)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        dialogShowing(form.getString(R.string.errorUsernameInUse));
        assertEquals(form.getString(R.string.errorUsernameInUse), error(form, R.id.usernameInput));
        // Still one user on the server, so the taken name was not registered.
        assertEquals(1, server.getState().users.size());
    }

    /** The launcher's registration link, the form filled in with valid data and the first secret image picked. */
    private RegistrationActivity openFilledForm(String userName) {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.registrationLink).performClick();
        // Waits for the start-for-result request and keeps its intent for handing the form's
        // result back later.
        waitFor("the form", () -> shadowOf(login).peekNextStartedActivityForResult() != null);
        registrationRequest = shadowOf(login).peekNextStartedActivityForResult().intent;
        RegistrationActivity form = startedActivity(login, RegistrationActivity.class);
        // Field ids are looked up by name through getIdentifier; a name missing from the resources
        // gives id 0, and typing into it fails.
        String[][] fields = {{"firstNameInput", "Ann"}, {"lastNameInput", "Lee"}, {"usernameInput", userName},
                {"emailInput", "ann@example.com"}, {"passwordInput", "secret12"}, {"passwordConfirmationInput", "secret12"},
                {"secretQuestionAnswerInput", "Paris"}, {"phraseInput", "blue sky"}, {"pinInput", "1234"}};
        for (String[] field : fields) {
            type(form, form.getResources().getIdentifier(field[0], "id", form.getPackageName()), field[1]);
        }
        ((Spinner) form.findViewById(R.id.secretQuestionSpinner)).setSelection(2);

        form.findViewById(R.id.secretImage).performClick();
        Intent request = shadowOf(form).peekNextStartedActivityForResult().intent;
        PickImageActivity picker = startedActivity(form, PickImageActivity.class);
        GridView grid = picker.findViewById(R.id.picturesGrid);
        // The picker offers six images; item 0 is clicked with a null view, which makes the picker
        // finish with its result.
        assertEquals(6, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        assertTrue(picker.isFinishing());
        // Hands the picker's result code and intent back to the form under the request that
        // started the picker.
        shadowOf(form).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return form;
    }

    private RecoverPasswordActivity openRecovery(String email) {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.recoverPasswordLink).performClick();
        RecoverPasswordActivity recover = startedActivity(login, RecoverPasswordActivity.class);
        type(recover, R.id.emailInput, email);
        // Submits at once, so callers get the screen after its checks have run and any request has
        // been sent.
        done(recover);
        return recover;
    }

    private static void done(BaseToolbarActivity screen) {
        // Runs the toolbar menu's done item as a tap would.
        screen.getToolbar().getMenu().performIdentifierAction(R.id.doneBtn, 0);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    private static String error(Activity screen, int id) {
        CharSequence error = ((EditText) screen.findViewById(id)).getError();
        // Null when the field shows no error.
        return error != null ? error.toString() : null;
    }

    private JsonObject lastBody(String endpoint) {
        synchronized (server.getState().requests) {
            // Locks the request list while scanning; reduce keeps the last match, so the most
            // recent call to the endpoint is used, and no match fails the test.
            return server.getState().requests.stream().filter(r -> endpoint.equals(r.get("Endpoint").getAsString()))
                    .reduce((a, b) -> b).orElseThrow(AssertionError::new).getAsJsonObject("Body");
        }
    }

    private static AlertDialog dialogShowing(String text) {
        // Only the latest dialog is checked: it must be showing and hold the text in one of its
        // visible text views.
        waitFor("a dialog with " + text, () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && texts(dialog.getWindow().getDecorView()).stream().anyMatch(t -> t.contains(text));
        });
        // The cast expects that dialog to be an androidx AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
