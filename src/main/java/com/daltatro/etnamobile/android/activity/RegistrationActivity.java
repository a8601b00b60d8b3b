/*
 * Runs the sign-up screen: it attaches validators to the form fields, gathers their text into a
 * RegistrationData object, asks once for privacy policy consent and then sends a
 * RegistrationMessage. The server's REGISTRATION reply comes back through onMessageOk, which saves
 * the account and finishes with RESULT_OK, or through onMessageError, which marks the username or
 * email field. A config flag read in onCreate decides whether a PIN section is shown. That section
 * holds a passphrase, a PIN and a secret image chosen through PickImageActivity. Every exit path
 * sets activityState to LOGIN before the screen closes.
 */
package com.daltatro.etnamobile.android.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.adapters.StringAdapter;
import com.daltatro.etnamobile.android.entities.RegistrationQuestion;
import com.daltatro.etnamobile.android.entities.enums.ActivityState;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.enums.TraderException;
import com.daltatro.etnamobile.android.entities.operations.RegistrationData;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.interfaces.InputErrorHandler;
import com.daltatro.etnamobile.android.managers.AccountInfoStoreManager;
import com.daltatro.etnamobile.android.managers.AlertBuilder;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.managers.InputValidationManager;
import com.daltatro.etnamobile.android.messaging.messages.rest.RegistrationMessage;
import com.daltatro.etnamobile.android.textwatchers.ClearFiledOnFocusListener;
import com.daltatro.etnamobile.android.textwatchers.ConfirmationFieldValidator;
import com.daltatro.etnamobile.android.textwatchers.HideErrorOnInputWatcher;
import com.daltatro.etnamobile.android.textwatchers.SingleFieldValidator;
import com.daltatro.etnamobile.android.utils.AssetUtil;
import com.daltatro.etnamobile.android.utils.BitmapUtil;
import com.daltatro.etnamobile.android.utils.JsonUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Also acts as the InputErrorHandler given to the password confirmation validator, so mismatch
 * errors are shown through handleError.
 */
public class RegistrationActivity extends HomeUpToolbarActivity implements InputErrorHandler {

    // Request code for picking the secret image
    private static final int PICK_IMAGE = 222;

    /**
     * Asset folder prefix read from resources in onCreate; it is passed to PickImageActivity and
     * joined with the chosen file name when loading the bitmap.
     */
    private String secretImagesPath;
    /**
     * Starts empty, and checkPictureError treats an empty value as no image chosen; it is only set
     * after a successful pick result.
     */
    private String chosenPicName = "";
    /**
     * Read once in onCreate; it controls both which views initFocusListeners shows and which
     * fields getData validates and copies.
     */
    private boolean pinSectionEnabled;
    /**
     * Reused across submit attempts: getData overwrites its fields each time, and on success the
     * same object is saved by AccountInfoStoreManager.
     */
    private RegistrationData mRegistrationData = new RegistrationData();
    /**
     * Once set by the dialog's positive button it stays true, so later submissions in this
     * activity skip the consent dialog.
     */
    private boolean isPrivacyAccepted = false;

    public RegistrationActivity() {
        // Only the REGISTRATION response type is listed, which matches the only case handled in
        // onMessageOk and onMessageError.
        super(R.layout.registration, Arrays.asList(ResponseType.REGISTRATION));
    }

    //region Base Activity inherited methods

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setTitle(R.string.registrationMobile);

        // Must be read before initFocusListeners runs at setup, because that method uses it to
        // show or hide the PIN section.
        pinSectionEnabled = DataManager.getInstance().getApplicationConfigurator().isPinEnabled();

        secretImagesPath = getString(R.string.secureImagesPath);

        // Set to REGISTRATION while the form is open; the back, navigation and success paths each
        // switch it to LOGIN before leaving.
        activityState = ActivityState.REGISTRATION;

