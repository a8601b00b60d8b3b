/*
 * Shows one security as a candlestick chart with volume bars, loads its history for the chosen
 * timeframe, and keeps the last candle current from a live candle stream. onActivityCreated reads
 * the security from the activity's intent, builds the chart, then checks the saved period button,
 * whose listener calls sendData. sendData updates the shared timeframe container, sends the
 * history request and resubscribes to the stream. onMessageOk accepts only the chart response that
 * matches the current request, and merges streamed candles into the two series. Inner providers
 * and listeners draw the axis labels, the touched candle's details, the position line and a trade
 * shortcut; they share the series, the view holder and lastDate with the fragment.
 */
package com.daltatro.etnamobile.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.daltatro.etnamobile.android.ChartTimeFrameContainer;
import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.TraderApplication;
import com.daltatro.etnamobile.android.activity.Base.BaseToolbarActivity;
import com.daltatro.etnamobile.android.activity.QuoteDetailsActivity;
import com.daltatro.etnamobile.android.entities.ChartData;
import com.daltatro.etnamobile.android.entities.Leg;
import com.daltatro.etnamobile.android.entities.Position;
import com.daltatro.etnamobile.android.entities.Security;
import com.daltatro.etnamobile.android.entities.Trade;
import com.daltatro.etnamobile.android.entities.WatchListSecurity;
import com.daltatro.etnamobile.android.entities.enums.ChartInterval;
import com.daltatro.etnamobile.android.entities.enums.ChartPeriod;
import com.daltatro.etnamobile.android.entities.enums.FieldBehavior;
import com.daltatro.etnamobile.android.entities.enums.OrderType;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.enums.Side;
import com.daltatro.etnamobile.android.entities.enums.SubscribeEntity;
import com.daltatro.etnamobile.android.entities.operations.ChartDataRequest;
import com.daltatro.etnamobile.android.entities.picker.ChartTimeFramePicker;
import com.daltatro.etnamobile.android.entities.responses.ChartDataResponse;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.entities.settings.UserSettings;
import com.daltatro.etnamobile.android.fragment.trade.TradeFragment;
import com.daltatro.etnamobile.android.managers.AccountInfoStoreManager;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.managers.SessionData;
import com.daltatro.etnamobile.android.managers.TutorialManager;
import com.daltatro.etnamobile.android.messaging.messages.rest.ChartDataMessage;
import com.daltatro.etnamobile.android.utils.Constant;
import com.daltatro.etnamobile.android.utils.DateUtil;
import com.daltatro.etnamobile.android.utils.FieldFormatUtil;
import com.daltatro.etnamobile.android.utils.FlurryEvent;
import com.daltatro.etnamobile.android.utils.Logger;
import com.daltatro.etnamobile.android.utils.NumberFormatter;
import com.daltatro.etnamobile.android.utils.StyleUtil;
import com.github.amlcurran.showcaseview.ShowcaseViewType;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.github.clans.fab.FloatingActionButton;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.stockchart.StockChartView;
import org.stockchart.core.Appearance;
import org.stockchart.core.Area;
import org.stockchart.core.Axis;
import org.stockchart.core.AxisRange;
import org.stockchart.core.PositionLine;
import org.stockchart.core.StockViewType;
import org.stockchart.core.provider.ILabelFormatProvider;
import org.stockchart.points.StockPoint;
import org.stockchart.series.BarSeries;
import org.stockchart.series.StockSeries;
import org.stockchart.utils.GridPainter;

public class ChartFragment extends BaseDataFragment {

  /**
   * PORTRAIT is used for portrait orientation and LANDSCAPE_BIG for any other orientation;
   * LANDSCAPE_SMALL is reached only through the resize checkbox listener in processState.
   */
  private enum State {
    PORTRAIT,
    LANDSCAPE_SMALL,
    LANDSCAPE_BIG
  }

  /**
   * View holder built in onActivityCreated; every method that touches views relies on it, so none
   * of them may run before that point.
   */
  private ScreenViewHolder vh;
  private State state;
  /**
   * Timeframe shared with the bottom-axis, candle-info and details providers; sendData updates
   * this same object in place, so the providers always read the current period and interval.
   */
  private ChartTimeFrameContainer chartTimeFrameContainer;

  private Security security;

  /**
   * Screen width in pixels from processState; SmartLabelFormatProvider divides it by the density
   * to size the bottom-axis grid.
   */
  private int displayWidth;

  /**
   * Date of the previous bottom-axis label within one drawing pass; null marks the next label as
   * the first of a pass.
   */
  private Date lastDate;

  /**
   * The candle series and the volume series are kept index-aligned, one volume bar per candle,
   * because the details listener reads the bar at the candle's index.
   */
  private StockSeries mStockSeries = new StockSeries();
  private BarSeries mVolumeSeries = new BarSeries();

  private DisplayMetrics metrics = new DisplayMetrics();

  /**
   * Last candle stream key passed to DataManager, kept so that unsubscribe can release the same
   * key after the timeframe has changed.
   */
  private String subscription;

  /**
   * Formats the price on the position line with the security's precision; set in initChart before
   * setupDisplayPosition first draws a line.
   */
  private GridPainter.IGridLabelsProvider positionLabelFormatProvider;

  /**
   * A single click listener reused for the trade button; the AIM branch of the details listener
   * sets its price on each redraw.
   */
  private TradeFromChartListener tradeFromChartListener = new TradeFromChartListener();

