package com.daltatro.etnamobile.android.entities.responses;

import com.daltatro.etnamobile.android.entities.UserInfo;

/** GET_USER_INFO reply. */
public class UserInfoResponse extends Response<UserInfo> {
}
