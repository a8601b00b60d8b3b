package com.daltatro.etnamobile.android.entities.responses;

import com.daltatro.etnamobile.android.entities.Balance;

/** GET_BALANCE reply. */
public class BalanceResponse extends Response<Balance> {
}
