/*
 * Common base for fragments. It registers mMessageHandler with the DataManager for each of its
 * response types from onCreate to onDestroy, and routes each response on the main looper to
 * onMessageOk or onMessageError, depending on whether an exception was recorded. It also holds one
 * alert dialog and one progress dialog, which hideAlert dismisses. There are helpers for sending
 * REST messages with an optional progress dialog, hiding the keyboard and wiring list and recycler
 * adapters, plus empty hooks for menus, back presses and initial state.
 */
package com.daltatro.etnamobile.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.activity.Base.BaseToolbarActivity;
import com.daltatro.etnamobile.android.adapters.BaseViewHolderAdapter;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.managers.AlertBuilder;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.messaging.messages.rest.BaseRestMessage;

import java.util.List;

/**
 * Base of the app's fragments: it listens to the ResponseTypes given to its constructor while it is
 * created and hands each response to onMessageOk or onMessageError on the main thread.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Iterated in both onCreate and onDestroy, so the same types are subscribed and unsubscribed;
     * a null list throws in onCreate.
     */
    private final List<ResponseType> responseTypes;
    protected AlertDialog alertDialog;
    protected AlertDialog progressDialog;

    /**
     * Messages are handled on the main looper whatever thread posts them; a null payload, or a
     * fragment no longer added, drops the message, so the hooks run only while attached.
     */
    protected final Handler mMessageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Response response = (Response) msg.obj;
            if (response == null || !isAdded()) {
                return;
            }
            // The return value of onMessageError is not used here.
            if (response.isExceptionThrown()) {
                onMessageError(response);
            } else {
                onMessageOk(response);
            }
        }
    };

    public BaseFragment(List<ResponseType> responseTypes) {
        this.responseTypes = responseTypes;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (ResponseType type : responseTypes) {
            // Subscribing in onCreate, not onResume, means responses still arrive while the
            // fragment is paused or its view is gone.
            DataManager.getInstance().addSubscriber(mMessageHandler, type);
        }
    }

    @Override
    public void onDestroy() {
        for (ResponseType type : responseTypes) {
            DataManager.getInstance().removeSubscriber(mMessageHandler, type);
        }
        // Drops messages already queued, so no response reaches the hooks after destroy.
        mMessageHandler.removeCallbacksAndMessages(null);
        hideAlert();
        super.onDestroy();
    }

    protected void onMessageOk(Response response) {
    }

    /**
     * Shows the error in a dialog; returns true as the error is handled.
     */
    protected boolean onMessageError(Response response) {
        // Any open alert or progress dialog is dismissed first; the error is shown only when the
        // host is a BaseToolbarActivity, but true is returned either way.
        hideAlert();
        Activity activity = getActivity();
        if (activity instanceof BaseToolbarActivity) {
            ((BaseToolbarActivity) activity).showError(response);
        }
        return true;
    }

    /**
     * True while this fragment is the tab the host shows (always true outside a tabbed host).
     */
    public boolean isFragmentTabShowing() {
        Activity activity = getActivity();
        if (activity instanceof BaseToolbarActivity) {
            // Inside a BaseToolbarActivity both conditions must hold: attached and the host's
            // selected item.
            return isAdded() && ((BaseToolbarActivity) activity).isItemSelected(this);
        }
        return isAdded();
    }

    public void initMenu(Toolbar toolbar) {
    }

    public void onBackPressed() {
    }

    /**
     * Returns true by default; subclasses override it.
     */
    public boolean isInInitialState() {
        return true;
    }

    protected void sendMessage(BaseRestMessage message) {
        sendMessage(message, false);
    }

    protected void sendMessage(BaseRestMessage message, boolean showProgress) {
        if (showProgress) {
            // The progress dialog stays until hideAlert runs, for example from onMessageError or a
            // subclass's onMessageOk.
            showProgressDialog(R.string.loadingMobile);
        }
        DataManager.getInstance().sendMessage(message);
    }

    protected void showProgressDialog(int stringRes) {
        // The earlier dialogs are dismissed before progressDialog is replaced; without an activity
        // nothing is shown and the old reference stays.
        hideAlert();
        if (getActivity() != null) {
            progressDialog = AlertBuilder.createProgressDialog(getActivity(), getString(stringRes));
            progressDialog.show();
        }
    }

    protected void hideAlert() {
        // Each dialog is dismissed only when showing; the references are kept, so a later call is
        // harmless.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    protected void hideKeyboard(View... views) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard for the focused view first, then for each view passed, which helps
        // when focus has already moved elsewhere.
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
        for (View view : views) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    protected RecyclerView initRecyclerView(RecyclerView recyclerView, RecyclerView.Adapter<?> adapter) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    protected RecyclerView initRecyclerView(int viewId, RecyclerView.Adapter<?> adapter) {
        // getView() is non-null only after onCreateView, so call this from onViewCreated or later.
        return initRecyclerView((RecyclerView) getView().findViewById(viewId), adapter);
    }

    protected void initList(int viewId, ArrayAdapter<?> adapter) {
        ((ListView) getView().findViewById(viewId)).setAdapter(adapter);
    }

    protected <T> void updateAdapter(ArrayAdapter<T> adapter, List<T> list) {
        // Change notices are off so that clear and addAll do not each trigger a redraw; the single
        // notifyDataSetChanged afterwards refreshes once and turns auto-notify back on.
        adapter.setNotifyOnChange(false);
        adapter.clear();
        adapter.addAll(list);
        adapter.notifyDataSetChanged();
    }

    protected <VH extends RecyclerView.ViewHolder, T> void updateAdapter(BaseViewHolderAdapter<VH, T> adapter, List<T> list) {
        adapter.update(list);
    }
}
