package com.daltatro.etnamobile.android.fragment;

/**
 * The footer of a quote screen whose content does not trade: the quote banner the settings choose,
 * as under the trading screens.
 */
public class QuotesBannerFragment extends TradingBannerFragment {
}
