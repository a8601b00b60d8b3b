package com.daltatro.etnamobile.android.entities.enums;

/** Streaming topics; the constant names are the EntityType (and ET) values on the wire. */
public enum SubscribeEntity {
    /**
     * The names go on the wire as written, so renaming a constant changes the topic.
     */
    Quote,
    MarketDepth,
    Trade,
    Candle,
    AccountBalance,
    Order,
    Position,
    ExchangeStatus,
    ActiveSession,
    Watchlist,
    WatchlistContent,
    MarketScannerSessions,
    ScannerAlert,
    StrategyProfitLoss
}
