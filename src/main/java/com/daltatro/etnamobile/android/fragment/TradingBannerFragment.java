/*
 * Footer fragment showing a banner text chosen by the application's configured quote-screen banner
 * type. The banner is refreshed when the activity is created, on every subscribeToQuotes and on
 * each GET_USER_INFO response. The static setBannerView does the actual work and can fill any
 * TextView for any BaseToolbarActivity.
 */
package com.daltatro.etnamobile.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.activity.Base.BaseToolbarActivity;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.enums.StreamerType;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.messaging.WebSocketSendingManager;

import java.util.Arrays;

public class TradingBannerFragment extends BaseDataFragment {

    protected ScreenViewHolder vh;

    public TradingBannerFragment(){
        super(Arrays.asList(
                ResponseType.GET_USER_INFO
        ));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.quotes_footer, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        vh = new ScreenViewHolder(getView());
        setTradingBanner();
    }

    public class ScreenViewHolder{

        public TextView delayField;

        public ScreenViewHolder(View rootView) {
            delayField = (TextView) rootView.findViewById(R.id.delayField);
        }
    }

    @Override
    protected void requestData() {
    }

    protected void setTradingBanner(){
        // getActivity() returns null while the fragment is detached, so a response or subscribe
        // arriving then leaves the banner unchanged.
        if(isAdded()) {
            TradingBannerFragment.setBannerView((BaseToolbarActivity)getActivity(),
                    vh.delayField);
        }
    }

    @Override
    protected void onMessageOk(Response response){
        super.onMessageOk(response);
        switch (response.getResponseType()) {
            case GET_USER_INFO:
                setTradingBanner();
                break;
        }
    }

    @Override
    protected void subscribeToQuotes() {
        setTradingBanner();
    }

    @Override
    protected void unsubscribeFromQuotes() {
    }

    /**
     * Type 1 shows the mobile banner string. Type 2 shows the live banner string on a background
     * taken from the theme attribute chart_ohlcFallColor. Type 3 shows the quote streamer's
     * current address description, or nothing if no quote streamer is registered. Any other type
     * gives an empty message.
     */
    public static void setBannerView(BaseToolbarActivity activity, TextView bannerView){
        int bannerType = DataManager.getInstance()
                .getApplicationConfigurator().getQuoteScreenBannerType();

        String msg = "";
        Integer color = null;

        switch (bannerType) {
            case 1:
                msg = activity.getResources().getString(R.string.quotesBannerMobile);
                break;
            case 2:
                msg = activity.getResources().getString(R.string.quotesLiveBannerMobile);
                color = activity.getColorById(R.attr.chart_ohlcFallColor);
                break;
            case 3:
                WebSocketSendingManager manager = DataManager.getInstance()
                        .getStreamManagers().get(StreamerType.QUOTE_STREAMER);
                if (manager != null) {
                    msg = manager.getCurrentStreamingAddressDescription();
                }
                break;
            default:
                msg = "";
                break;
        }

        // Only type 2 sets a color, so for other types the view keeps whatever background it
        // already has.
        if (color != null)
            bannerView.setBackgroundColor(color);

        // toUpperCase without arguments uses the device's default locale.
        bannerView.setText(msg.toUpperCase());
        // An empty message hides the view. For example, type 3 with no quote streamer manager
        // gives "" and sets GONE.
        bannerView.setVisibility(msg.isEmpty() ? View.GONE : View.VISIBLE);
    }

}
