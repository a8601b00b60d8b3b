/*
 * Sign-in screen. Two flags record which flow is in progress, so a reply is acted on only when it
 * belongs to that flow. The sign-in button sends LOGIN with a progress dialog. An accepted LOGIN
 * sends GET_USER_INFO with the stored ticket, and that reply opens TabsSwipeActivity and closes
 * this screen. The registration link opens RegistrationActivity for a result, and a successful
 * registration fills in the new user name.
 */
package com.daltatro.etnamobile.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.activity.Base.BaseToolbarActivity;
import com.daltatro.etnamobile.android.entities.Ticket;
import com.daltatro.etnamobile.android.entities.enums.ActivityState;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.operations.LoginOperation;
import com.daltatro.etnamobile.android.entities.operations.RegistrationData;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.managers.AccountInfoStoreManager;
import com.daltatro.etnamobile.android.managers.SessionData;
import com.daltatro.etnamobile.android.messaging.messages.rest.GetApplicationSettingsMessage;
import com.daltatro.etnamobile.android.messaging.messages.rest.GetUserInfoMessage;
import com.daltatro.etnamobile.android.messaging.messages.rest.LoginMessage;
import com.daltatro.etnamobile.android.utils.Logger;

import java.util.Arrays;

/**
 * The launcher: signs the user in (LOGIN, then GET_USER_INFO, which connects the streamers) and opens
 * the main screen. A failure shows the server's error and stays here.
 */
public class LoginActivity extends BaseToolbarActivity {

    /**
     * Request code of the registration screen, matched in onActivityResult.
     */
    private static final int REGISTRATION = 1;

    private EditText userNameEdit;
    private EditText passwordEdit;
    /**
     * True from the sign-in tap until GET_USER_INFO arrives or an error occurs; LOGIN and
     * GET_USER_INFO replies outside that window are ignored.
     */
    private boolean signingIn;
    /**
     * Marks that the next GET_APP_SETTINGS reply should open the registration form, so settings
     * loaded for other reasons do not open it.
     */
    private boolean openingRegistration;

    public LoginActivity() {
        // These three reply types are delivered to onMessageOk or onMessageError for as long as
        // this screen exists.
        super(R.layout.login_layout, Arrays.asList(ResponseType.LOGIN, ResponseType.GET_USER_INFO, ResponseType.GET_APP_SETTINGS));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resets the shared sign-in step every time the login screen is created.
        activityState = ActivityState.LOGIN;
        userNameEdit = (EditText) findViewById(R.id.usernameInput);
        passwordEdit = (EditText) findViewById(R.id.passwordInput);
        findViewById(R.id.signInButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
        findViewById(R.id.registrationLink).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The form shows what the server's settings enable, so they are loaded first, through
                // DataManager's INIT path; GET_APP_SETTINGS then opens it.
                openingRegistration = true;
                sendMessage(new GetApplicationSettingsMessage(), true);
            }
        });
        findViewById(R.id.recoverPasswordLink).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, RecoverPasswordActivity.class));
            }
        });
    }

    /** A new user is registered: the user name goes into its field, the password is typed. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REGISTRATION && resultCode == RESULT_OK) {
            // Reads the registration of the active environment; if none is found the user name
            // field is cleared.
            RegistrationData registered = AccountInfoStoreManager.getRegistrationData(AccountInfoStoreManager.getActiveEnvironment());
            userNameEdit.setText(registered != null ? registered.getUserId() : "");
            passwordEdit.requestFocus();
        }
    }

    private void signIn() {
        hideKeyboard(userNameEdit, passwordEdit);
        signingIn = true;
        // Only the user name is trimmed; the password is sent exactly as typed, spaces included.
        sendMessage(new LoginMessage(new LoginOperation(userNameEdit.getText().toString().trim(),
                passwordEdit.getText().toString())), true);
    }

    @Override
    protected void onMessageOk(Response response) {
        // Checked before signingIn, so the settings reply opens the form even when no sign-in is
        // in progress. hideAlert closes the progress dialog shown by the link.
        if (response.getResponseType() == ResponseType.GET_APP_SETTINGS && openingRegistration) {
            openingRegistration = false;
            hideAlert();
            startActivityForResult(new Intent(this, RegistrationActivity.class), REGISTRATION);
            return;
        }
        if (!signingIn) {
            return;
        }
        switch (response.getResponseType()) {
            case LOGIN:
                try {
                    // Sent without a progress dialog, so the one shown by signIn stays up until
                    // GET_USER_INFO arrives.
                    sendMessage(new GetUserInfoMessage(new Ticket(AccountInfoStoreManager.getTicket())));
                } catch (SessionData.NotFoundException e) {
                    Logger.printToLog(e);
                    signingIn = false;
                    hideAlert();
                }
                break;
            case GET_USER_INFO:
                signingIn = false;
                hideAlert();
                // finish() removes the login screen from the back stack, so back from the main
                // screen does not return here.
                startActivity(new Intent(this, TabsSwipeActivity.class));
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected boolean onMessageError(Response response) {
        // Any error clears both flows, so late replies are ignored and the user can try again; the
        // base class then shows the error dialog.
        signingIn = false;
        openingRegistration = false;
        return super.onMessageError(response);
    }

    /**
     * Already on the login screen.
     */
    @Override
    protected void onSessionRefresh() {
    }
}
