/*
 * Lists news for the security from the intent: the adapter starts with DataManager's stored news,
 * requestData sends a NewsMessage for the security's symbol, and a GET_NEWS response reloads the
 * adapter from DataManager. The progress bar is shown while the request is out and hidden on
 * success or error, after which an empty label appears if there is no news. The adapter reports a
 * selection through processData as SELECT_NEWS, which opens NewsFragment in DetailsActivity with
 * the chosen item.
 */
package com.daltatro.etnamobile.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.activity.DetailsActivity;
import com.daltatro.etnamobile.android.adapters.BaseViewHolderAdapter;
import com.daltatro.etnamobile.android.adapters.NewsViewHolderAdapter;
import com.daltatro.etnamobile.android.entities.News;
import com.daltatro.etnamobile.android.entities.Security;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.operations.SymbolBasedOperation;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.interfaces.DataProcessor;
import com.daltatro.etnamobile.android.managers.AccountInfoStoreManager;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.managers.SessionData;
import com.daltatro.etnamobile.android.messaging.messages.rest.NewsMessage;
import com.daltatro.etnamobile.android.utils.Logger;

import java.util.Arrays;

public class NewsListFragment extends BaseDataFragment implements DataProcessor<Object> {
	private BaseViewHolderAdapter<NewsViewHolderAdapter.NewsViewHolder, News> newsAdapter;
	private ScreenViewHolder vh;
	private Security security;
	
	public NewsListFragment() {
		super(Arrays.asList(ResponseType.GET_NEWS));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.news_layout, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The views and adapter are set up before super.onActivityCreated, so vh and newsAdapter
		// exist for any callback the base class makes during that call.
		vh = new ScreenViewHolder(getView());
		
		Intent intent = getActivity().getIntent();
		if (intent.hasExtra("selectedSecurity")) {
			security = (Security) intent.getSerializableExtra("selectedSecurity");
		}
		
		// security may still be null here and is passed to getNewsFor as is.
		newsAdapter = new NewsViewHolderAdapter(getActivity(), DataManager.getInstance().getNewsFor(security), this);
		
		initRecyclerView(vh.newsList, newsAdapter);
		
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	protected void subscribeToQuotes() {}
	
	@Override
	protected void unsubscribeFromQuotes() {}
	
	@Override
	protected void requestData() {
		try {
			// A missing ticket is reported to DataManager. A NullPointerException, for example
			// from a null security, is only logged. Either way the progress bar stays hidden,
			// since it is shown only after the message is sent.
			String ticket = AccountInfoStoreManager.getTicket();
			
			sendMessage(new NewsMessage(new SymbolBasedOperation(ticket, security.getSymbol())));
			showNewsProgress(true);
		} catch (SessionData.NotFoundException e) {
			DataManager.getInstance().notifySessionDataNotFound(e);
		} catch (NullPointerException e) {
			Logger.printToLog(e);
		}
	}
	
	@Override
	public void processData(ResponseType type, Object result) {
		switch (type) {
			case SELECT_NEWS:
				// Opens the details screen with NewsFragment and the selected item, which
				// NewsFragment reads from the "newsData" extra.
				News news = (News) result;
				startActivity(new Intent(getActivity(), DetailsActivity.class).putExtra("fragmentClassData", NewsFragment.class).putExtra("newsData", news));
			default:
				break;
		}
	}
	
	@Override
	protected boolean onMessageError(Response response) {
		switch (response.getResponseType()) {
			case GET_NEWS:
				// The response can arrive after the fragment is detached, and touching the views
				// is skipped then.
				if (isAdded()) {
					showNewsProgress(false);
				}
				break;
			default:
				break;
		}
		
		return super.onMessageError(response);
	}
	
	@Override
	protected void onMessageOk(Response response) {
		super.onMessageOk(response);
		
		switch (response.getResponseType()) {
			case GET_NEWS:
				if (isAdded()) {
					// The list is reloaded from DataManager rather than from the response result.
					updateAdapter(newsAdapter, DataManager.getInstance().getNewsFor(security));
					showNewsProgress(false);
				}
				break;
			default:
				break;
		}
	}
	
	private void showNewsProgress(boolean show) {
		vh.newsProgress.setVisibility(show ? View.VISIBLE : View.GONE);
		if (!show) {
			// The empty label is updated only when the progress bar hides, and shows only if the
			// adapter exists and is empty; while loading, the label keeps its previous state.
			boolean needShowNoNewsText = (newsAdapter != null && newsAdapter.isEmpty());
			vh.noNewsDataText.setVisibility(needShowNoNewsText ? View.VISIBLE : View.GONE);
		}
	}
	
	private static class ScreenViewHolder {
		private View newsContainer;
		private View noNewsDataText;
		
		private ProgressBar newsProgress;
		private RecyclerView newsList;
		
		public ScreenViewHolder(View view) {
			newsContainer = view.findViewById(R.id.newsContainer);
			noNewsDataText = view.findViewById(R.id.emptyNewsLabel);
			
			newsProgress = (ProgressBar) view.findViewById(R.id.newsProgress);
			// The news list is found by the generic dataList id.
			newsList = (RecyclerView) view.findViewById(R.id.dataList);
		}
	}
}
