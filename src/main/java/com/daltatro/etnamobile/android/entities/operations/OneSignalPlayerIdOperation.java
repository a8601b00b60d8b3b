/*
 * Copies the ticket and user id from an existing UserOperation and adds a player id.
 */
package com.daltatro.etnamobile.android.entities.operations;

public class OneSignalPlayerIdOperation extends UserOperation {

    private String PlayerId;

    public OneSignalPlayerIdOperation(UserOperation userOperation, String playerId) {
        super(userOperation.getTicket(), userOperation.getUserId());
        PlayerId = playerId;
    }
}
