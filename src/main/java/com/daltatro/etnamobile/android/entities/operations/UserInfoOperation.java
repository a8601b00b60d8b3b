package com.daltatro.etnamobile.android.entities.operations;

import com.daltatro.etnamobile.android.entities.UserInfo;

/**
 * The body of an UPDATE_USER_INFO request: the user info with the new names.
 */
public class UserInfoOperation extends RequestData {

    /**
     * This class holds its own ticket because it extends RequestData, not UserOperation, and it
     * has no user id.
     */
    private String Ticket;
    private UserInfo User;

    public UserInfoOperation(String ticket, UserInfo user) {
        Ticket = ticket;
        User = user;
    }

    public UserInfo getUser() {
        return User;
    }
}
