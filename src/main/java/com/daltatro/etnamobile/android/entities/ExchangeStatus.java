/*
 * A mutable pair of an exchange name and its ExchangeState, with plain getters and setters and no
 * checks on either value.
 */
package com.daltatro.etnamobile.android.entities;

import com.daltatro.etnamobile.android.entities.enums.ExchangeState;

import java.io.Serializable;

public class ExchangeStatus implements Serializable {
    private String Exchange;
    private ExchangeState Status;

    public String getExchange() {
        return Exchange;
    }

    public void setExchange(String exchange) {
        Exchange = exchange;
    }

    public ExchangeState getStatus() {
        return Status;
    }

    public void setStatus(ExchangeState status) {
        Status = status;
    }
}
