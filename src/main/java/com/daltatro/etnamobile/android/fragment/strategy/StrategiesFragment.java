/*
 * Shows the user's active strategy sessions as a list, newest first, and opens a session's signals
 * in a detail screen when one is chosen. Once the activity exists, the list is filled from
 * DataManager's current active strategies and a progress bar shows until a strategy list or update
 * reply arrives. Each such reply reloads the adapter from DataManager, and updateAdapter then
 * hides the progress bar. If the list ends up empty, an empty label shows in its place. Leaving
 * the tab drops the strategy subscription, and returning subscribes again.
 */
package com.daltatro.etnamobile.android.fragment.strategy;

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
import com.daltatro.etnamobile.android.adapters.StrategyViewHolderAdapter;
import com.daltatro.etnamobile.android.entities.StrategySession;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.enums.SubscribeEntity;
import com.daltatro.etnamobile.android.entities.enums.TraderException;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.fragment.BaseDataFragment;
import com.daltatro.etnamobile.android.interfaces.FragmentOpener;
import com.daltatro.etnamobile.android.managers.AccountInfoStoreManager;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.managers.SessionData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class StrategiesFragment extends BaseDataFragment implements FragmentOpener<StrategySession> {

  private ScreenViewHolder vh;
  private BaseViewHolderAdapter<StrategyViewHolderAdapter.StrategyViewHolder, StrategySession> strategyAdapter;

  public StrategiesFragment() {
    // These are the two response types that onMessageOk and onMessageError handle below.
    super(Arrays.asList(ResponseType.GET_STRATEGIES, ResponseType.STRATEGY_UPDATE));
  }

  @Override
  protected void unsubscribeFromQuotes() {
    DataManager.getInstance().unsubscribeStrategies();
  }

  @Override
  protected void requestData() {
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.strategies_list, container, false);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Runs after onCreateView, so getView() already holds the inflated strategies_list layout.
    vh = new ScreenViewHolder(getView());
    strategyAdapter = new StrategyViewHolderAdapter(getActivity(), DataManager.getInstance().getActiveStrategies(), this);
    // Sorted once here with strategyDateComparator. Later reloads go through updateAdapter with
    // DataManager's list as it stands.
    strategyAdapter.sort(strategyDateComparator);
    initRecyclerView(vh.strategiesList, strategyAdapter);
    // The progress bar stays up until the first successful or failed strategies reply reaches
    // updateAdapter.
    showProgress(true);
  }

  @Override
  protected void onMessageOk(Response response) {
    switch (response.getResponseType()) {
      case GET_STRATEGIES:
      case STRATEGY_UPDATE:
        // Both the full list and a single update lead to a reload of the whole active list from
        // DataManager, not just the changed entry.
        updateAdapter(strategyAdapter, DataManager.getInstance().getActiveStrategies());
        break;
    }

  }

  @Override
  protected boolean onMessageError(Response response) {
    TraderException.getById(response.getExceptionCode());
    switch (response.getResponseType()) {
      case GET_STRATEGIES:
        // A failed initial load is shown as an empty list, so the progress bar hides and the empty
        // label appears.
        updateAdapter(strategyAdapter, new ArrayList());
        break;
    }

    return super.onMessageError(response);
  }

  @Override
  protected void subscribeToQuotes() {
    // unsubscribeFromQuotes drops the strategy stream, so coming back to the tab takes it up again.
    try {
      DataManager.getInstance().subscribeData(SubscribeEntity.MarketScannerSessions, String.valueOf(AccountInfoStoreManager.getUserId()));
    } catch (SessionData.NotFoundException e) {
      DataManager.getInstance().notifySessionDataNotFound(e);
    }
  }

  /**
   * Every reload passes through here, so the progress bar ends whenever the adapter gets data,
   * whether that data is empty or not.
   */
  protected <VH extends RecyclerView.ViewHolder, T> void updateAdapter(BaseViewHolderAdapter<VH, T> adapter, List<T> newDataList) {
    super.updateAdapter(adapter, newDataList);
    showProgress(false);
  }

  /**
   * Orders newest creation date first and puts null sessions or null dates last. For example, if A
   * was created later than B, compareTo is positive, the minus sign makes it negative, and A comes
   * first. If only B lacks a date, the result is -1, so A still comes first.
   */
  private Comparator<StrategySession> strategyDateComparator = new Comparator<StrategySession>() {
    @Override
    public int compare(StrategySession strategyA, StrategySession strategyB) {
      boolean strategyDateIsNullA = (strategyA == null || strategyA.getCreateDate() == null) ;
      boolean strategyDateIsNullB = (strategyB == null || strategyB.getCreateDate() == null) ;

      if (strategyDateIsNullA && strategyDateIsNullB) return 0;
      if (strategyDateIsNullA) return 1;
      if (strategyDateIsNullB) return -1;

      return - strategyA.getCreateDate().compareTo(strategyB.getCreateDate());
    }
  };

  @Override
  public void openDataFragment(StrategySession strategySession, Class dataFragmentToOpen) {
    // The detail screen is always SignalsFragment. DetailsActivity receives that class under
    // "fragmentClassData" and the session's id under "STRATEGY_ID".
    Long strategyId = strategySession.getSession().getId();
    Class fragmentToOpen = SignalsFragment.class;
    startActivity( new Intent (getActivity(), DetailsActivity.class)
      .putExtra("fragmentClassData", fragmentToOpen)
      .putExtra("STRATEGY_ID", strategyId));
  }

  private void showProgress(final boolean show) {
    // The empty label is hidden first, so it never shows at the same time as the progress bar.
    vh.emptyMessageView.setVisibility(View.GONE);
    vh.progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    if (!show) {
      // The label is left hidden if the adapter has not been built yet.
      boolean emptyTitleVisible = strategyAdapter != null && strategyAdapter.isEmpty();
      vh.emptyMessageView.setVisibility(emptyTitleVisible ? View.VISIBLE : View.GONE);
    }
  }
  /**
   * Holds the list, empty label and progress bar found in the strategies_list layout. It is built
   * once the fragment's view exists.
   */
  public class ScreenViewHolder {
    private RecyclerView strategiesList;
    private View emptyMessageView;
    private ProgressBar progressBar;

    public ScreenViewHolder(View root) {
      emptyMessageView = root.findViewById(R.id.emptyStrategiesLabel);
      strategiesList = root.findViewById(R.id.dataList);
      progressBar = root.findViewById(R.id.progressBar);
    }
  }
}
