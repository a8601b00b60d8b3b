/*
 * Holds a trade's fields and reads them back through getters. Enum-valued fields are stored as
 * ints or as a name, and the helpers convert them. getExtendedHoursObj turns the name back into
 * the enum, isOption compares the security type int with the Option ordinal, and getFullName joins
 * the symbol and the name for display.
 */
package com.daltatro.etnamobile.android.entities;

import com.daltatro.etnamobile.android.entities.enums.EtnaSecurityType;
import com.daltatro.etnamobile.android.entities.enums.ExtendedHours;

import java.io.Serializable;

/**
 * A trade as it is sent to the server. Type and TimeInForce are OrderType and TimeInForce ordinals,
 * the trailing amount types OrderTrailingType values, ExtendedHours an ExtendedHours name.
 */
public class NewTrade implements Serializable {
    private Long SecurityId;
    private String Symbol;
    private String SecurityName;
    private int SecurityType;
    private int Side;
    private int Type;
    private Double Quantity;
    /**
     * Price is a primitive, so it reads as 0 when absent, unlike StopPrice and the trailing
     * amounts, which stay null.
     */
    private double Price;
    private Double StopPrice;
    private Integer TrailingStopAmountType;
    private Double TrailingStopAmount;
    private Integer TrailingLimitAmountType;
    private Double TrailingLimitAmount;
    private int TimeInForce;
    private String ExtendedHours;

    public int getType() {
        return Type;
    }

    public Double getQuantity() {
        return Quantity;
    }

    public double getPrice() {
        return Price;
    }

    public Double getStopPrice() {
        return StopPrice;
    }

    public Integer getTrailingStopAmountType() {
        return TrailingStopAmountType;
    }

    public Double getTrailingStopAmount() {
        return TrailingStopAmount;
    }

    public Integer getTrailingLimitAmountType() {
        return TrailingLimitAmountType;
    }

    public Double getTrailingLimitAmount() {
        return TrailingLimitAmount;
    }

    public int getTimeInForce() {
        return TimeInForce;
    }

    public ExtendedHours getExtendedHoursObj() {
        // The fully qualified enum name is needed because the field ExtendedHours hides the
        // imported type's simple name. valueOf throws IllegalArgumentException for a name that
        // matches no constant; a null field gives null.
        return ExtendedHours != null ? com.daltatro.etnamobile.android.entities.enums.ExtendedHours.valueOf(ExtendedHours) : null;
    }

    public boolean isOption() {
        // The result depends on the declaration order of EtnaSecurityType; reordering its
        // constants changes which int counts as an option.
        return SecurityType == EtnaSecurityType.Option.ordinal();
    }

    /**
     * The symbol, then the security's name.
     */
    public String getFullName() {
        // For example, Symbol "XYZ" and SecurityName "Xyz Inc" give "XYZ Xyz Inc". Without a name
        // the result is just the symbol, which may itself be null.
        return SecurityName != null ? Symbol + " " + SecurityName : Symbol;
    }
}
