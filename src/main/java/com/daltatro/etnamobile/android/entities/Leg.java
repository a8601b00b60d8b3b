package com.daltatro.etnamobile.android.entities;

import com.daltatro.etnamobile.android.entities.enums.EtnaSecurityType;
import com.daltatro.etnamobile.android.entities.enums.Side;

import java.io.Serializable;

/**
 * One leg of a trade: a side and a quantity of a security. Id is the leg's order id when the trade
 * modifies an existing order, else null.
 */
public class Leg implements Serializable {
    private Long Id;
    private Side Side;
    private Double Quantity;
    private Security Security;

    public Leg(Side side, Integer quantity, Security security) {
        Side = side;
        // The Integer is widened to double. A null quantity stays null rather than becoming 0.
        Quantity = quantity != null ? quantity.doubleValue() : null;
        Security = security;
    }

    public Long getId() {
        return Id;
    }

    public void setId(Long id) {
        Id = id;
    }

    public Side getSide() {
        return Side;
    }

    public void setSide(Side side) {
        Side = side;
    }

    public Double getQuantity() {
        return Quantity;
    }

    public void setQuantity(Double quantity) {
        Quantity = quantity;
    }

    /**
     * This overload cannot clear the quantity; pass a null Double to the other one for that.
     */
    public void setQuantity(double quantity) {
        Quantity = quantity;
    }

    public Security getSecurity() {
        return Security;
    }

    public void setSecurity(Security security) {
        Security = security;
    }

    public boolean isOption() {
        // Only a WatchListSecurity carries a security type, so a plain Security never counts as an
        // option.
        return Security instanceof WatchListSecurity
                && ((WatchListSecurity) Security).getSecurityType() == EtnaSecurityType.Option;
    }

    /** Digits of the quantity: the security's volume precision, 0 when unknown. */
    public int getVolumePrecision() {
        // A plain Security has no volume precision, so its quantity shows whole numbers.
        return Security instanceof WatchListSecurity ? ((WatchListSecurity) Security).getVolumePrecision() : 0;
    }
}
