/*
 * Request body naming a security by its symbol text rather than an id, alongside the ticket.
 */
package com.daltatro.etnamobile.android.entities.operations;

public class SymbolBasedOperation extends RequestData {

    private String Ticket;
    private String Symbol;

    public SymbolBasedOperation(String ticket, String symbol) {
        Ticket = ticket;
        Symbol = symbol;
    }

    public String getSymbol() {
        return Symbol;
    }
}
