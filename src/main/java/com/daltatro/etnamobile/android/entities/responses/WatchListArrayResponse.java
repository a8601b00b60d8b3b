package com.daltatro.etnamobile.android.entities.responses;

import com.daltatro.etnamobile.android.entities.WatchList;
import java.util.List;

/** GET_WATCHLISTS reply. */
public class WatchListArrayResponse extends Response<List<WatchList>> {
}
