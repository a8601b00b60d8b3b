package com.daltatro.etnamobile.android.fragment;

import com.daltatro.etnamobile.android.R;

/**
 * The short quote (last price and change) shown in the toolbar while the quote header is collapsed.
 */
public class QuoteFlashCompactFragment extends QuoteFlashFragmentEx {

    @Override
    protected int getLayoutId() {
        // Same fields and updates as the full header; only the layout differs. A field missing
        // from this layout is skipped.
        return R.layout.quote_flash_compact_layout;
    }
}
