package com.daltatro.etnamobile.android.entities.responses;

/** GET_SIGNALS_PAGE reply. */
public class SignalsPageResponse extends Response<SignalsPage> {
}