  /**
   * Hands the base class the response types that onMessageOk and onMessageError switch on.
   */
  public ChartFragment() {
    super(Arrays.asList(
        ResponseType.VIEW_CHART,
        ResponseType.CANDLE,
        ResponseType.POSITION_UPDATE,
        ResponseType.GET_POSITIONS
    ));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.chart_layout, container, false);
  }

  /**
   * Clearing lastDate makes the next axis pass treat its first label as first, so the grid line
   * count is worked out again.
   */
  @Override public void onResume() {
    super.onResume();
    TutorialManager.getInstance().hideShowCase();
    lastDate = null;
  }

  /**
   * The view holder comes first because every step below uses it.
   */
  @Override public void onActivityCreated(Bundle savedInstanceState) {
    vh = new ScreenViewHolder(getView());

    Intent intent = getActivity().getIntent();
    if (intent.hasExtra("selectedSecurity")) {
      security = (Security) intent.getSerializableExtra("selectedSecurity");
    }

    // The security is read from the intent before this call and before initChart, which needs it
    // for the price precision.
    super.onActivityCreated(savedInstanceState);

    vh.chartSecurityName.setText(security != null ? security.getSymbolDisplay() : "");
    vh.chartSecurityDescription.setText(security != null ? security.getDescription() : "");

    // initChart attaches the period listener, so it has to run before the saved period button is
    // checked below, which is what sends the first chart request.
    initChart();

    vh.changeChartType.setOnClickListener(new ChartTypeChangeListener());

    vh.chartPeriodsSelector.check(TraderApplication.userDefaults.getChosenChartIntervalResourceBtn());

    setupState(getResources().getConfiguration());

    vh.showPosition.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        toggleDisplayPosition();
      }
    });
    ViewCompat.setBackgroundTintList(vh.showPosition,
        ((BaseToolbarActivity) getContext()).getColorStateListById(R.attr.position_tint_color));
  }

  /**
   * Only orientation is used: portrait selects PORTRAIT and any other value selects LANDSCAPE_BIG.
   */
  protected void setupState(Configuration newConfig) {
    state = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ? State.PORTRAIT : State.LANDSCAPE_BIG;

    processState(state);
  }

  /**
   * Any exception from the showcase is swallowed, so a tutorial failure never breaks the chart
   * response handler that calls this method.
   */
  private void showTutorial() {
    try {
      TutorialManager.getInstance().showShowcase(getActivity(), TutorialManager.TutorialKey.SHOW_CHART,
          new ViewTarget(vh.chart, ShowcaseViewType.OVAL), R.string.chartMobile, R.string.chartRotateMessage);
    } catch (Exception ignore) {
    }
  }

  /**
   * An error for the current chart request leaves an empty chart; updateChart runs first so that
   * showChartProgress sees zero points and shows the no-data text.
   */
  @Override protected boolean onMessageError(Response response) {
    switch (response.getResponseType()) {
      case VIEW_CHART:
        // waitingFor drops errors from older requests, so a late failure for another timeframe
        // cannot empty a chart that is already loaded.
        if (isAdded() && waitingFor(response)) {
          updateChart(Collections.<ChartData>emptyList());
          showChartProgress(false);
        }
        break;
    }

    return super.onMessageError(response);
  }

  /**
   * A matching chart response replaces both series, hides the progress bar and then offers the
   * tutorial.
   */
  @Override protected void onMessageOk(Response response) {
    super.onMessageOk(response);

    switch (response.getResponseType()) {
      case VIEW_CHART:
        if (isAdded() && waitingFor(response)) {
          ChartDataResponse data = (ChartDataResponse) response;
          List<ChartData> dataList = data.getResult();
          updateChart(dataList);
          showChartProgress(false);

          showTutorial();
        }
        break;
      case CANDLE:
        // Streamed candles are ignored once the fragment is detached, since the views may no
        // longer be available.
        if (!isAdded()) return;

        ChartData ohlcvData = (ChartData) response.getResult();
        // A candle whose time equals the last point's date overwrites that point; any other candle
        // is appended, and only an append moves the view by one step.
        boolean isUpdated = updateLastPoint(ohlcvData);
        if (!isUpdated) {
          addChartPoint(ohlcvData);
          vh.chart.move(1, 0);
        }

        vh.chart.invalidate();
        break;
      // Position changes re-enable or disable the button and apply the configured default display
      // again, which replaces any toggle the user made.
      case GET_POSITIONS:
      case POSITION_UPDATE:
        setupDisplayPosition();
        break;
    }
  }

  /**
   * The base class's quote hooks map to the candle stream of this chart.
   */
  @Override
  protected void subscribeToQuotes() {
    subscribe();
  }

  @Override
  protected void unsubscribeFromQuotes() {
    unsubscribe();
  }

  /**
   * The checked period button is stored only while the fragment is added, so the view holder and
   * its radio group are still available.
   */
  @Override public void onDetach() {
    if (isAdded()) {
      TraderApplication.userDefaults.setChosenChartIntervalResourceBtn(vh.chartPeriodsSelector.getCheckedRadioButtonId());
    }

    super.onDetach();
  }

  /**
   * A rotation recomputes sizes and button layout, and clearing lastDate makes the next axis pass
   * start over with the new width.
   */
  @Override public void onConfigurationChanged(Configuration newConfig) {
    setupState(newConfig);
    lastDate = null;
  }

  /**
   * Adds one candle and one volume bar together, which keeps the two series the same length.
   */
  private void addChartPoint(ChartData candle) {
    mStockSeries.addPoint(
        candle.getOpen().doubleValue(),
        candle.getHigh().doubleValue(),
        candle.getLow().doubleValue(),
        candle.getClose().doubleValue(),
        candle.getTime().longValue()
    );
    mVolumeSeries.addPoint(0, candle.getVolume());
  }

  /**
   * Matches by timestamp against the last point only; a candle with an older time than the last
   * point is not treated as an update and is appended instead.
   */
  private boolean updateLastPoint(ChartData candle) {
    boolean isUpdate = mStockSeries.getPointCount() > 0
        && mStockSeries.getLastPoint().getDate() == candle.getTime().longValue();

    if (isUpdate) {
      mStockSeries.getLastPoint().setValues(
          candle.getOpen().doubleValue(),
          candle.getHigh().doubleValue(),
          candle.getLow().doubleValue(),
          candle.getClose().doubleValue()
      );
      mVolumeSeries.getLastPoint().setValues(0, candle.getVolume());
    }

    return isUpdate;
  }


  /**
   * Clears and refills both series; with an empty list both end with zero points, which
   * showChartProgress reports as no data.
   */
  private void updateChart(List<ChartData> dataList) {
    mStockSeries.getPoints().clear();
    mVolumeSeries.getPoints().clear();

    for (ChartData data : dataList) {
      addChartPoint(data);
    }

    // Redraw position
    updatePositionShowed();
  }

  /**
   * The no-data text is hidden while loading; after loading it shows only when the candle series
   * is empty, and the chart-type button is hidden in that case.
   */
  private void showChartProgress(boolean show) {
    vh.chartProgress.setVisibility(show ? View.VISIBLE : View.GONE);
    vh.noChartDataText.setVisibility(View.GONE);

    if (!show) {
      boolean isEmptyData = mStockSeries.getPointCount() == 0;
      vh.noChartDataText.setVisibility(isEmptyData ? View.VISIBLE : View.GONE);
      vh.changeChartType.setVisibility(isEmptyData ? View.GONE : View.VISIBLE);
    }
  }

  /**
   * Called on each orientation change and from the resize checkbox, and reattaches all its
   * listeners every time it runs.
   */
  protected void processState(State state) {
    if (state == State.PORTRAIT) {
      vh.resizeChartButton.setChecked(false);
    }

    setupChartButtonsVisibility(state);

    // The width and metrics taken here feed the bottom-axis label sizing in
    // SmartLabelFormatProvider.
    WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();
    Point size = new Point();
    display.getSize(size);

    displayWidth = size.x;
    wm.getDefaultDisplay().getMetrics(metrics);

    // The listener captures the state passed in, so in portrait the checkbox has no effect; in
    // landscape, checked selects LANDSCAPE_BIG and unchecked selects LANDSCAPE_SMALL.
    vh.resizeChartButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (state != State.PORTRAIT) {
          processState(isChecked ? State.LANDSCAPE_BIG : State.LANDSCAPE_SMALL);
        }
      }
    });

    // Toggles the two expandable control panels with slide animations and turns the button half a
    // turn each time.
    vh.chartActions.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Visibility of the horizontal panel is the single flag for both panels; the button turns
        // +180 degrees when hiding and −180 when showing.
        boolean isVisible = vh.chartExpandableControls.getVisibility() == View.VISIBLE;
        vh.chartActions.animate().rotation(vh.chartActions.getRotation() + (isVisible ? 180 : -180)).start();

        final Animation horizontalSlide = AnimationUtils.loadAnimation(getActivity(),
            isVisible ? R.anim.fab_slide_out_to_left : R.anim.fab_slide_in_from_left);

        final Animation verticalSlide = AnimationUtils.loadAnimation(getActivity(),
            isVisible ? R.anim.fab_slide_out_to_top : R.anim.fab_slide_in_from_top);
        vh.chartExpandableControls.setAnimation(horizontalSlide);
        vh.chartExpandableControlsVertical.setAnimation(verticalSlide);

        // When showing, the panel becomes visible at the start so it can slide in; when hiding, it
        // stays visible until the slide-out ends. The period selector follows this panel.
        horizontalSlide.setAnimationListener(new Animation.AnimationListener() {
          @Override public void onAnimationStart(Animation animation) {
            if (!isVisible) {
              vh.chartExpandableControls.setVisibility(View.VISIBLE);
              vh.chartPeriodsSelector.setVisibility(View.VISIBLE);
            }
          }

          @Override public void onAnimationEnd(Animation animation) {
            if (isVisible) {
              vh.chartExpandableControls.setVisibility(View.GONE);
              vh.chartPeriodsSelector.setVisibility(View.GONE);
            }
          }

          @Override public void onAnimationRepeat(Animation animation) {
          }
        });

        // Same rule for the vertical panel, which also carries the show-position button.
        verticalSlide.setAnimationListener(new Animation.AnimationListener() {
          @Override public void onAnimationStart(Animation animation) {
            if (!isVisible) {
              vh.chartExpandableControlsVertical.setVisibility(View.VISIBLE);
              vh.showPosition.setVisibility(View.VISIBLE);
            }
          }

          @Override public void onAnimationEnd(Animation animation) {
            if (isVisible) {
              vh.chartExpandableControlsVertical.setVisibility(View.GONE);
              vh.showPosition.setVisibility(View.GONE);
            }
          }

          @Override public void onAnimationRepeat(Animation animation) {
          }
        });

        vh.chartExpandableControls.startAnimation(horizontalSlide);
        vh.chartExpandableControlsVertical.startAnimation(verticalSlide);
      }
    });

    // auto resize of chart
    View rootView = vh.chartContainer.getRootView();
    // Portrait uses a fixed height. In landscape, the height waits until the root view is
    // measured, because the measured height is not known earlier.
    if (rootView == null || state == State.PORTRAIT) {
      vh.chart.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.chartSectionSize);
    } else {
      StyleUtil.waitUntilMeasured(rootView, new StyleUtil.ViewMeasureListener() {
        @Override public void onViewMeasured(View view) {
          int phoneSpace = getResources().getDimensionPixelSize(R.dimen.single_line_quote_height);
          int availableSpace = view.getMeasuredHeight();

          Display display = getActivity().getWindowManager().getDefaultDisplay();
          Point maxSize = new Point();
          display.getSize(maxSize);

          int statusBarHeight = 0;
          // The status bar height comes from the platform dimension resource; if that resource is
          // not found, 0 is used.
          int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
          if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
          }

          availableSpace = Math.min(availableSpace, maxSize.y - statusBarHeight - phoneSpace);
          vh.chart.getLayoutParams().height = availableSpace;
        }
      });
    }

    if (state == State.LANDSCAPE_BIG) {
      FlurryEvent.logShowed("Fullscreen chart");
    }

    // INVISIBLE keeps the security info section's space in the layout, so the chart does not shift
    // between the small states.
    vh.chartSecurityInfoSection.setVisibility(state != State.LANDSCAPE_BIG ? View.INVISIBLE : View.VISIBLE);

    // Any open candle details are closed, since their overlay positions were computed for the old
    // layout.
    dismissDetails();
  }

  /**
   * LANDSCAPE_BIG hides both panels and shows only the action button that expands them; other
   * states show the panels without that button. The period selector and position button always
   * start hidden.
   */
  private void setupChartButtonsVisibility(State state) {
    vh.chartExpandableControls.setVisibility(state == State.LANDSCAPE_BIG ? View.GONE : View.VISIBLE);
    vh.chartExpandableControlsVertical.setVisibility(state == State.LANDSCAPE_BIG ? View.GONE : View.VISIBLE);
    vh.chartPeriodsSelector.setVisibility(View.GONE);
    vh.chartActions.setVisibility(state == State.LANDSCAPE_BIG ? View.VISIBLE : View.GONE);
    vh.showPosition.setVisibility(View.GONE);
    vh.resizeChartButton.setVisibility(View.GONE);
  }

  /**
   * The timeframe is loaded from user defaults before initChart(chart, range), because the
   * providers created there hold a reference to it.
   */
  private void initChart() {
    chartTimeFrameContainer = TraderApplication.userDefaults.getChartTimeFrameContainer();

    mStockSeries.setViewType(StockViewType.CANDLESTICK);
    mStockSeries.setName(getString(R.string.stockSeriesName));
    mVolumeSeries.setName(getString(R.string.volumeFieldMobile));
    mVolumeSeries.setYAxisSide(Axis.Side.LEFT);

    // The bottom range is shared across the chart and allows scrolling and zooming, with the
    // minimum visible length taken from a constant.
    AxisRange globalRange = new AxisRange();

    globalRange.setMovable(true);
    globalRange.setZoomable(true);
    globalRange.setMaxMinViewLength(Double.NaN, Constant.MIN_LENGTH_VIEW_VALUE_OF_CHART);

    initChartButtons();
    initChart(vh.chart, globalRange);

    setupDisplayPosition();
  }

  /**
   * Builds a single area; showPosition later takes area 0, so more areas must keep this one first.
   */
  private void initChart(final StockChartView chart, AxisRange globalRange) {
    chart.enableGlobalAxisRange(Axis.Side.BOTTOM, globalRange);

    Area area = chart.addArea();
    area.setHorizontalGridAxisSide(Axis.Side.BOTTOM);
    area.setVerticalGridAxis(Axis.Side.LEFT);
    // The volume series is placed on the left axis, which is hidden, so volume is scaled on its
    // own without labels.
    area.getLeftAxis().setVisible(false);

    // Precision is read once here and captured by every formatter below; it does not follow later
    // changes to the quote.
    final int precision = DataManager.getInstance().getQuoteFor(security).getPrecision();

    area.getRightAxis().setLabelFormatProvider(new ILabelFormatProvider() {

      @Override
      public String getAxisLabel(Axis axis, Double value) {
        return NumberFormatter.format(value, precision);
      }
    });

    positionLabelFormatProvider = new GridPainter.IGridLabelsProvider() {
      @Override public String getLabel(double value) {
        return NumberFormatter.format(value, precision);
      }
    };

    Resources res = getResources();
    float textSize = res.getDimensionPixelSize(R.dimen.textSizeSecondaryLudicrouslySmall);
    // The bottom axis height is the padding plus one line of label text.
    float bottomSize = res.getDimensionPixelSize(R.dimen.padding) + textSize;
    float rightSize = res.getDimensionPixelSize(R.dimen.chartSecurityInfoSectionPaddingEnd);

    area.getBottomAxis().getAppearance().getFont().setSize(textSize);
    area.getRightAxis().getAppearance().getFont().setSize(textSize);

    area.getBottomAxis().setSize(bottomSize);
    area.getRightAxis().setSize(rightSize);

    area.getBottomAxis().setLinesCount(getResources().getInteger(R.integer.chartVerticalLinesCount));
    area.setVerticalGridVisible(false);
    area.setHorizontalGridVisible(false);

    // The bottom labels come from SmartLabelFormatProvider, which reads the live series and the
    // shared timeframe.
    area.getBottomAxis().setLabelFormatProvider(new SmartLabelFormatProvider(chartTimeFrameContainer));
    area.setCandleInfoLabelProvider(new CandleInfoLabelProvider(chartTimeFrameContainer, precision));
    area.setPriceLabelProvider(new PriceLabelProvider(precision));

    area.setCandleDrawDetailsListener(new CandleDrawDetailsListener(chartTimeFrameContainer, precision));

    // The right axis width is passed so the position label can be drawn inside that axis column.
    area.setDrawPositionListener(new DrawPositionCallback(rightSize, precision));

    // Volume is added first so that it sits at series index 0, where CandleDrawDetailsListener
    // casts it to BarSeries; changing this order breaks that cast.
    area.addSeries(mVolumeSeries);
    area.addSeries(mStockSeries);
  }

  /**
   * Null when there is no security, so callers only need the null check in canDisplayPosition.
   */
  private Position getPosition() {
    return security != null ? DataManager.getInstance().getPositionFor(security) : null;
  }

  /**
   * The button is enabled only for a position that exists and allows actions; whether the line
   * shows comes from the configured default.
   */
  private void setupDisplayPosition() {
    Position position = getPosition();
    vh.showPosition.setEnabled(canDisplayPosition(position));

    // This default is applied on setup and on each position response.
    boolean display = DataManager.getInstance().getApplicationConfigurator().isDisplayPositionOnChartByDefault();
    showPosition(display);
  }

  private boolean canDisplayPosition(Position position) {
     return position != null && position.isActionAvailable();
  }

  /**
   * The button's selected state stores whether the line is shown, so the toggle inverts it.
   */
  private void toggleDisplayPosition() {
    showPosition(!vh.showPosition.isSelected());
  }

  /**
   * Redraws with the current selection after the series are replaced, so the line follows the new
   * data.
   */
  private void updatePositionShowed() {
    boolean displayPosition = vh.showPosition.isSelected();
    showPosition(displayPosition);
  }

  /**
   * The requested display is dropped when the position cannot be shown, and the button's selected
   * state is set to the result, so the two never disagree.
   */
  private void showPosition(boolean display) {
    Position position = getPosition();
    display = display && canDisplayPosition(position);

    Area area = vh.chart.getAreas().get(0);
    List<PositionLine> positionLines = area.getPositionLines();
    // The old line goes first, so the area holds at most the one line for the current position.
    positionLines.clear();

    if (display) {
      // The sign of zero compared with the quantity picks the color: quantity −5 gives a positive
      // result and FALL, 5 gives a negative result and RISE, and 0 gives NEUTRAL.
      int sign = Double.valueOf(0.).compareTo(position.getQuantity());
      FieldBehavior behavior = sign > 0 ? FieldBehavior.FALL : (sign < 0 ? FieldBehavior.RISE : FieldBehavior.NEUTRAL);
      int color = ((BaseToolbarActivity) getContext()).getColorById(behavior.getColorId());
      float size = area.getRightAxis().getAppearance().getFont().getSize();
      // The line sits at the average open price, with the right axis font size so the label
      // matches the axis labels.
      positionLines.add(new PositionLine(position.getAverageOpenPrice().doubleValue(), color, size, positionLabelFormatProvider));

      vh.chartLabelPosition.setTextColor(color);
    }

    vh.chartLabelPosition.setVisibility(display ? View.VISIBLE : View.GONE);
    vh.showPosition.setSelected(display);

    vh.chart.invalidate();
  }

  /**
   * Each preset pairs a candle period with an interval; the custom button sends the timeframe
   * stored in the container.
   */
  private void initChartButtons() {
    vh.chartPeriodsSelector.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
          case R.id.changeChartPeriodToOneDay:
            sendData(ChartPeriod.FIVE_MINUTES, ChartInterval.OneDay);
            break;
          case R.id.changeChartPeriodToThreeDays:
            sendData(ChartPeriod.FIFTEEN_MINUTES, ChartInterval.ThreeDays);
            break;
          case R.id.changeChartPeriodToOneWeek:
            sendData(ChartPeriod.FIFTEEN_MINUTES, ChartInterval.OneWeek);
            break;
          case R.id.changeChartPeriodToOneMonth:
            sendData(ChartPeriod.ONE_HOUR, ChartInterval.OneMonth);
            break;
          case R.id.changeChartPeriodToThreeMonth:
            sendData(ChartPeriod.ONE_DAY, ChartInterval.ThreeMonths);
            break;
          case R.id.changeChartPeriodToOneYear:
            sendData(ChartPeriod.ONE_WEEK, ChartInterval.OneYear);
            break;
          case R.id.changeChartPeriodToCustom:
            sendData(chartTimeFrameContainer.getChartPeriod(), chartTimeFrameContainer.getChartInterval());
            break;
        }
      }
    });

    // Clicking the custom button also opens the picker, and each timeframe picked there sends a
    // further request.
    final ChartTimeFramePicker timeFramePicker = new ChartTimeFramePicker(getContext());
    vh.changeChartPeriodToCustom.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        timeFramePicker.showPicker(chartTimeFrameContainer, new ChartTimeFramePicker.ChangeListener() {
          @Override public void onTimeFrameChanged(ChartTimeFrameContainer container) {
            sendData(container.getChartPeriod(), container.getChartInterval());
          }
        });
      }
    });
  }

  /**
   * Restarts the chart for a new timeframe by resetting the view, then requesting history and
   * resubscribing.
   */
  private void sendData(ChartPeriod period, ChartInterval interval) {
    // The old key is released before the container changes, because the key stored in subscription
    // was built from the old period.
    unsubscribe();

    vh.chart.resetView();
    dismissDetails();

    // The container is updated before the request is sent, so that waitingFor compares responses
    // against the new timeframe.
    chartTimeFrameContainer.update(period, interval);
    vh.chartPeriodInterval.setText(FieldFormatUtil.getTimeFrameFormatted(getContext(), chartTimeFrameContainer));

    showChartProgress(true);

    // Without a security, the method stops after showing progress, so no request is sent and no
    // subscription is made.
    if (security == null) {
      return;
    }

    // A missing session is reported to DataManager and a null pointer is logged; in both cases the
    // method still goes on to subscribe.
    try {
      sendMessage(new ChartDataMessage(new ChartDataRequest(AccountInfoStoreManager.getTicket(), security,
          period, interval)));

    } catch (SessionData.NotFoundException e) {
      DataManager.getInstance().notifySessionDataNotFound(e);
    } catch (NullPointerException e) {
      Logger.printToLog(e);
    }

    subscribe();
  }

  /**
   * Only watch-list securities get a candle stream, and the key is stored for the next
   * unsubscribe.
   */
  private void subscribe() {
    if (security != null && security instanceof WatchListSecurity) {
      subscription = getSubscriptionString();
      DataManager.getInstance().subscribeQuote(SubscribeEntity.Candle, subscription);
    }
  }

  private void unsubscribe() {
    DataManager.getInstance().unsubscribeQuote(SubscribeEntity.Candle, subscription);
  }

  /**
   * The key is name, exchange and currency plus the period's streamer string, joined by "|". A
   * null currency becomes empty, so name N and exchange E give N|E| followed by the streamer
   * string.
   */
  private String getSubscriptionString() {
    WatchListSecurity watchListSecurity = (WatchListSecurity) security;
    String currency = watchListSecurity.getCurrency() != null ? watchListSecurity.getCurrency() : "";

    return TextUtils.join("|", new String[]{
        watchListSecurity.getName(),
        watchListSecurity.getExchange(),
        currency + chartTimeFrameContainer.getChartPeriod().getStreamerString()});
  }

  /**
   * True only for a chart response whose request has the current security id, period value and
   * interval code; any other response counts as stale.
   */
  private boolean waitingFor(Response response) {
    boolean waitingFor = response instanceof ChartDataResponse;
    ChartDataRequest request;

    if (waitingFor) {
      request = (ChartDataRequest) ((ChartDataMessage) ((ChartDataResponse) response).getMessage()).getData();

      Integer period = request.getPeriod();
      Integer interval = request.getInterval();
      waitingFor = security != null && security.getId().equals(request.getSecurityId())
          && chartTimeFrameContainer.getChartPeriod().getPeriodValue() == period
          && chartTimeFrameContainer.getChartInterval().getCode() == interval;
    }


    return waitingFor;
  }

  /**
   * Closes the candle details on the chart and redraws it.
   */
  private void dismissDetails() {
    vh.chart.dismissDetails();
    vh.chart.invalidate();
  }

  /**
   * Left empty: chart data is requested from sendData when a period is chosen.
   */
  @Override
  protected void requestData() {
  }

  /**
   * Holds the layout's views, looked up once; the OHLCV text and trade button are found inside the
   * OHLCV section.
   */
  private static class ScreenViewHolder {

    private TextView chartSecurityName;
    private TextView chartSecurityDescription;
    private TextView chartPeriodInterval;
    private TextView noChartDataText;
    private StockChartView chart;
    private CheckBox resizeChartButton;

    private View chartContainer;
    private View chartSecurityInfoSection;
    private View chartExpandableControls;
    private View chartExpandableControlsVertical;
    private ProgressBar chartProgress;
    private RadioGroup chartPeriodsSelector;
    private RadioButton changeChartPeriodToOneDay;
    private RadioButton changeChartPeriodToThreeDays;
    private RadioButton changeChartPeriodToOneWeek;
    private RadioButton changeChartPeriodToOneMonth;
    private RadioButton changeChartPeriodToThreeMonth;
    private RadioButton changeChartPeriodToOneYear;
    private RadioButton changeChartPeriodToCustom;
    private ImageButton changeChartType;
    private ImageButton showPosition;
    private FloatingActionButton chartActions;

    private View ohlcvSection;
    private TextView ohlcvText;
    private View chartTradeBtn;

    private TextView chartLabelBottom;
    private TextView priceLabel;
    private TextView chartLabelPosition;

    public ScreenViewHolder(View root) {
      chartContainer = root.findViewById(R.id.chartContainer);
      chartSecurityInfoSection = root.findViewById(R.id.chartSecurityInfoSection);


      chartExpandableControls = root.findViewById(R.id.chartExpandableControls);
      chartExpandableControlsVertical = root.findViewById(R.id.chartExpandableControlsVertical);

      chartSecurityName = (TextView) root.findViewById(R.id.chartSecurityName);
      chartSecurityDescription = (TextView) root.findViewById(R.id.chartSecurityDescription);
      chartPeriodInterval = (TextView) root.findViewById(R.id.chartPeriodInterval);
      noChartDataText = (TextView) root.findViewById(R.id.emptyChartLabel);

      chart = (StockChartView) root.findViewById(R.id.chart);

      resizeChartButton = (CheckBox) root.findViewById(R.id.resizeChartButton);

      chartActions = (FloatingActionButton) root.findViewById(R.id.chartActions);

      chartProgress = (ProgressBar) root.findViewById(R.id.chartProgress);

      chartPeriodsSelector = (RadioGroup) root.findViewById(R.id.chartPeriods);

      changeChartPeriodToCustom = (RadioButton) root.findViewById(R.id.changeChartPeriodToCustom);
      changeChartType = (ImageButton) root.findViewById(R.id.changeChartType);
      showPosition = (ImageButton) root.findViewById(R.id.showPosition);

      ohlcvSection = root.findViewById(R.id.ohlcvSection);
      ohlcvText = (TextView) ohlcvSection.findViewById(R.id.ohlcvText);
      chartTradeBtn = ohlcvSection.findViewById(R.id.chartTradeBtn);

      priceLabel = (TextView) root.findViewById(R.id.chartLabel);
      chartLabelBottom = (TextView) root.findViewById(R.id.chartLabelBottom);
      chartLabelPosition = (TextView) root.findViewById(R.id.chartLabelPosition);
    }
  }

  /**
   * Formats bottom-axis labels from the candle at each axis value, showing only the date parts
   * that changed since the previous label, and sizes the grid from the first label of each pass.
   */
  private class SmartLabelFormatProvider implements ILabelFormatProvider {
    private ChartTimeFrameContainer timeFrameContainer;
    /**
     * Grid line count from the last first-label measurement.
     */
    private int linesCount;

    public SmartLabelFormatProvider(ChartTimeFrameContainer timeFrameContainer) {
      this.timeFrameContainer = timeFrameContainer;
    }

    @Override
    public String getAxisLabel(Axis axis, Double value) {
      List<StockPoint> points = mStockSeries.getPoints();

      // For a NaN value or an empty series the method returns an empty label and resets lastDate,
      // so the next label starts a new pass.
      if (!Double.isNaN(value) && !points.isEmpty()) {

        boolean crossesYear = timeFrameContainer.getChartInterval().crossesYear();
        boolean crossesMonth = timeFrameContainer.getChartInterval().crossesMonth();
        boolean crossesDay = !crossesYear && timeFrameContainer.getChartInterval().crossesDate();

        // The axis value is used as a point index and clamped to the series bounds; a negative
        // index also starts a new pass.
        int index = value.intValue();
        if (index < 0) {
          lastDate = null;
          index = 0;
        } else if (index >= points.size()) {
          index = points.size() - 1;
        }


        Date date = new Date(mStockSeries.getPointAt(index).getDate());
        // A date earlier than the previous one means the axis has started drawing again from the
        // left, so the pass restarts.
        if (lastDate != null && date.compareTo(lastDate) < 0) {
          lastDate = null;
        }

        String label;

        if (lastDate != null) { //Не первый эдемент подписи

          //Если поле дате и поле ГОД переключатель True - то year = true
          if (crossesYear && date.getYear() != lastDate.getYear()) {
            crossesYear = true;
          } else {
            crossesYear = false;
          }

          //Если поле дате и поле месяцов переключатель True - то month = true
          if (crossesMonth && date.getMonth() != lastDate.getMonth()) {
            // A month change is shown only when the two dates are under 12 months apart.
            int diff = getDiffMonth(lastDate, date);
            crossesMonth = diff < 12;
          } else {
            crossesMonth = false;
          }

          boolean crossesTime = false;

          // The time check must use crossesDay before it is narrowed below. Example: 10:00 then
          // 10:15 on the same day gives a time change but no day change, so only the time is
          // shown.
          if (crossesDay) {
            crossesTime = date.getHours() != lastDate.getHours() || date.getMinutes() != lastDate.getMinutes();
          }

          if (crossesDay) {
            crossesDay = date.getDate() != lastDate.getDate();
          }

          label = DateUtil.getChartDateFormatterEx(crossesDay, crossesMonth, crossesYear, crossesTime).format(date);
        } else {
          // The first label is used only for measuring: it is formatted with the interval's flags,
          // measured, and then replaced with an empty string.
          boolean crossesTime = crossesDay;
          label = DateUtil.getChartDateFormatterEx(crossesDay, crossesMonth, crossesYear, crossesTime).format(date);
          Paint p = new Paint();
          float width = p.measureText(label);
          // Lines = width in density-independent units divided by the label width, minus 2.
          // Example: 1080 px at density 3.0 with a 60 px label gives 1080/3/60 = 6, so 4 lines.
          linesCount = (int) (displayWidth / metrics.density / width) - 2;

          if (axis.getLinesCount() != linesCount) {
            axis.setLinesCount(linesCount);
          }

          label = "";
        }

        // Stored for every label, including the first, so the next label in the pass compares
        // against it.
        lastDate = date;

        return label;
      }

      lastDate = null;
      return "";
    }

    /**
     * Absolute difference in calendar years; December 2020 and January 2021 give 1.
     */
    private int checkRangeInYears(Date date1, Date date2) {
      Calendar c1 = Calendar.getInstance();
      Calendar c2 = Calendar.getInstance();
      c1.setTime(date1);
      c2.setTime(date2);
      return Math.abs(c2.get(Calendar.YEAR) - c1.get(Calendar.YEAR));
    }

    /**
     * Whole months between the dates, one less when the start day is later in its month. Example:
     * Jan 31 to Mar 15 of the same year gives 2 − 1 = 1.
     */
    public int getDiffMonth(Date startDate, Date endDate) {
      Calendar startCalendar = getCalendar(startDate);
      Calendar endCalendar = getCalendar(endDate);
      int diffYear = endCalendar.get(Calendar.YEAR) - startCalendar.get(Calendar.YEAR);
      int diffMonth = diffYear * 12 + endCalendar.get(Calendar.MONTH) - startCalendar.get(Calendar.MONTH);

      if (startCalendar.get(Calendar.DATE) > endCalendar.get(Calendar.DATE)) {
        diffMonth--;
      }
      return diffMonth;
    }

    public Calendar getCalendar(Date date) {
      Calendar cal = Calendar.getInstance(Locale.US);
      cal.setTime(date);
      return cal;
    }
  }

  /**
   * Places the OHLCV box, the price label, the trade button and the date label over the touched
   * candle, and schedules their dismissal.
   */
  private class CandleDrawDetailsListener implements Area.CandleDrawDetailsListener {

    ChartTimeFrameContainer timeFrameContainer;
    int precision;

    /**
     * Vertical shift in pixels, added to the touch y for the box and the price label.
     */
    int offsetY = 20;

    public CandleDrawDetailsListener(ChartTimeFrameContainer container, int precision) {

      this.precision = precision;
      this.timeFrameContainer = container;
    }

    @Override
    public void onDrawCandleDetails(Area area, Area.DrawCandleDetails details) {
      // Null details hide every overlay; the OHLCV section, the trade button, the price label and
      // the date label are all hidden.
      if (details == null) {
        vh.ohlcvSection.setVisibility(View.GONE);
        vh.chartTradeBtn.setVisibility(View.GONE);
        vh.priceLabel.setVisibility(View.GONE);
        vh.chartLabelBottom.setVisibility(View.GONE);
        return;
      }

      float x = details.getX();
      float y = details.getY();
      int padding = getContext().getResources().getDimensionPixelSize(R.dimen.padding);

      vh.ohlcvSection.setVisibility(View.VISIBLE);

      switch (details.getCandleDetailsMode()) {
        case OHLCV:
          // The box sits at x unless it would come within two box widths of the chart's right
          // edge, in which case it moves left by one width. Example: right 1000, width 200, x 700
          // gives 500.
          vh.ohlcvSection.setX(x > vh.chart.getRight() - vh.ohlcvSection.getWidth() * 2 ? x - vh.ohlcvSection.getWidth() : x);
          vh.ohlcvSection.setY(vh.chart.getHeight() / 3);

          vh.chartTradeBtn.setVisibility(View.GONE);
          vh.priceLabel.setVisibility(View.GONE);

          break;
        case AIM:
          // In aim mode the box moves away from the finger: a touch within two widths of the left
          // side puts it two widths from the right edge, otherwise at the left padding.
          vh.ohlcvSection.setX(x < vh.ohlcvSection.getWidth() * 2 ? vh.chart.getRight() - vh.ohlcvSection.getWidth() * 2 : padding);

          int ohlcvBlockHeight = vh.ohlcvSection.getHeight();
          // If the box would run past the chart bottom, it is lifted by its own height. Example: y
          // 500, height 200, padding 16, bottom 600 gives 716 > 600, so Y = 20 + 500 − 200 = 320.
          vh.ohlcvSection.setY(offsetY + y + (y + ohlcvBlockHeight + padding > vh.chart.getBottom() ? -ohlcvBlockHeight : 0));

          vh.chartTradeBtn.setVisibility(View.VISIBLE);
          // The aimed price becomes the limit price for the trade shortcut.
          tradeFromChartListener.setPrice(details.getValue());
          vh.chartTradeBtn.setOnClickListener(tradeFromChartListener);

          vh.priceLabel.setVisibility(View.VISIBLE);
          vh.priceLabel.setText(FieldFormatUtil.getNumberFormatted(getContext(), details.getValue(), precision));

          // The price label is centred on the aim line and clamped between the chart's top and its
          // bottom minus the label height.
          float priceLabelY = y + offsetY - vh.priceLabel.getHeight() / 2;

          vh.priceLabel.setX(vh.chart.getRight() - vh.priceLabel.getWidth());
          vh.priceLabel.setY(priceLabelY < vh.chart.getTop()
              ? vh.chart.getTop() :
              priceLabelY > vh.chart.getBottom() - vh.priceLabel.getHeight()
                  ? (vh.chart.getBottom() - vh.priceLabel.getHeight()) :
                  priceLabelY);

          break;
      }

      BarSeries bars = (BarSeries) area.getSeries().get(0);

      StockPoint point = details.getPoint();
      int index = details.getIndex();
      // Uses the volume bar at the candle's index, relying on the two series being aligned; an
      // index of −1 passes null for volume.
      Double barValue = index > -1 ? bars.getPoints().get(index).getMaxMin()[0] : null;
      vh.ohlcvText.setText(FieldFormatUtil.getCandleOHLCVFormatted(getContext(), point, barValue, precision));

      vh.chartLabelBottom.setVisibility(View.VISIBLE);

      boolean crossesYear = timeFrameContainer.getChartInterval().crossesYear();
      boolean crossesMonth = timeFrameContainer.getChartInterval().crossesMonth();
      boolean crossesDay = timeFrameContainer.getChartInterval().crossesDate();
      // The time is shown only when the interval crosses dates but not years, the same rule
      // CandleInfoLabelProvider uses.
      boolean crossesTime = crossesYear == false && crossesDay;

      vh.chartLabelBottom.setText(DateUtil.getChartDateFormatterEx(crossesDay, crossesMonth, crossesYear, crossesTime)
          .format(new Date(details.getPoint().getDate())));

      // The date label is centred on x and clamped so that it stays inside the chart's left and
      // right edges.
      float chartLabelX = x - vh.chartLabelBottom.getWidth() / 2;
      vh.chartLabelBottom.setX(chartLabelX < vh.chart.getLeft()
          ? vh.chart.getLeft() :
          chartLabelX > vh.chart.getRight() - vh.chartLabelBottom.getWidth()
              ? (vh.chart.getRight() - vh.chartLabelBottom.getWidth()) :
              chartLabelX);
      vh.chartLabelBottom.setY(vh.chart.getBottom() - vh.chartLabelBottom.getHeight());

      // Restarting the timer on each draw means the details close five seconds after the last
      // update.
      showDetailsTimer.cancel();
      showDetailsTimer.start();

    }
  }

  /**
   * Places the position price label beside the position line inside the right axis column.
   */
  private class DrawPositionCallback implements Area.DrawPositionListener {

    int precision;
    int offsetY = 20;

    float rightAxisSize;

    public DrawPositionCallback(float size, int precision) {
      this.precision = precision;
      rightAxisSize = size;
    }

    @Override
    public void onDrawPosition(double value, float y) {
      vh.chartLabelPosition.setText(FieldFormatUtil.getNumberFormatted(getContext(), value, precision));
      // The label is centred on the line and clamped between the chart top and 1.5 label heights
      // above the bottom, using integer math. Example: height 41 gives 41*3/2 = 61.
      float priceLabelY = y + offsetY - vh.chartLabelPosition.getHeight() / 2;

      vh.chartLabelPosition.setX(vh.chart.getRight() - rightAxisSize);
      vh.chartLabelPosition.setY(priceLabelY < vh.chart.getTop()
          ? vh.chart.getTop() :
          priceLabelY > vh.chart.getBottom() - vh.chartLabelPosition.getHeight() * 3 / 2
              ? (vh.chart.getBottom() - vh.chartLabelPosition.getHeight() * 3 / 2) :
              priceLabelY);
    }
  }

  /**
   * Opens the trade screen with a buy limit order at the aimed price for this security.
   */
  private class TradeFromChartListener implements View.OnClickListener {

    Double price = null;

    public void setPrice(Double price) {
      this.price = price;
    }

    @Override
    public void onClick(View v) {
      UserSettings userSettings = DataManager.getInstance().getUserSettings();
      // The quantity comes from user settings, or 100 when there are none.
      Integer lots = userSettings != null ? userSettings.getStocks() : 100;

      Trade tradeData = new Trade(new Leg(Side.Buy, lots, security));
      tradeData.setOrderType(OrderType.Limit);
      tradeData.setPrice(price);

      // The trade fragment class, the security and the prepared trade travel as intent extras to
      // the quote details screen.
      Intent i = new Intent(getActivity(), QuoteDetailsActivity.class);
      i.putExtra("fragmentClassData", TradeFragment.class);
      i.putExtra("selectedSecurity", security);
      i.putExtra("initTrade", tradeData);

      startActivity(i);
    }
  }

  /**
   * Formats the aim price label with the security precision, drawn with an orange outline 3 px
   * wide and a transparent fill.
   */
  private class PriceLabelProvider extends Area.CandleLabelProvider {

    int precision;

    public PriceLabelProvider(int precision) {
      this.precision = precision;
    }

    @Override
    public String getLabel(StockPoint candle, double data) {
      return FieldFormatUtil.getNumberFormatted(getContext(), data, precision);
    }

    @Override
    public Appearance defineAppearance() {
      int color = ((BaseToolbarActivity) getActivity()).getColorById(R.attr.orangeButtonColor);

      Appearance appearance = new Appearance();
      appearance.setOutlineColor(color);
      appearance.setOutlineWidth(3.0f);
      appearance.setPrimaryFillColor(Color.TRANSPARENT);
      appearance.setSecondaryFillColor(Color.TRANSPARENT);
      return appearance;
    }
  }


  /**
   * Formats the touched candle's date with the interval's date flags, drawn in the same outlined
   * style as the price label.
   */
  private class CandleInfoLabelProvider extends Area.CandleLabelProvider {

    int precision;
    private ChartTimeFrameContainer timeFrameContainer;

    public CandleInfoLabelProvider(ChartTimeFrameContainer container, int precision) {
      this.precision = precision;
      timeFrameContainer = container;
    }

    @Override
    public String getLabel(StockPoint candle, double data) {

      boolean crossesYear = timeFrameContainer.getChartInterval().crossesYear();
      boolean crossesMonth = timeFrameContainer.getChartInterval().crossesMonth();
      boolean crossesDay = timeFrameContainer.getChartInterval().crossesDate();

      boolean crossesTime = crossesYear == false && crossesDay;

      return DateUtil.getChartDateFormatterEx(crossesDay, crossesMonth, crossesYear, crossesTime)
          .format(new Date(candle.getDate()));

    }

    @Override
    public Appearance defineAppearance() {
      int color = ((BaseToolbarActivity) getActivity()).getColorById(R.attr.orangeButtonColor);

      Appearance appearance = new Appearance();
      appearance.setOutlineColor(color);
      appearance.setOutlineWidth(3.0f);
      appearance.setPrimaryFillColor(Color.TRANSPARENT);
      appearance.setSecondaryFillColor(Color.TRANSPARENT);
      return appearance;
    }
  }

  /**
   * A single five-second countdown, restarted by the details listener; its only effect is
   * dismissDetails when it finishes.
   */
  private CountDownTimer showDetailsTimer = new CountDownTimer(5000, 5000) {
    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
      dismissDetails();
    }
  };

  /**
   * Steps the candle series to the next StockViewType in declaration order, wrapping from the last
   * to the first, and shows that type's icon on the button.
   */
  private class ChartTypeChangeListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      StockViewType currentType = mStockSeries.getViewType();
      StockViewType[] allTypes = StockViewType.values();

      StockViewType newType;
      if (currentType.ordinal() == allTypes.length - 1) {
        newType = allTypes[0];
      } else {
        newType = allTypes[currentType.ordinal() + 1];
      }

      mStockSeries.setViewType(newType);

      ImageButton button = (ImageButton) v;
      vh.chart.invalidate();
      button.setImageResource(newType.getImageResource());
    }
  }
}
