package com.daltatro.etnamobile.android.entities.operations;

import com.daltatro.etnamobile.android.entities.alert.PriceAlert;

/** A new price alert of the user, given by its trigger. */
public class TriggerOperation extends UserOperation {
    private PriceAlert.Trigger Trigger;

    /**
     * The ticket and user id go to UserOperation; the trigger is held as given.
     */
    public TriggerOperation(String ticket, long userId, PriceAlert.Trigger trigger) {
        super(ticket, userId);
        Trigger = trigger;
    }

    public PriceAlert.Trigger getTrigger() {
        return Trigger;
    }
}
