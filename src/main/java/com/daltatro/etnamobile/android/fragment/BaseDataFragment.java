package com.daltatro.etnamobile.android.fragment;

import android.os.Bundle;

import com.daltatro.etnamobile.android.entities.enums.ResponseType;

import java.util.List;

/**
 * A fragment that asks for its data once its activity is created, and holds its quote
 * subscriptions while it is resumed.
 */
public abstract class BaseDataFragment extends BaseFragment {

    public BaseDataFragment(List<ResponseType> responseTypes) {
        super(responseTypes);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs on each activity creation, recreation included, after BaseFragment is already
        // listening for responses.
        requestData();
    }

    @Override
    public void onResume() {
        super.onResume();
        subscribeToQuotes();
    }

    @Override
    public void onPause() {
        // Unsubscribed before super.onPause, the mirror of subscribing after super.onResume, so
        // quotes flow only while resumed.
        unsubscribeFromQuotes();
        super.onPause();
    }

    protected abstract void requestData();

    protected abstract void subscribeToQuotes();

    protected abstract void unsubscribeFromQuotes();
}
