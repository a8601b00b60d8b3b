/*
 * Holds the ticket, order id and account id as a body only: it defines no getters.
 */
package com.daltatro.etnamobile.android.entities.operations;

/** Cancel one open order of an account. */
public class CancelOrderData extends RequestData {
    private String Ticket;
    private Long OrderId;
    private Integer AccountId;

    public CancelOrderData(String ticket, Long orderId, Integer accountId) {
        Ticket = ticket;
        OrderId = orderId;
        AccountId = accountId;
    }
}
