package com.daltatro.etnamobile.android.entities.operations;

/**
 * The body of RecoveryMessage: the e-mail the recovery instructions go to.
 */
public class RecoveryData extends RequestData {

    private String Email;

    /**
     * There is no ticket; the body is only the e-mail address.
     */
    public RecoveryData(String email) {
        Email = email;
    }
}
