package com.daltatro.etnamobile.android.entities.responses;

import java.util.List;

/** GET_EXCHANGES reply: the exchange names. */
public class StringArrayResponse extends Response<List<String>> {
}
