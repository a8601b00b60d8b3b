/*
 * Holds two endpoint lists for WebSocket connections, one for quotes and one for data, both given
 * to the constructor and exposed by getters. The lists are stored by reference, not copied.
 */
package com.daltatro.etnamobile.android.entities;

import java.util.List;

public class WebSocketAddressData extends AddressData {
    private List<UrlInfo> QuoteAddresses;
    private List<UrlInfo> DataAddresses;

    public WebSocketAddressData(List<UrlInfo> quoteAddresses, List<UrlInfo> dataAddresses) {
        super();
        QuoteAddresses = quoteAddresses;
        DataAddresses = dataAddresses;
    }

    public List<UrlInfo> getQuoteAddresses() {
        return QuoteAddresses;
    }

    public List<UrlInfo> getDataAddresses() {
        return DataAddresses;
    }
}
