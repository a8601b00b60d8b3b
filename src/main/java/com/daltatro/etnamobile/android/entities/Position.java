package com.daltatro.etnamobile.android.entities;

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
        marketValue = Quantity * last;
        if (AveragePrice != null) {
            profitLoss = (last - AveragePrice) * Quantity;
            profitLossPercent = AveragePrice != 0 ? (last - AveragePrice) / AveragePrice * 100 * Math.signum(Quantity) : null;
        }
    }

    /**
     * An open position can be closed; a flat one cannot.
     */
    @Override
    public boolean isActionAvailable() {
        return Quantity != null && Quantity != 0;
    }
}
