package com.daltatro.etnamobile.android.entities.enums;

/** Sort direction; the direction multiplies a comparison result. */
public enum SortOrder {
    /**
     * Multiply a comparison result by this value: DESC turns a result of 3 into -3.
     */
    ASC(1),
    DESC(-1);

    private final int direction;

    SortOrder(int direction) {
        this.direction = direction;
    }

    public int getDirection() {
        return direction;
    }
}
