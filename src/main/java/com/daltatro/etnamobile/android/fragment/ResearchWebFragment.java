/*
 * Displays a web page for the security passed in the host activity's intent. Once the activity
 * exists, it takes the link template from the host's custom tab for this fragment and fills in the
 * security's symbol. It then checks the result against Android's web URL pattern and loads it into
 * a WebView with JavaScript on. The WebViewClient collapses the progress view when the page
 * finishes loading or fails, and on failure it also shows the error description as a toast.
 */
package com.daltatro.etnamobile.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.activity.Base.BaseToolbarActivity;
import com.daltatro.etnamobile.android.activity.SecurityDetailsActivity;
import com.daltatro.etnamobile.android.entities.Security;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.utils.StyleUtil;

import java.util.ArrayList;

public class ResearchWebFragment extends BaseFragment {

    /**
     * Built in onActivityCreated, so it is null before that callback runs.
     */
    private ScreenViewHolder vh;

    public ResearchWebFragment() {
        // The base class gets an empty list, and onMessageOk below ignores every response it is
        // handed.
        super(new ArrayList<>());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.web_info_tab_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() is non-null here because onCreateView has already returned the inflated
        // layout.
        vh = new ScreenViewHolder(getView());

        Intent i = getActivity().getIntent();
        // Without the extra, no client is set and nothing loads, so the progress view stays in its
        // laid-out state.
        if(!i.hasExtra("selectedSecurity"))
            return;

        // Kept as the Context for the error toast inside the anonymous client.
        BaseToolbarActivity activity = (BaseToolbarActivity) getActivity();
        Security security = (Security) i.getSerializableExtra("selectedSecurity");

        vh.webView.getSettings().setJavaScriptEnabled(true);
        vh.webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Collapsing the progress view on error as well as on finish keeps it from staying
                // visible after a failed load.
                StyleUtil.expandCollapseView(vh.progress, false);
                Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                StyleUtil.expandCollapseView(vh.progress, false);
            }
        });
        // The host must be a SecurityDetailsActivity, because the cast throws ClassCastException
        // for any other activity.
        SecurityDetailsActivity detailsActivity = (SecurityDetailsActivity) getActivity();
        String url = detailsActivity.getCustomTabFor(this).getLink();
        // String.replace substitutes every occurrence, so a template ".../%symbol%/news" for
        // symbol "ABC" becomes ".../ABC/news".
        url = url.replace("%symbol%", security.getSymbol());
        // A rejected URL leaves the WebView empty and the progress view is never collapsed.
        if(!checkURLvalid(url))
            return;

        vh.webView.loadUrl(url);
    }

    /**
     * Returns false for null or empty input, since TextUtils.isEmpty covers both. Otherwise the
     * whole string must match Patterns.WEB_URL, because matches() rejects a URL that is only
     * embedded in other text.
     */
    private boolean checkURLvalid(String url) {

        if (TextUtils.isEmpty(url))
            return false;

        if (!Patterns.WEB_URL.matcher(url).matches())
            return false;

        return true;
    }

    @Override
    protected void onMessageOk(Response response){
    }

    @Override
    protected boolean onMessageError(Response response) {
        return super.onMessageError(response);
    }

    private static class ScreenViewHolder {

        private View progress;
        private WebView webView;


        public ScreenViewHolder(View rootView) {
            progress = rootView.findViewById(R.id.pageProgress);
            webView = (WebView) rootView.findViewById(R.id.webInfoPlaceHolder);

        }
    }
}
