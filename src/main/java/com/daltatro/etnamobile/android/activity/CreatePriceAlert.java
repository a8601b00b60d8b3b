/*
 * Opens the price alert form for a security on the quote details screen.
 */
package com.daltatro.etnamobile.android.activity;

import android.content.Context;
import android.content.Intent;

import com.daltatro.etnamobile.android.entities.Security;
import com.daltatro.etnamobile.android.fragment.alert.CreatePriceAlertFragment;

/**
 * Opens the price alert form for a security, under its quote.
 */
public final class CreatePriceAlert {

    private CreatePriceAlert() {
    }

    public static void forSecurity(Context context, Security security) {
        // The fragment class and the security travel as extras, so putExtra requires Security to
        // be Serializable or Parcelable.
        context.startActivity(new Intent(context, QuoteDetailsActivity.class)
                .putExtra("fragmentClassData", CreatePriceAlertFragment.class)
                .putExtra("selectedSecurity", security));
    }
}
