/*
 * Stand-in for the candle series view types of the StockChartView chart library, which no registry serves.
 * The image of each type is a plain system icon (the library has no resources of its own here).
 */
package org.stockchart.core;

public enum StockViewType {
    CANDLESTICK(android.R.drawable.ic_menu_sort_by_size),
    BAR(android.R.drawable.ic_menu_agenda),
    LINE(android.R.drawable.ic_menu_share);

    private final int imageResource;

    StockViewType(int imageResource) {
        this.imageResource = imageResource;
    }

    public int getImageResource() {
        return imageResource;
    }
}
