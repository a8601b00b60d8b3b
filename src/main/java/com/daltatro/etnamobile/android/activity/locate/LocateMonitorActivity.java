/*
 * Shows the locate monitor for a security. The serializable "selectedSecurity" and "initTrade"
 * extras fill two text views: the security heading, and one formatted line per leg of the trade.
 * Either extra may be absent: without a security its view stays as laid out, and without a trade
 * the legs text is empty.
 */
package com.daltatro.etnamobile.android.activity.locate;

import android.os.Bundle;
import android.widget.TextView;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.activity.HomeUpToolbarActivity;
import com.daltatro.etnamobile.android.entities.Leg;
import com.daltatro.etnamobile.android.entities.Security;
import com.daltatro.etnamobile.android.entities.Trade;
import com.daltatro.etnamobile.android.utils.FieldFormatUtil;

import java.util.Collections;

/**
 * The locate monitor of a security: the security ("selectedSecurity") and the trade it was opened
 * with ("initTrade"), one line a leg.
 */
public class LocateMonitorActivity extends HomeUpToolbarActivity {

    public LocateMonitorActivity() {
        super(R.layout.locate_monitor_layout, Collections.emptyList());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.locateMonitorMobile);
        Security security = (Security) getIntent().getSerializableExtra("selectedSecurity");
        Trade trade = (Trade) getIntent().getSerializableExtra("initTrade");
        // With a null or empty description only the symbol shows; otherwise both go into the
        // locateSecurityMobile format.
        if (security != null) {
            ((TextView) findViewById(R.id.locateSecurity)).setText(security.getDescription() == null || security.getDescription().isEmpty()
                    ? security.getSymbolDisplay() : getString(R.string.locateSecurityMobile, security.getSymbolDisplay(), security.getDescription()));
        }
        StringBuilder legs = new StringBuilder();
        if (trade != null) {
            for (Leg leg : trade.getLegs()) {
                // A line break goes before every leg but the first, so legs A and B show as A, a
                // break, then B. A leg without a security shows an empty symbol.
                legs.append(legs.length() > 0 ? "\n" : "").append(getString(R.string.locateLegMobile,
                        FieldFormatUtil.getSideFormatted(this, leg.getSide(), true),
                        FieldFormatUtil.getNumberFormatted(this, leg.getQuantity(), leg.getVolumePrecision()),
                        leg.getSecurity() != null ? leg.getSecurity().getSymbolDisplay() : ""));
            }
        }
        ((TextView) findViewById(R.id.locateTrade)).setText(legs);
    }
}