        // The spinner shows these questions; getData rejects the one with id 0 and shows an alert
        // instead of submitting.
        List<RegistrationQuestion> registrationQuestions = JsonUtils.getRegistrationQuestions(this);

        getEdit(R.id.secretQuestionSpinner, Spinner.class).setAdapter(new StringAdapter(this, R.layout.string_layout, registrationQuestions));
        initFocusListeners();

        toolbar.inflateMenu(R.menu.done_menu);

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only the done item is consumed; returning false for other items leaves them
                // unhandled here.
                if (item.getItemId() == R.id.doneBtn) {
                    getData();
                    return true;
                }
                return false;
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the keyboard for each text field, then finishes without setResult, so the
                // caller gets the default canceled result.
                hideKeyboard(getEdit(R.id.firstNameInput, EditText.class),
                        getEdit(R.id.lastNameInput, EditText.class),
                        getEdit(R.id.usernameInput, EditText.class),
                        getEdit(R.id.emailInput, EditText.class),
                        getEdit(R.id.passwordInput, EditText.class),
                        getEdit(R.id.passwordConfirmationInput, EditText.class),
                        getEdit(R.id.secretQuestionAnswerInput, EditText.class));
                activityState = ActivityState.LOGIN;
                finish();
            }
        });
    }

    @Override
    protected void onMessageOk(Response response) {
        // On success the alert currently shown is hidden first, and then the success dialog
        // replaces alertDialog.
        switch (response.getResponseType()) {
            case REGISTRATION: {
                hideAlert();
                // Saves the same data object that was sent, so what is stored matches what the
                // server accepted.
                AccountInfoStoreManager.saveAccountInfo(this, mRegistrationData);
                Resources resources = getResources();
                // The title resource is a format string that takes the application name, and the
                // message is the user's first and last name.
                alertDialog = AlertBuilder.createSimpleAlert(this, String.format(resources.getString(R.string.registrationSuccessfulTitle), resources.getString(R.string.applicationNameMobile)), mRegistrationData.getFirstLastName());
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activityState = ActivityState.LOGIN;
                        // Only this button reports RESULT_OK, so the caller sees success only
                        // after the user confirms the dialog.
                        setResult(RESULT_OK);
                        finish();
                    }
                });
                alertDialog.show();
                // Called after show() because AlertDialog.getButton returns null until the dialog
                // has been created.
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setContentDescription(getString(R.string.okMobile));
                break;
            }
        }
    }

    @Override
    protected boolean onMessageError(Response response) {

        switch (response.getResponseType()) {
            case REGISTRATION: {
                // Maps the numeric exception code from the response to a TraderException, which
                // supplies the string resource used for both the field error and the alert.
                TraderException exception = TraderException.getById(response.getExceptionCode());
                int exceptionMessage = exception.getMessageCode();
                // A username-already-in-use error marks the username field; any other registration
                // error is shown on the email field.
                EditText inputEdittext = getEdit(exception == TraderException.REGISTRATION_ERROR_USERNAME_IS_ALREADY_IN_USE ? R.id.usernameInput : R.id.emailInput, EditText.class);
                setFieldError(inputEdittext, exceptionMessage);
                alertDialog = AlertBuilder.createSimpleAlert(this, R.string.alertTitle, exceptionMessage);
                alertDialog.show();
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setContentDescription(getString(R.string.okMobile));
                // Returning true marks the REGISTRATION error as handled here; other response
                // types fall through to the parent's handling.
                return true;
            }
            default:
                return super.onMessageError(response);
        }
    }

    @Override
    public void onBackPressed() {
        // Set before super.onBackPressed so the state is LOGIN by the time the activity finishes.
        activityState = ActivityState.LOGIN;
        super.onBackPressed();
    }

    @Override
    public void handleError(int inputResId, int confirmationResId, String message) {
        EditText inputEditText = getEdit(inputResId, EditText.class);
        EditText confirmationEditText = getEdit(confirmationResId, EditText.class);
        String input = inputEditText.getText().toString();
        String confirmation = confirmationEditText.getText().toString();

        // Compares the two fields' text exactly. For example, "abc1" against "abc2" puts the
        // message on the input field, while equal text clears its error. The confirmation field
        // itself gets no error from this method.
        if (!input.equals(confirmation)) {
            inputEditText.setError(message);
        } else {
            inputEditText.setError(null);
        }
    }

    public void onClick(View v) {
        if (v.getId() == R.id.privacyPolicyBtn) {
            Intent intent = new Intent(this, WebInfoActivity.class);
            String url = DataManager.getInstance().getApplicationConfigurator().getPrivacyPolicyURLString();
            // A configured URL is opened directly; an empty one falls back to the bundled
            // PrivacyPolicy.html passed under the "Info" extra.
            if (url.length() > 0) {
                intent.putExtra("webViewUrlString", url);
            } else {
                intent.putExtra("Info", "PrivacyPolicy.html");
            }
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful PICK_IMAGE result that carries the "chosenPicture" extra updates the
        // image; super is still called for every result.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data.hasExtra("chosenPicture")) {
            processChooseSecretImage(data.getStringExtra("chosenPicture"));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //endregion

    //region Private methods

    private void processChooseSecretImage(String imageName) {
        ((ImageView) findViewById(R.id.secretImage)).setImageBitmap(BitmapUtil
                .getRoundedCornerBitmap(AssetUtil.getBitmapFromAsset(getAssets(), secretImagesPath + imageName)));
        // Stored only after the bitmap loads, so a failure while loading leaves the previous
        // choice in place.
        chosenPicName = imageName;
    }

    /**
     * Each validated field gets its validator as its view tag, and most also get a watcher that
     * hides the error on input. The email and secret answer fields get a validator but no watcher.
     */
    private void initFocusListeners() {
        EditText firstNameEdit = getEdit(R.id.firstNameInput, EditText.class);
        firstNameEdit.setTag(new SingleFieldValidator(InputValidationManager.ValidationType.FIRST_NAME, getString(R.string.invalidNameMobile), getString(R.string.emptyField)));
        firstNameEdit.addTextChangedListener(new HideErrorOnInputWatcher(firstNameEdit));
        EditText lastNameEdit = getEdit(R.id.lastNameInput, EditText.class);
        lastNameEdit.setTag(new SingleFieldValidator(InputValidationManager.ValidationType.LAST_NAME, getString(R.string.invalidNameMobile), getString(R.string.emptyField)));
        lastNameEdit.addTextChangedListener(new HideErrorOnInputWatcher(lastNameEdit));
        EditText usernameEdit = getEdit(R.id.usernameInput, EditText.class);
        usernameEdit.setTag(new SingleFieldValidator(InputValidationManager.ValidationType.USERNAME, getString(R.string.invalidUsernameMobile), getString(R.string.emptyField)));
        usernameEdit.addTextChangedListener(new HideErrorOnInputWatcher(usernameEdit));
        EditText passwordEdit = getEdit(R.id.passwordInput, EditText.class);
        // The typeface is set explicitly on both password fields before masking is applied.
        passwordEdit.setTypeface(Typeface.DEFAULT);
        passwordEdit.setTransformationMethod(new PasswordTransformationMethod());
        // Gives the password field a focus listener that clears it and its confirmation.
        passwordEdit.setOnFocusChangeListener(new PasswordFocusListener());
        passwordEdit.setTag(new SingleFieldValidator(InputValidationManager.ValidationType.PASSWORD, getString(R.string.invalidPasswordMobile), getString(R.string.emptyField)));
        passwordEdit.addTextChangedListener(new HideErrorOnInputWatcher(passwordEdit));
        EditText confirmEdit = getEdit(R.id.passwordConfirmationInput, EditText.class);
        confirmEdit.setTypeface(Typeface.DEFAULT);
        confirmEdit.setTransformationMethod(new PasswordTransformationMethod());
        confirmEdit.setOnFocusChangeListener(new ClearFiledOnFocusListener());
        // Receives the password field id and this activity, so its mismatch message comes back
        // through handleError comparing these two fields.
        confirmEdit.setTag(new ConfirmationFieldValidator(InputValidationManager.ValidationType.PASSWORD, getString(R.string.invalidPasswordMobile), getString(R.string.emptyField), R.id.passwordInput, this, getString(R.string.invalidPasswordConfirmationMobile)));
        confirmEdit.addTextChangedListener(new HideErrorOnInputWatcher(confirmEdit));

        EditText emailEdit = getEdit(R.id.emailInput, EditText.class);
        emailEdit.setTag(new SingleFieldValidator(InputValidationManager.ValidationType.EMAIL, getString(R.string.invalidEmailMobile), getString(R.string.emptyField)));

        EditText answersEdit = getEdit(R.id.secretQuestionAnswerInput, EditText.class);
        answersEdit.setTag(new SingleFieldValidator(InputValidationManager.ValidationType.SECRET_QUESTION_ANSWER, getString(R.string.invalidSecretAnswerMobile), getString(R.string.emptyField)));

        // When the section is hidden, its passphrase and PIN fields get no validators and the
        // image cannot be picked; getData never reads them in that case.
        if (pinSectionEnabled) {
            findViewById(R.id.createPinSection).setVisibility(View.VISIBLE);

            EditText phraseEdit = getEdit(R.id.phraseInput, EditText.class);
            phraseEdit.setTag(new SingleFieldValidator(InputValidationManager.ValidationType.PASSPHRASE, getString(R.string.invalidPassphraseMobile), getString(R.string.emptyField)));
            phraseEdit.addTextChangedListener(new HideErrorOnInputWatcher(phraseEdit));
            EditText pinEdit = getEdit(R.id.pinInput, EditText.class);
            pinEdit.setTag(new SingleFieldValidator(InputValidationManager.ValidationType.PIN, getString(R.string.invalidPinMobile), getString(R.string.emptyField)));
            pinEdit.addTextChangedListener(new HideErrorOnInputWatcher(pinEdit));

            ImageView secretImageView = (ImageView) findViewById(R.id.secretImage);
            secretImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The PICK_IMAGE request code is what onActivityResult checks before it
                    // accepts the chosen picture.
                    startActivityForResult(new Intent(RegistrationActivity.this, PickImageActivity.class)
                            .putExtra("picturesPath", secretImagesPath), PICK_IMAGE);
                }
            });
        } else {
            findViewById(R.id.createPinSection).setVisibility(View.GONE);
        }
    }
    //endregion

    private void getData() {
        // When the flag is on, the PIN section is checked first. The || chain stops at the first
        // failing field, so checkPictureError shows its alert only if the answer, passphrase and
        // PIN all pass.
        boolean isError = false;

        if (pinSectionEnabled) {
            if (isWithError(getEdit(R.id.secretQuestionAnswerInput, EditText.class))
                    || isWithError(getEdit(R.id.phraseInput, EditText.class))
                    || isWithError(getEdit(R.id.pinInput, EditText.class)) || checkPictureError()) {
                isError = true;
            }
        }

        // The main fields are still checked even when the PIN section failed, because isError is
        // the last operand. The chain stops at the first failing field, so a bad first name means
        // the later fields are not checked on this attempt.
        if (isWithError(getEdit(R.id.firstNameInput, EditText.class))
                || isWithError(getEdit(R.id.lastNameInput, EditText.class))
                || isWithError(getEdit(R.id.usernameInput, EditText.class))
                || isWithError(getEdit(R.id.emailInput, EditText.class))
                || isWithError(getEdit(R.id.passwordInput, EditText.class))
                || isWithError(getEdit(R.id.passwordConfirmationInput, EditText.class))
                || isError) {

            return;
        }
        // Values are copied before the question check, so a rejected question leaves the object
        // partly updated but unsent. The next attempt overwrites it.
        mRegistrationData.setFirstName(getEdit(R.id.firstNameInput, EditText.class).getText().toString());
        mRegistrationData.setLastName(getEdit(R.id.lastNameInput, EditText.class).getText().toString());
        mRegistrationData.setUserId(getEdit(R.id.usernameInput, EditText.class).getText().toString());
        mRegistrationData.setPassword(getEdit(R.id.passwordInput, EditText.class).getText().toString());
        mRegistrationData.setEmail(getEdit(R.id.emailInput, EditText.class).getText().toString());

        RegistrationQuestion selectedQuestion = (RegistrationQuestion) getEdit(R.id.secretQuestionSpinner, Spinner.class).getSelectedItem();
        // Id 0 blocks submission with an alert, so a real question must be selected in the
        // spinner.
        if (selectedQuestion.getId() == 0) {
            alertDialog = AlertBuilder.createSimpleAlert(this, R.string.alertTitle, R.string.secretQuestionNotChosenMobile);
            alertDialog.show();
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setContentDescription(getString(R.string.okMobile));
            return;
        }
        mRegistrationData.setSecretQuestion(selectedQuestion.getId());
        // The answer is copied whether or not the PIN section is enabled, but it is only validated
        // above when it is enabled.
        mRegistrationData.setAnswerSecretQuestion(getEdit(R.id.secretQuestionAnswerInput, EditText.class).getText().toString());

        // The PIN, passphrase and image are only set when the section is enabled; otherwise the
        // object keeps whatever those fields already hold.
        if (pinSectionEnabled) {
            mRegistrationData.setPin(getEdit(R.id.pinInput, EditText.class).getText().toString());
            mRegistrationData.setPersonalPhrase(getEdit(R.id.phraseInput, EditText.class).getText().toString());
            mRegistrationData.setSecretImage(chosenPicName);
        }

        // On the first submit the data is prepared but not sent. Choosing yes sets the flag and
        // calls getData again, which validates and copies everything again before sending.
        if (!isPrivacyAccepted) {
            alertDialog = AlertBuilder.createAlertWithButtons(this, R.string.privacyPolicyMobile, R.string.acceptPrivacyPolicyMobile, R.string.yesMobile, R.string.noMobile, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    isPrivacyAccepted = true;
                    getData();
                }
            });
            alertDialog.show();
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setContentDescription(getString(R.string.yesMobile));
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setContentDescription(getString(R.string.noMobile));
            return;
        }
        // The reply arrives asynchronously through onMessageOk or onMessageError, which both check
        // for the REGISTRATION response type.
        sendMessage(new RegistrationMessage(mRegistrationData));
    }

    private boolean checkPictureError() {
        boolean isError = false;
        // Shows the alert itself and returns true, so the caller only has to stop the submission.
        if (chosenPicName.isEmpty()) {
            alertDialog = AlertBuilder.createSimpleAlert(this, R.string.alertTitle, R.string.chooseSecurePictureMobile);
            alertDialog.show();
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setContentDescription(getString(R.string.okMobile));
            isError = true;
        }
        return isError;
    }

    /**
     * Callers pass "" to empty the field.
     */
    private void setTextAndClearError(EditText editText, String text) {
        editText.setText(text);
        // The error is cleared after the text is set, so the field shows neither old text nor an
        // old error.
        editText.setError(null);
    }

    private void setFieldError(EditText edit, int errorId) {
        // Converts the string resource id into text, because EditText.setError takes a string
        // rather than a resource id.
        edit.setError(getString(errorId));
    }

    //region Inner classes

    private class PasswordFocusListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Refocusing the password empties both the confirmation (clearing its error) and the
            // password, so the two are always typed again together.
            if (hasFocus) {
                setTextAndClearError(getEdit(R.id.passwordConfirmationInput, EditText.class), "");
                ((EditText) v).setText("");
            }
        }
    }
    // endregion
}
