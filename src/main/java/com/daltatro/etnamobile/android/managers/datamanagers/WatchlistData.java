/*
 * Declares watch list reads (all lists, one by id, its securities as a list, every security keyed
 * by a Long), the current list, which is set by id but read with a Context, and quote
 * re-subscription for watch list securities.
 */
package com.daltatro.etnamobile.android.managers.datamanagers;

import android.content.Context;

import com.daltatro.etnamobile.android.entities.WatchList;
import com.daltatro.etnamobile.android.entities.WatchListSecurity;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface WatchlistData extends BaseData {
    List<WatchList> getWatchLists();

    WatchList getCurrentWatchList(Context context);

    void setCurrentWatchList(Long watchListId);

    WatchList getWatchListById(Long watchListId);

    List<WatchListSecurity> getWatchListSecurities(Long watchListId);

    Map<Long, WatchListSecurity> getWatchListSecuritiesMap();

    void reSubscribeToQuotes(Collection<WatchListSecurity> securities);

    void unsubscribeFromQuotes();
}
