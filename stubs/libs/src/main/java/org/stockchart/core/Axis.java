/*
 * Stand-in for an axis of the StockChartView chart library, which no registry serves.
 * A strip of the area (size in px) with linesCount evenly spaced labels.
 */
package org.stockchart.core;

import org.stockchart.core.provider.ILabelFormatProvider;

public class Axis {
    public enum Side { LEFT, TOP, RIGHT, BOTTOM }

    private final Side side;
    private boolean visible = true;
    private float size;
    private int linesCount = 5;
    private ILabelFormatProvider labelFormatProvider;
    private final Appearance appearance = new Appearance();

    public Axis(Side side) {
        this.side = side;
        size = side == Side.BOTTOM || side == Side.TOP ? 40f : 80f;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setLabelFormatProvider(ILabelFormatProvider provider) {
        labelFormatProvider = provider;
    }

    public Appearance getAppearance() {
        return appearance;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public void setLinesCount(int linesCount) {
        this.linesCount = linesCount;
    }

    public int getLinesCount() {
        return linesCount;
    }

    Side getSide() {
        return side;
    }

    boolean isVisible() {
        return visible;
    }

    /** Width (left/right) or height (bottom) it takes from the area; 0 when hidden. */
    float getSpace() {
        return visible ? size : 0;
    }

    String label(double value) {
        return labelFormatProvider != null ? labelFormatProvider.getAxisLabel(this, value)
                : String.format(java.util.Locale.US, "%.2f", value);
    }
}
