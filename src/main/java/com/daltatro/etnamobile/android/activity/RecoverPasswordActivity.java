/*
 * Lets the user ask for account recovery by email. The email field gets a validator tag and the
 * keyboard is shown; Done in the toolbar menu runs sendRecover, which sends a recovery message
 * only when isWithError reports no error on the field. A RECOVERY success shows an alert whose OK
 * button closes the screen, the invalid-data recovery error shows its own alert, and other errors
 * go to the base class. Navigation, back and that OK button each set activityState to LOGIN before
 * leaving.
 */
package com.daltatro.etnamobile.android.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.entities.enums.ActivityState;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.enums.TraderException;
import com.daltatro.etnamobile.android.entities.operations.RecoveryData;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.managers.AlertBuilder;
import com.daltatro.etnamobile.android.managers.InputValidationManager;
import com.daltatro.etnamobile.android.messaging.messages.rest.RecoveryMessage;
import com.daltatro.etnamobile.android.textwatchers.SingleFieldValidator;

import java.util.Arrays;

public class RecoverPasswordActivity extends HomeUpToolbarActivity {

    private EditText emailEdit;

    public RecoverPasswordActivity() {
        super(R.layout.recover, Arrays.asList(ResponseType.RECOVERY));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.recoverAccountMobile);
        // Stays RESTORE_PASSWORD while this screen is open; each exit path below switches it to
        // LOGIN.
        activityState = ActivityState.RESTORE_PASSWORD;

        this.emailEdit = (EditText) findViewById(R.id.emailInput);
        // The tag pairs the email validation type with the invalid-email and empty-field messages
        // for this field.
        this.emailEdit.setTag(new SingleFieldValidator(InputValidationManager.ValidationType.EMAIL, getString(R.string.invalidEmailMobile), getString(R.string.emptyField)));
        showKeyboard(emailEdit);

        toolbar.inflateMenu(R.menu.done_menu);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only the Done item is consumed; any other item returns false and is left to
                // default handling.
                if (item.getItemId() == R.id.doneBtn) {
                    sendRecover();
                    return true;
                }
                return false;
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard opened in onCreate before the screen closes.
                hideKeyboard(emailEdit);
                activityState = ActivityState.LOGIN;
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        activityState = ActivityState.LOGIN;
        super.onBackPressed();
    }

    private void sendRecover() {
        if (!isWithError(emailEdit)) {
            // The text is sent exactly as typed, without trimming.
            String mail = emailEdit.getText().toString();
            sendMessage(new RecoveryMessage(new RecoveryData(mail)));
        }
    }

    @Override
    protected void onMessageOk(Response response) {
        // Only RECOVERY is handled; other response types do nothing here.
        switch (response.getResponseType()) {
            case RECOVERY:
                alertDialog = AlertBuilder.createSimpleAlert(this, R.string.alertTitle, R.string.emailSentMobile);
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The screen closes only after the user acknowledges that the email was
                        // sent.
                        activityState = ActivityState.LOGIN;
                        finish();
                    }
                });
                alertDialog.show();
                // Set after show() because an AlertDialog's buttons exist only once it is shown;
                // before that getButton returns null.
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setContentDescription(getString(R.string.okMobile));
                break;
        }
    }

    @Override
    protected boolean onMessageError(Response response) {
        TraderException traderException = TraderException.getById(response.getExceptionCode());
        if (traderException == TraderException.RECOVER_ERROR_INVALID_DATA) {
            alertDialog = AlertBuilder.createSimpleAlert(this, R.string.alertTitle, traderException.getMessageCode());
            alertDialog.show();
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setContentDescription(getString(R.string.okMobile));
            // True marks the error as handled here; every other exception code falls through to
            // the base class.
            return true;
        }
        return super.onMessageError(response);
    }
}
