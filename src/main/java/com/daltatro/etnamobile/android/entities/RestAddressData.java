package com.daltatro.etnamobile.android.entities;

/**
 * The REST base URL the INIT (GetServiceAddress) reply gives; later messages go there.
 */
public class RestAddressData extends AddressData {
    private final String URL;

    public RestAddressData(String url) {
        URL = url;
    }

    public String getAddress() {
        return URL;
    }
}
