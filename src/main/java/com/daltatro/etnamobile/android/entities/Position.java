/*
 * Represents a signed position whose market value and profit are derived from a quote's last
 * price. getDetailsFields calls calculate first, so its rows reflect the quote passed in, then
 * formats side, quantity, average price, last price, market value, profit and open date.
 * processDates must run before the date row can show anything, because openDateMillis stays null
 * until then. isActionAvailable marks any position with a nonzero quantity as closable.
 */
package com.daltatro.etnamobile.android.entities;

import android.content.Context;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.entities.enums.FieldBehavior;
import com.daltatro.etnamobile.android.utils.FieldFormatUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A position of the account. Quantity is signed (negative = short); the market values follow the quote.
 */
public class Position extends BaseTradeInfo {
    private Integer AccountId;
    private Double Quantity;
    private Double AveragePrice;
    private String OpenDate;
    private Long openDateMillis;
    private Double marketValue;
    private Double profitLoss;
    private Double profitLossPercent;

    public Double getQuantity() {
        return Quantity;
    }

    public Double getAverageOpenPrice() {
        return AveragePrice;
    }

    @Override
    public List<Field> getDetailsFields(Quote quote, Context context) {
        // When calculate returns early for lack of a quote, last price or quantity, the values
        // from its previous call stay and are shown.
        calculate(quote);
        int precision = Quote.getPrecisionFor(quote);
        List<Field> fields = new ArrayList<>();
        fields.add(new Field<>(FieldFormatUtil.getTradeInfoNameFormatted(context, this).toString(), R.string.fieldSymbolMobile, FieldBehavior.NEUTRAL));
        // The side row is derived from the sign of Quantity.
        fields.add(new Field<>(FieldFormatUtil.getPositionSideFormatted(context, Quantity), R.string.fieldSideMobile, FieldBehavior.NEUTRAL));
        fields.add(new Field<>(FieldFormatUtil.getQuantityFormatted(context, this), R.string.fieldQuantityMobile, FieldBehavior.NEUTRAL));
        fields.add(new Field<>(FieldFormatUtil.getAveragePriceFormatted(context, AveragePrice, precision), R.string.fieldAveragePriceMobile, FieldBehavior.NEUTRAL));
        fields.add(new Field<>(FieldFormatUtil.getNumberFormatted(context, quote != null ? quote.getLast() : null, precision), R.string.fieldLastMobile, FieldBehavior.NEUTRAL));
        // Market value always uses 2 decimals, whatever the instrument's precision.
        fields.add(new Field<>(FieldFormatUtil.getNumberFormatted(context, marketValue, 2), R.string.fieldMarketValueMobile, FieldBehavior.NEUTRAL));
        fields.add(new Field<>(FieldFormatUtil.getValueAndPercentsFormatted(context, Quantity, profitLoss, 2, profitLossPercent, this),
                R.string.fieldProfitLossMobile, FieldFormatUtil.getFieldBehaviorFormatted(profitLoss)));
        fields.add(new Field<>(FieldFormatUtil.getOrderDateFormatted(context, openDateMillis), R.string.fieldDateMobile, FieldBehavior.NEUTRAL));
        return fields;
    }

    public void processDates() {
        openDateMillis = parseDate(OpenDate);
    }

    /**
     * Market value and unrealised profit from the last price, e.g. 10 shares bought at 100 and last
     * 105 give 1050 and +50 (+5%).
     */
    public void calculate(Quote quote) {
        if (quote == null || quote.getLast() == null || Quantity == null) {
            return;
        }
        double last = quote.getLast();
        // A short position gives a negative value; for example, -10 shares at 105 give -1050.
        marketValue = Quantity * last;
        if (AveragePrice != null) {
            // For a short, -10 shares opened at 100 with a last price of 105 give (105 - 100) *
            // -10 = -50.
            profitLoss = (last - AveragePrice) * Quantity;
            // Multiplying by the sign of Quantity inverts the percent for shorts: the same -10
            // shares give 5% * -1 = -5%. An average price of 0 gives null instead of dividing by
            // zero, and a quantity of 0 gives 0%.
            profitLossPercent = AveragePrice != 0 ? (last - AveragePrice) / AveragePrice * 100 * Math.signum(Quantity) : null;
        }
    }

    /**
     * An open position can be closed; a flat one cannot.
     */
    @Override
    public boolean isActionAvailable() {
        // Unboxes Quantity and compares it numerically, so both 0.0 and null count as nothing to
        // close.
        return Quantity != null && Quantity != 0;
    }
}
