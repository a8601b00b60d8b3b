package com.daltatro.etnamobile.android.entities.enums;

/** The two streaming channels: account data and quotes. */
public enum StreamerType {
    /**
     * There are only two channels, account data and quotes, and no combined value.
     */
    DATA_STREAMER,
    QUOTE_STREAMER
}
