package com.daltatro.etnamobile.android.entities.responses;

import java.util.List;
import java.util.Map;

/** GET_EXCHANGES_BY_SYMBOL reply: exchanges as maps with "Name" and "ShowComment". */
public class ExchangeResponse extends Response<List<Map<String, String>>> {
}
