package com.daltatro.etnamobile.android.entities.responses;

import com.daltatro.etnamobile.android.entities.VerifyOrderInfo;

/** VERIFY_TRADE reply. */
public class VerifyOrderResponse extends Response<VerifyOrderInfo> {
}
