/*
 * Shows one of three info pages, chosen from the launching intent in this order: a web page loaded
 * from the URL extra, an HTML asset rendered as styled text, or a version line built from the
 * Version extra. readAsset reads the whole asset into memory before decoding it. Only the version
 * page sets a title here.
 */
package com.daltatro.etnamobile.android.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

/**
 * An info page: the web page of the extra "webViewUrlString", the HTML asset named by "Info" (shown
 * as text), or the app version of "Version".
 */
public class WebInfoActivity extends HomeUpToolbarActivity {

    public static final String URL = "webViewUrlString";
    public static final String INFO = "Info";
    public static final String VERSION = "Version";

    public WebInfoActivity() {
        super(R.layout.web_info, Collections.<ResponseType>emptyList());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = findViewById(R.id.webInfoText);
        // Only the URL mode swaps the WebView in; the other two modes keep the views as the layout
        // sets them.
        if (getIntent().hasExtra(URL)) {
            WebView web = findViewById(R.id.webInfoWeb);
            web.setVisibility(View.VISIBLE);
            text.setVisibility(View.GONE);
            web.loadUrl(getIntent().getStringExtra(URL));
        } else if (getIntent().hasExtra(INFO)) {
            text.setText(Html.fromHtml(readAsset(getIntent().getStringExtra(INFO))));
        } else {
            setTitle(R.string.versionMobile);
            text.setText(getString(R.string.versionTextMobile, getIntent().getStringExtra(VERSION)));
        }
    }

    private String readAsset(String name) {
        try {
            InputStream in = getAssets().open(name);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Reading stops when read returns -1 at the end of the stream.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                // All bytes are gathered before decoding, so a multi-byte UTF-8 character split
                // across two 4096-byte reads still decodes whole.
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // A missing or unreadable asset is logged and yields an empty page instead of an
            // exception.
            Logger.printToLog(e);
            return "";
        }
    }
}
