package com.daltatro.etnamobile.android.interfaces;

/** Shows the error of a field that must repeat another (a password confirmation). */
public interface InputErrorHandler {
    /**
     * Both ids name the two fields; message is the error text to show.
     */
    void handleError(int inputResId, int confirmationResId, String message);
}
