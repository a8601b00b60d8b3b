/*
 * Stand-in for the appearance (outline, fill, font) of the StockChartView chart library, which no registry serves.
 */
package org.stockchart.core;

public class Appearance {
    private int outlineColor = 0xFF808080;
    private float outlineWidth = 1f;
    private int primaryFillColor;
    private int secondaryFillColor;
    private final Font font = new Font();

    public void setOutlineColor(int color) {
        outlineColor = color;
    }

    public void setOutlineWidth(float width) {
        outlineWidth = width;
    }

    /** The box is filled with the primary colour; the secondary one is kept only. */
    public void setPrimaryFillColor(int color) {
        primaryFillColor = color;
    }

    public void setSecondaryFillColor(int color) {
        secondaryFillColor = color;
    }

    public Font getFont() {
        return font;
    }

    int getOutlineColor() {
        return outlineColor;
    }

    float getOutlineWidth() {
        return outlineWidth;
    }

    int getPrimaryFillColor() {
        return primaryFillColor;
    }

    public static class Font {
        private float size = 20f;

        public void setSize(float size) {
            this.size = size;
        }

        public float getSize() {
            return size;
        }
    }
}
