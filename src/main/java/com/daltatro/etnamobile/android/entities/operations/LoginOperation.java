package com.daltatro.etnamobile.android.entities.operations;

/**
 * The body of LoginMessage: the user's name and password.
 */
public class LoginOperation extends RequestData {

    private String UserName;
    private String Password;

    /**
     * The password is kept as a String for as long as this object exists.
     */
    public LoginOperation(String userName, String password) {
        UserName = userName;
        Password = password;
    }
}
