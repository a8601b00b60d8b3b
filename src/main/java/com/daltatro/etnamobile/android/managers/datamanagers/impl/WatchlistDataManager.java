/*
 * Keeps the user's watchlists and a lookup map of their securities in step with server responses
 * and streamed updates. processEvent is the single entry point: REST results change mWatchLists
 * directly and subscribe or unsubscribe to content streams, while streamed watchlist and content
 * events are turned into ADD, RENAME, DELETE or symbol responses and sent back out through
 * DataManager. Security ids in a content update that are not yet known locally are parked in the
 * stored list's symbolsToAdd set and fetched with GetSecurityByIdMessage; the matching
 * GET_SECURITY_BY_ID result completes the pending addition. After every change to list membership,
 * resetSecurities rebuilds mWatchListSecurities from all lists plus an internal list of requested
 * securities.
 */
package com.daltatro.etnamobile.android.managers.datamanagers.impl;

import android.content.Context;
import android.text.TextUtils;

import com.daltatro.etnamobile.android.entities.Security;
import com.daltatro.etnamobile.android.entities.WatchList;
import com.daltatro.etnamobile.android.entities.WatchListContentStreamedEntity;
import com.daltatro.etnamobile.android.entities.WatchListSecurity;
import com.daltatro.etnamobile.android.entities.WatchListStreamedEntity;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.enums.SubscribeEntity;
import com.daltatro.etnamobile.android.entities.operations.SecurityListOperation;
import com.daltatro.etnamobile.android.entities.responses.LongResponse;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.entities.responses.SecurityArrayResponse;
import com.daltatro.etnamobile.android.entities.responses.WatchListArrayResponse;
import com.daltatro.etnamobile.android.entities.responses.WatchListResponse;
import com.daltatro.etnamobile.android.managers.AccountInfoStoreManager;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.managers.SessionData;
import com.daltatro.etnamobile.android.managers.datamanagers.QuoteData;
import com.daltatro.etnamobile.android.managers.datamanagers.QuoteReSubscriber;
import com.daltatro.etnamobile.android.managers.datamanagers.WatchlistData;
import com.daltatro.etnamobile.android.messaging.WebSocketSendingManager;
import com.daltatro.etnamobile.android.messaging.messages.rest.GetSecurityByIdMessage;
import com.daltatro.etnamobile.android.utils.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WatchlistDataManager extends QuoteReSubscriber<WatchListSecurity>
        implements WatchlistData {

    /**
     * Insertion order matters: the first entry is the default list chosen by getInitialWatchList.
     */
    private Map<Long, WatchList> mWatchLists = new LinkedHashMap<Long, WatchList>();
    /**
     * Holds one security per id, rebuilt in place by resetSecurities, so callers holding the map
     * returned by getWatchListSecuritiesMap see each rebuild.
     */
    private Map<Long, WatchListSecurity> mWatchListSecurities = new HashMap<Long, WatchListSecurity>();
    /**
     * Cached selection; null means it is chosen again on the next getCurrentWatchList call.
     */
    private Long currentWatchListID;
    /**
     * Internal list of securities returned by symbol search or id lookup; it is never stored in
     * mWatchLists, so getWatchLists never returns it, but its securities still feed the securities
     * map.
     */
    private WatchList requestedSecurities;

    private WebSocketSendingManager mWebSocketSendingManager;

    public WatchlistDataManager(QuoteData quoteData, WebSocketSendingManager webSocketManager) {
        super(quoteData);
        mWebSocketSendingManager = webSocketManager;
        requestedSecurities = new WatchList();
        requestedSecurities.setName("Requested Securities Internal Watchlist");
    }

    @Override
    public void initResources(Context context) {

    }

    @Override
    public void clearData() {
        // Also drops the current selection and the requested securities, so a full reload starts
        // from nothing.
        mWatchLists.clear();
        mWatchListSecurities.clear();
        currentWatchListID = null;
        requestedSecurities.getSecurityList().clear();
    }

    @Override
    public synchronized void processEvent(Response response) {

        switch (response.getResponseType()) {
            case GET_WATCHLISTS:
                // A full list replaces all local state, including the current selection.
                clearData();
                for (WatchList watchList : ((WatchListArrayResponse) response).getResult()) {
                    mWatchLists.put(watchList.getId(), watchList);
                }
                if (mWebSocketSendingManager != null && !mWatchLists.isEmpty()) {
                    // All ids go in one subscription joined by ";", e.g. lists 3 and 8 give "3;8";
                    // with no lists nothing is subscribed.
                    mWebSocketSendingManager.subscribe(SubscribeEntity.WatchlistContent, TextUtils
                            .join(";", mWatchLists.keySet()));
                }
                resetSecurities();
                break;

            case DELETE_WATCHLIST:
                LongResponse deleteResponse = (LongResponse) response;
                // Deletes for unknown ids are ignored, including the unsubscribe; the current id
                // is not cleared here.
                if (mWatchLists.containsKey(deleteResponse.getResult())) {
                    if (mWebSocketSendingManager != null) {
                        mWebSocketSendingManager.unsubscribe(SubscribeEntity.WatchlistContent,
                                deleteResponse.getResult().toString());
                    }
                    mWatchLists.remove(deleteResponse.getResult());
                    resetSecurities();
                }
                break;

            case ADD_WATCHLIST:
                WatchList addedWatchList = ((WatchListResponse) response).getResult();
                if (addedWatchList == null) {
                    break;
                }

                // An existing list with the same id is replaced.
                mWatchLists.put(addedWatchList.getId(), addedWatchList);
                if (mWebSocketSendingManager != null) {
                    mWebSocketSendingManager.subscribe(SubscribeEntity.WatchlistContent, String
                            .valueOf(addedWatchList.getId()));
                }
                resetSecurities();
                break;

            case RENAME_WATCHLIST:
                WatchList renamedWatchList = ((WatchListResponse) response).getResult();
                if (renamedWatchList != null && mWatchLists.containsKey(renamedWatchList.getId())) {
                    // Only the name of the stored object changes, so its securities stay and no
                    // rebuild of the map is needed.
                    mWatchLists.get(renamedWatchList.getId()).setName(renamedWatchList.getName());
                }
                break;

            case ADD_SYMBOL_TO_WATCHLIST:
            case DELETE_SYMBOL_FROM_WATCHLIST:
                WatchList addDeleteWatchList = ((WatchListResponse) response).getResult();
                if (addDeleteWatchList != null && mWatchLists.containsKey(addDeleteWatchList
                        .getId())) {
                    // The whole list object is replaced; responses for lists not held locally are
                    // dropped.
                    mWatchLists.put(addDeleteWatchList.getId(), addDeleteWatchList);
                    resetSecurities();
                }
                break;

            case SEARCH_WATCHLIST_SYMBOL:
            case GET_SECURITY_BY_ID:
                SecurityArrayResponse securityResponse = (SecurityArrayResponse) response;
                if (securityResponse.getResult() == null || securityResponse.getResult()
                        .isEmpty()) {
                    Logger.printToLog("SecurityArrayResponse result is null or empty!");
                    // Leaves processEvent early, so pending symbol sets and requested securities
                    // stay untouched.
                    return;
                }

                List<Long> ids = new ArrayList<Long>();
                for (Security security : securityResponse.getResult()) {
                    ids.add(security.getId());
                }
                boolean isSecuritiesAdded = false;
                for (WatchList watchList : mWatchLists.values()) {
                    // A list is completed only when its pending set holds every returned id:
                    // pending {5,7} with result [5] removes 5 and publishes the list plus security
                    // 5, leaving 7 pending; result [5,9] matches nothing.
                    if (watchList.getSymbolsToAdd().containsAll(ids)) {
                        watchList.getSymbolsToAdd().removeAll(ids);
                        // The stored list is not changed here; the completed copy is published as
                        // an ADD_SYMBOL_TO_WATCHLIST response.
                        WatchList waitedWatchList = new WatchList(watchList);
                        waitedWatchList.getSecurityList().addAll(
                                (Collection<? extends WatchListSecurity>) securityResponse
                                        .getResult());
                        DataManager.getInstance().sendResponse(
                                new WatchListResponse(waitedWatchList,
                                        ResponseType.ADD_SYMBOL_TO_WATCHLIST));
                        isSecuritiesAdded = true;
                    }
                }

                for (WatchListSecurity security : (List<WatchListSecurity>) (List) securityResponse.getResult()) {
                    // Duplicates are detected with WatchListSecurity equality, so a repeated
                    // search adds nothing and causes no rebuild.
                    if (!requestedSecurities.getSecurityList().contains(security)) {
                        requestedSecurities.getSecurityList().add(security);
                        isSecuritiesAdded = true;
                    }
                }

                if (isSecuritiesAdded) {
                    resetSecurities();
                }
                break;

            case WATCHLIST_UPDATE:
                WatchListStreamedEntity watchListEntity = (WatchListStreamedEntity) response
                        .getResult();
                Logger.printToLog("WATCHLIST_UPDATE: " + watchListEntity);
                // A deletion is re-published as a DELETE_WATCHLIST response carrying the parsed id
                // instead of being applied here.
                if (watchListEntity.isDeleted()) {
                    Long removedWatchListId = Long.parseLong(watchListEntity.getId());
                    LongResponse removeWatchListResponse = new LongResponse(removedWatchListId,
                            ResponseType.DELETE_WATCHLIST);
                    DataManager.getInstance().sendResponse(removeWatchListResponse);
                } else {
                    // A non-deleted event without an id is ignored.
                    if (watchListEntity.getId() == null) {
                        break;
                    }

                    WatchList watchList = DataManager.getInstance().getWatchListById(
                            Long.valueOf(watchListEntity.getId()));
                    // A known id is treated as a rename and an unknown one as a new list, both
                    // built from the streamed entity.
                    if (watchList != null) {
                        DataManager.getInstance().sendResponse(
                                new WatchListResponse(new WatchList(watchListEntity),
                                        ResponseType.RENAME_WATCHLIST));
                    } else {
                        DataManager.getInstance().sendResponse(
                                new WatchListResponse(new WatchList(watchListEntity),
                                        ResponseType.ADD_WATCHLIST));
                    }
                }
                break;

            case WATCHLIST_CONTENT_UPDATE:
                WatchListContentStreamedEntity watchListContentEntity =
                        (WatchListContentStreamedEntity) response.getResult();
                Logger.printToLog("WATCHLIST_CONTENT_UPDATE: " + watchListContentEntity);
                WatchList watchList = DataManager.getInstance().getWatchListById(
                        Long.valueOf(watchListContentEntity.getKey()));
                Logger.printToLog("WatchlistContent " + watchList + " update: " +
                        watchListContentEntity);

                if (watchList != null) {
                    // Changes are applied to this copy and published as responses; only the
                    // pending set below is written on the stored list.
                    WatchList updatedWatchList = new WatchList(watchList);
                    if (!watchListContentEntity.getAddedSymbols().isEmpty()) {
                        for (Long secId : watchListContentEntity.getAddedSymbols()) {
                            WatchListSecurity security = DataManager.getInstance()
                                    .getWatchListSecurityById(secId);
                            if (security != null) {
                                if (!updatedWatchList.getSecurityList().contains(security)) {
                                    updatedWatchList.getSecurityList().add(security);
                                }
                            } else {
                                // Pending ids go on the stored list, not the copy, because the
                                // GET_SECURITY_BY_ID branch looks for them in mWatchLists.
                                watchList.getSymbolsToAdd().add(secId);
                            }
                        }

                        if (!watchList.getSymbolsToAdd().isEmpty()) {
                            Logger.printToLog("request for missing securities: " + watchList
                                    .getSymbolsToAdd());
                            try {
                                // Requests the whole pending set, which can still include ids left
                                // from earlier updates.
                                DataManager.getInstance()
                                        .sendMessage(
                                                new GetSecurityByIdMessage(
                                                        new SecurityListOperation(AccountInfoStoreManager
                                                                .getTicket(),
                                                                watchList.getSymbolsToAdd())));
                            } catch (SessionData.NotFoundException e) {
                                // Raised when the ticket for the request cannot be read from the
                                // session.
                                DataManager.getInstance().notifySessionDataNotFound(e);
                            } catch (NullPointerException e) {
                                Logger.printToLog(e);
                            }
                        }

                        // A change is published only if at least one added id was already known
                        // locally, so the copy holds more securities than the stored list; ids
                        // still pending wait for GET_SECURITY_BY_ID.
                        if (updatedWatchList.getSecurityList().size() > watchList
                                .getSecurityList().size()) {
                            Logger.printToLog("add available securities: " +
                                    watchListContentEntity.getAddedSymbols());
                            // Example: stored list [1], added ids 2 (known) and 3 (unknown) give
                            // copy [1,2] and pending {3}; 2 > 1, so the copy is published now and
                            // 3 follows later.
                            DataManager.getInstance().sendResponse(
                                    new WatchListResponse(updatedWatchList,
                                            ResponseType.ADD_SYMBOL_TO_WATCHLIST));
                        }
                    }

                    if (!watchListContentEntity.getRemovedSymbols().isEmpty()) {
                        List<Security> removedSecurities = new ArrayList<Security>();
                        // Removal runs on the copy after any additions, matching securities by id
                        // against every removed id.
                        for (Security security : updatedWatchList.getSecurityList()) {
                            for (Long securityIdToRemove : watchListContentEntity
                                    .getRemovedSymbols()) {
                                if (security.getId().equals(securityIdToRemove)) {
                                    removedSecurities.add(security);
                                }
                            }
                        }
                        updatedWatchList.getSecurityList().removeAll(removedSecurities);
                        Logger.printToLog("remove securities: " + watchListContentEntity
                                .getRemovedSymbols());
                        // Sent whenever the removed set is non-empty, even when none of its ids
                        // matched a security in the list.
                        DataManager.getInstance().sendResponse(
                                new WatchListResponse(updatedWatchList,
                                        ResponseType.DELETE_SYMBOL_FROM_WATCHLIST));
                    }

                } else {
                    // Content for a list not held locally is only logged.
                    Logger.printToLog("WatchlistContent received for absent watchlist: " +
                            watchListContentEntity.getKey());
                }
                break;
        }
    }

    @Override
    public List<WatchList> getWatchLists() {
        // A new list each call, so callers can reorder it without touching the map; the list
        // objects themselves are the stored ones.
        return new ArrayList<WatchList>(mWatchLists.values());
    }

    /**
     * Passes the first list's id as the second argument of loadCurrentWatchList; if the returned
     * id is not a known list, the first list is used, and with no lists the result is null.
     */
    private WatchList getInitialWatchList(Context context) {
        if (!mWatchLists.isEmpty()) {
            Long currentId = AccountInfoStoreManager.loadCurrentWatchList(context,
                    getWatchLists().get(0).getId());
            WatchList preferredWatchList = getWatchListById(currentId);
            return preferredWatchList != null ? preferredWatchList : getWatchLists().get(0);
        }
        return null;
    }

    @Override
    public WatchList getCurrentWatchList(Context context) {
        // The chosen id is cached only on this path; a null result leaves the cache empty so the
        // choice is retried.
        if (currentWatchListID == null) {
            WatchList defaultWatchList = getInitialWatchList(context);
            currentWatchListID = defaultWatchList != null ? defaultWatchList.getId() : null;
            return defaultWatchList;
        }
        // A cached id whose list has since been deleted falls back to the initial list.
        WatchList current = getWatchListById(currentWatchListID);
        return current != null ? current : getInitialWatchList(context);
    }

    @Override
    public void setCurrentWatchList(final Long watchListId) {
        // The id is not checked; an unknown id makes getCurrentWatchList fall back to the initial
        // list.
        currentWatchListID = watchListId;
    }

    @Override
    public WatchList getWatchListById(final Long watchListId) {
        // Returns null for an unknown or null id.
        return mWatchLists.containsKey(watchListId) ? mWatchLists.get(watchListId) : null;
    }

    @Override
    public List<WatchListSecurity> getWatchListSecurities(final Long watchListId) {
        WatchList watchList = getWatchListById(watchListId);
        // The stored list is returned itself, so edits show up in the watchlist, while the empty
        // list for an unknown id is new on every call.
        return watchList != null ? watchList.getSecurityList() : new ArrayList<WatchListSecurity>();
    }

    @Override
    public Map<Long, WatchListSecurity> getWatchListSecuritiesMap() {
        return mWatchListSecurities;
    }

    @Override
    public Set<Security> extractSecurities(Collection<WatchListSecurity> watchListSecurities) {
        // Securities are de-duplicated by their equals and hashCode, so a security held by several
        // lists appears once.
        Set<Security> securities = new HashSet<Security>();
        for (Security security : watchListSecurities) {
            if (!securities.contains(security)) {
                securities.add(security);
            }
        }

        return securities;
    }

    private void resetSecurities() {
        // Clearing first makes securities of deleted lists or removed symbols disappear from the
        // map.
        mWatchListSecurities.clear();
        extractSymbolsMap(mWatchLists);
    }

    private void updateSecurities(WatchList watchList, boolean isAdd) {
        Logger.printToLog("WDM", "updateSecurities(): watchList=" + watchList);

        for (WatchListSecurity security : watchList.getSecurityList()) {
            // Only ids not yet present are touched, so when adding, the first security seen for an
            // id is kept.
            if (!mWatchListSecurities.containsKey(security.getId())) {
                if (isAdd) {
                    mWatchListSecurities.put(security.getId(), security);
                } else {
                    mWatchListSecurities.remove(security.getId());
                }
            }
        }
    }

    private void extractSymbolsMap(Map<Long, WatchList> watchLists) {
        // Lists are visited in map order and the requested securities last, so a list's own
        // security object wins over a requested one with the same id.
        for (WatchList watchList : watchLists.values()) {
            updateSecurities(watchList, true);
        }
        updateSecurities(requestedSecurities, true);
    }
}
