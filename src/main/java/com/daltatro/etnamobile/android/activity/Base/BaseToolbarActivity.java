package com.daltatro.etnamobile.android.activity.Base;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.activity.LoginActivity;
import com.daltatro.etnamobile.android.entities.enums.ActivityState;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.enums.TraderException;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.managers.AlertBuilder;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.managers.InputValidationManager;
import com.daltatro.etnamobile.android.messaging.RestSendingManager;
import com.daltatro.etnamobile.android.messaging.messages.rest.BaseRestMessage;

import java.util.List;

/**
 * Base of the app's screens: sets the layout given to the constructor, keeps the layout's toolbar
 * (R.id.toolbar, a plain Toolbar that the screens and fragments fill themselves) and hands the
 * responses of the given ResponseTypes to onMessageOk / onMessageError on the main thread.
 * A SESSION_REFRESH takes the user back to the login screen.
 */
public abstract class BaseToolbarActivity extends AppCompatActivity {

    /** Which step of the sign-in flow the start screens are in. */
    protected static ActivityState activityState = ActivityState.LOGIN;

    private final int layoutRes;
    private final List<ResponseType> responseTypes;

    protected Toolbar toolbar;
    protected AlertDialog alertDialog;
    protected AlertDialog progressDialog;
    /**
     * All screens share the one DataManager instance as their sender and subscriber registry.
     */
    protected final RestSendingManager mRestSendingManager = DataManager.getInstance();

    /**
     * Runs on the main thread, so the handlers can touch views. A screen that is finishing drops
     * the response, so no dialog opens on a closing window.
     */
    protected final Handler mMessageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Response response = (Response) msg.obj;
            if (response == null || isFinishing()) {
                return;
            }
            // Checked before the error flag, so a session refresh never goes to onMessageError.
            if (response.getResponseType() == ResponseType.SESSION_REFRESH) {
                onSessionRefresh();
            } else if (response.isExceptionThrown()) {
                onMessageError(response);
            } else {
                onMessageOk(response);
            }
        }
    };

    /**
     * The given types stay subscribed from onCreate until onDestroy.
     */
    public BaseToolbarActivity(int layoutRes, List<ResponseType> responseTypes) {
        this.layoutRes = layoutRes;
        this.responseTypes = responseTypes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutRes);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(getTitle());
        }
        for (ResponseType type : responseTypes) {
            mRestSendingManager.addSubscriber(mMessageHandler, type);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the screen in front answers a session refresh.
        mRestSendingManager.addSubscriber(mMessageHandler, ResponseType.SESSION_REFRESH);
    }

    @Override
    protected void onPause() {
        // A screen that lists SESSION_REFRESH keeps it for its whole life; removing it here would
        // drop the subscription made in onCreate.
        if (!responseTypes.contains(ResponseType.SESSION_REFRESH)) {
            mRestSendingManager.removeSubscriber(mMessageHandler, ResponseType.SESSION_REFRESH);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Every type is removed, not only the given ones, so the SESSION_REFRESH added in onResume
        // is removed as well.
        for (ResponseType type : ResponseType.values()) {
            mRestSendingManager.removeSubscriber(mMessageHandler, type);
        }
        // Responses already queued are dropped, so none reach a destroyed screen.
        mMessageHandler.removeCallbacksAndMessages(null);
        hideAlert();
        super.onDestroy();
    }

    /** onPostCreate gives the toolbar the activity's title again; a title that a fragment set before stays. */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        CharSequence shown = toolbar != null ? toolbar.getTitle() : null;
        super.onPostCreate(savedInstanceState);
        if (toolbar != null) {
            toolbar.setTitle(shown);
        }
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        // Keeps the toolbar in step with setTitle on the activity.
        super.onTitleChanged(title, color);
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    protected void onMessageOk(Response response) {
    }

    /**
     * Shows the error in a dialog; returns true as the error is handled.
     */
    protected boolean onMessageError(Response response) {
        // Any progress dialog is closed first, so the error dialog is not left under it.
        hideAlert();
        showError(response);
        return true;
    }

    /**
     * The session is gone: drop its data and streamers and show the login screen.
     */
    protected void onSessionRefresh() {
        DataManager.getInstance().signOut();
        activityState = ActivityState.LOGIN;
        // Clearing the task removes the signed-in screens, so back cannot return to them.
        startActivity(new Intent(this, LoginActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }

    /**
     * Shows the error of a failed response: the text of its TraderException, or the server's own text
     * when the code is unknown.
     */
    public void showError(Response response) {
        if (isFinishing()) {
            return;
        }
        TraderException exception = TraderException.getById(response.getExceptionCode());
        // An UNKNOWN code with no server text shows UNKNOWN's own message.
        String message = exception == TraderException.UNKNOWN && !TextUtils.isEmpty(response.getExceptionMessage())
                ? response.getExceptionMessage() : getString(exception.getMessageCode());
        // Only one error dialog is shown at a time.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        alertDialog = AlertBuilder.createSimpleAlert(this, getString(R.string.alertTitle), message);
        alertDialog.show();
        // getButton returns the button only after show, so this must come after it.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setContentDescription(getString(R.string.okMobile));
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Resolves a colour theme attribute.
     */
    public int getColorById(int attrRes) {
        TypedArray a = getTheme().obtainStyledAttributes(new int[]{attrRes});
        // A missing attribute gives 0.
        int color = a.getColor(0, 0);
        // The TypedArray must be recycled once its value is read.
        a.recycle();
        return color;
    }

    /** Resolves a colour state list theme attribute (null when the theme has none). */
    public ColorStateList getColorStateListById(int attrRes) {
        TypedArray a = getTheme().obtainStyledAttributes(new int[]{attrRes});
        ColorStateList colors = a.getColorStateList(0);
        a.recycle();
        return colors;
    }

    /**
     * True when the fragment is the item the screen shows; screens with tabs override it.
     */
    public boolean isItemSelected(Fragment fragment) {
        return true;
    }

    protected void sendMessage(BaseRestMessage message) {
        sendMessage(message, false);
    }

    protected void sendMessage(BaseRestMessage message, boolean showProgress) {
        // The progress dialog stays until hideAlert is called, usually when the response is
        // handled.
        if (showProgress) {
            showProgressDialog(R.string.loadingMobile);
        }
        mRestSendingManager.sendMessage(message);
    }

    protected void showProgressDialog(int stringRes) {
        hideAlert();
        progressDialog = AlertBuilder.createProgressDialog(this, getString(stringRes));
        progressDialog.show();
    }

    protected void hideAlert() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /** The view of the layout with the id, as the given type. */
    protected <T extends View> T getEdit(int id, Class<T> type) {
        // A missing id gives null; a view of another type throws ClassCastException.
        return type.cast(findViewById(id));
    }

    /** Checks the field by the validator in its tag (InputValidationManager) and shows its error. */
    protected boolean isWithError(EditText edit) {
        return InputValidationManager.isWithError(edit);
    }

    protected <T> void updateAdapter(ArrayAdapter<T> adapter, List<T> list) {
        // clear and addAll then do not each refresh the list. notifyDataSetChanged refreshes it
        // once and turns notifying back on.
        adapter.setNotifyOnChange(false);
        adapter.clear();
        adapter.addAll(list);
        adapter.notifyDataSetChanged();
    }

    protected void showKeyboard(View view) {
        view.requestFocus();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    protected void hideKeyboard(View... views) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        // The focused view and the given views are all cleared, since focus may already be on none
        // of them.
        if (focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
        for (View view : views) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
