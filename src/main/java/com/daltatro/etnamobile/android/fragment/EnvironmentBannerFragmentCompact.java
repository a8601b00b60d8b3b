/*
 * Shows, as text under a trade ticket, which environment orders go to. The active environment is
 * shown when the view is built, and each CHANGE_ENVIRONMENT answer replaces it with the
 * environment in the answer's result.
 */
package com.daltatro.etnamobile.android.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.managers.AccountInfoStoreManager;

import java.util.Collections;

/**
 * Footer of a trade ticket when the environment switcher is on: the environment (server) the order
 * goes to, kept current when the environment changes.
 */
public class EnvironmentBannerFragmentCompact extends BaseFragment {

    private TextView environmentField;

    public EnvironmentBannerFragmentCompact() {
        super(Collections.singletonList(ResponseType.CHANGE_ENVIRONMENT));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.environment_banner_compact, container, false);
        environmentField = view.findViewById(R.id.environmentField);
        showEnvironment(AccountInfoStoreManager.getActiveEnvironment());
        return view;
    }

    @Override
    protected void onMessageOk(Response response) {
        if (response.getResponseType() == ResponseType.CHANGE_ENVIRONMENT) {
            showEnvironment((String) response.getResult());
        }
    }

    private void showEnvironment(String environment) {
        String host = environment != null ? Uri.parse(environment).getAuthority() : null;
        environmentField.setText(getString(R.string.environmentBannerMobile, host != null ? host : environment));
    }
}
