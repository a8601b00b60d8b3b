/*
 * Shows one news item, taken from the "newsData" intent extra, in a WebView, with the item's key
 * minus ".FXCM" as the activity title. A non-empty attachment that matches the web URL pattern is
 * loaded directly and adds a toolbar menu item that opens it in an external browser. Otherwise
 * non-empty content is rendered as HTML, and with neither the activity is finished. The progress
 * view is collapsed when the page finishes loading or a load error is reported.
 */
package com.daltatro.etnamobile.android.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.activity.Base.BaseToolbarActivity;
import com.daltatro.etnamobile.android.entities.News;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.utils.StyleUtil;
import com.flurry.android.FlurryAgent;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class NewsFragment extends BaseFragment {
	private ScreenViewHolder vh;
	
	public NewsFragment() {
		// An empty list registers no response types, so onMessageOk has nothing to handle.
		super(new ArrayList<ResponseType>());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.news_web_layout, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The hosting activity must be a BaseToolbarActivity, since the view holder and the title
		// code cast to it.
		vh = new ScreenViewHolder(getView(), (BaseToolbarActivity) getActivity());
		
		Intent intent = getActivity().getIntent();
		if (intent.hasExtra("newsData")) {
			BaseToolbarActivity activity = (BaseToolbarActivity) getActivity();
			
			final News news = (News) intent.getSerializableExtra("newsData");
			activity.setTitle(news.getKey().replace(".FXCM", ""));
			
			// The client collapses the progress view on both success and error, and shows the
			// error description in a toast.
			vh.webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					StyleUtil.expandCollapseView(vh.progress, false);
					Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void onPageFinished(WebView view, String url) {
					StyleUtil.expandCollapseView(vh.progress, false);
				}
			});
			
			// When both a valid URL and content exist, the URL wins.
			if (checkURLvalid(news)) {
				vh.webView.loadUrl(news.getAttachment());
				
				// The menu is cleared before inflating so the toolbar shows only the
				// open-in-browser item.
				vh.toolbar.getMenu().clear();
				vh.toolbar.inflateMenu(R.menu.open_in_browser_menu);
				vh.toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						// Only the share item opens the chooser, but every click is reported as
						// handled.
						if (item.getItemId() == R.id.menu_item_share) {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(news.getAttachment()));
							startActivity(Intent.createChooser(intent, "Browser"));
						}
						
						return true;
					}
				});
			} else if (checkContentValid(news)) {
				vh.webView.getSettings().setDefaultTextEncodingName("utf-8");
				// Base64, so a % or # in the article is shown as written and not read as URL encoding.
				vh.webView.loadData(Base64.encodeToString(news.getContent().getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING), "text/html; charset=utf-8", "base64");
			} else {
				// With nothing to show, the details screen is closed.
				getActivity().finish();
			}
			
			// Flurry
			FlurryAgent.logEvent("News details screen was opened_");
		}
	}
	
	/**
	 * Verify attachment by Web_url pattern
	 * 
	 * @return true if attachment url is valid
	 */
	private boolean checkURLvalid(News news) {
		// The emptiness check runs first, so the pattern is never matched against a null or empty
		// attachment.
		return !(TextUtils.isEmpty(news.getAttachment())) && Patterns.WEB_URL.matcher(news.getAttachment()).matches();
	}
	
	private boolean checkContentValid(News news) {
		return !(TextUtils.isEmpty(news.getContent()));
	}
	
	@Override
	protected void onMessageOk(Response response) {}
	
	@Override
	protected boolean onMessageError(Response response) {
		return super.onMessageError(response);
	}
	
	private static class ScreenViewHolder {
		private View progress;
		private WebView webView;
		private Toolbar toolbar;
		
		public ScreenViewHolder(View view, BaseToolbarActivity activity) {
			progress = view.findViewById(R.id.pageProgress);
			webView = (WebView) view.findViewById(R.id.webInfoPlaceHolder);
			// The toolbar belongs to the activity, not the fragment's view, hence the lookup on
			// the activity.
			toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
		}
	}
}
