/*
 * Holds per-session data in plain fields set through setters. The getters for streamer addresses,
 * auth and user info throw NotFoundException while their data is null, so callers learn the
 * session lacks it instead of getting null. getRestAddressData and getActiveAccount return null
 * without throwing.
 */
package com.daltatro.etnamobile.android.managers;

import com.daltatro.etnamobile.android.entities.Account;
import com.daltatro.etnamobile.android.entities.Auth;
import com.daltatro.etnamobile.android.entities.RestAddressData;
import com.daltatro.etnamobile.android.entities.UrlInfo;
import com.daltatro.etnamobile.android.entities.UserInfo;
import com.daltatro.etnamobile.android.entities.WebSocketAddressData;
import com.daltatro.etnamobile.android.entities.enums.StreamerType;

import java.util.List;

/**
 * What the current session knows: the service addresses, the LOGIN result, the user and the active
 * account. It lives in memory only and is replaced on sign out.
 */
public class SessionData {

    /**
     * Thrown when a piece of session data is asked for before the server has given it.
     */
    public static class NotFoundException extends Exception {
        /**
         * The message names the missing piece, such as "Not signed in" or "No user info".
         */
        public NotFoundException(String message) {
            super(message);
        }
    }

    private RestAddressData restAddressData;
    private WebSocketAddressData webSocketAddressData;
    /**
     * getAuth throws while this is null.
     */
    private Auth auth;
    private UserInfo userInfo;
    private Account activeAccount;

    public RestAddressData getRestAddressData() {
        return restAddressData;
    }

    public void setRestAddressData(RestAddressData restAddressData) {
        this.restAddressData = restAddressData;
    }

    public void setWebSocketAddressData(WebSocketAddressData webSocketAddressData) {
        this.webSocketAddressData = webSocketAddressData;
    }

    public List<UrlInfo> getStreamerAddresses(StreamerType type) throws NotFoundException {
        if (webSocketAddressData == null) {
            throw new NotFoundException("No streamer addresses");
        }
        // QUOTE_STREAMER picks the quote addresses; every other type gets the data addresses.
        List<UrlInfo> addresses = type == StreamerType.QUOTE_STREAMER
                ? webSocketAddressData.getQuoteAddresses() : webSocketAddressData.getDataAddresses();
        // Also throws when the chosen list is null; an empty list is returned as is.
        if (addresses == null) {
            throw new NotFoundException("No addresses for " + type);
        }
        return addresses;
    }

    public Auth getAuth() throws NotFoundException {
        if (auth == null) {
            throw new NotFoundException("Not signed in");
        }
        return auth;
    }

    public void setAuth(Auth auth) {
        this.auth = auth;
    }

    public UserInfo getUserInfo() throws NotFoundException {
        if (userInfo == null) {
            throw new NotFoundException("No user info");
        }
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * Returns null instead of throwing when no account has been set.
     */
    public Account getActiveAccount() {
        return activeAccount;
    }

    public void setActiveAccount(Account activeAccount) {
        this.activeAccount = activeAccount;
    }
}
