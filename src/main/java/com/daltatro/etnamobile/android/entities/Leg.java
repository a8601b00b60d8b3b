package com.daltatro.etnamobile.android.entities;

import com.daltatro.etnamobile.android.entities.enums.Side;

import java.io.Serializable;

/**
 * One leg of a trade: a side and a quantity of a security.
 */
public class Leg implements Serializable {
    private Long Id;
    private Side Side;
    private Integer Quantity;
    private Security Security;

    public Side getSide() {
        return Side;
    }

    public Security getSecurity() {
        return Security;
    }
}
