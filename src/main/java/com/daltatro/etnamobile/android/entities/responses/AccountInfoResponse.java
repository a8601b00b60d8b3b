package com.daltatro.etnamobile.android.entities.responses;

import com.daltatro.etnamobile.android.entities.AccountInfo;

/** GET_ACCOUNT_INFO reply. */
public class AccountInfoResponse extends Response<AccountInfo> {
}
