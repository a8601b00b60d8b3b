package com.daltatro.etnamobile.android.entities.enums;

import com.daltatro.etnamobile.android.R;

/** Long or short position, by the sign of its quantity. */
public enum PositionSide {
    /**
     * Holds only the label id; nothing here works out a side from a quantity.
     */
    LONG(R.string.positionSideLong),
    SHORT(R.string.positionSideShort);

    private final int nameId;

    PositionSide(int nameId) {
        this.nameId = nameId;
    }

    public int getNameID() {
        return nameId;
    }
}
