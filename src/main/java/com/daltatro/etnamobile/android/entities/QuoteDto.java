/*
 * Receives one streamed quote frame, field by field. transform copies every field one-to-one into
 * a new Quote, nulls included, so the result is null wherever the frame omitted a value. transform
 * does no merging of its own.
 */
package com.daltatro.etnamobile.android.entities;

/**
 * A quote as the quote channel streams it ("ET":"Quote"). Absent values stay null, so a partial
 * frame only changes what it carries.
 */
public class QuoteDto {
    private Long Key;
    private String Signature;
    private Double Ask;
    private Double AskSize;
    private String AskMarket;
    private Double Bid;
    private Double BidSize;
    private String BidMarket;
    private Double Last;
    private String LastMarket;
    private Double Volume;
    private Double TotalDailyVolume;
    private Double Change;
    private Double ChangePc;
    private Double Open;
    private Double High;
    private Double Low;
    private Double Close;
    private Double Week52High;
    private Double Week52Low;
    private Double DividendYield;
    private String MarketCap;
    private String Exchange;
    private String Date;

    /**
     * Each call returns a new Quote. Nothing is checked or converted, so Key and Signature carry
     * over even when null, and Date stays a string.
     */
    public Quote transform() {
        Quote quote = new Quote();
        quote.setKey(Key);
        quote.setSignature(Signature);
        quote.setAsk(Ask);
        quote.setAskSize(AskSize);
        quote.setAskMarket(AskMarket);
        quote.setBid(Bid);
        quote.setBidSize(BidSize);
        quote.setBidMarket(BidMarket);
        quote.setLast(Last);
        quote.setLastMarket(LastMarket);
        quote.setVolume(Volume);
        quote.setTotalDailyVolume(TotalDailyVolume);
        quote.setChange(Change);
        quote.setChangePc(ChangePc);
        quote.setOpen(Open);
        quote.setHigh(High);
        quote.setLow(Low);
        quote.setClose(Close);
        quote.setWeek52High(Week52High);
        quote.setWeek52Low(Week52Low);
        quote.setDividendYield(DividendYield);
        // MarketCap is passed through as text, not as a number.
        quote.setMarketCap(MarketCap);
        quote.setExchange(Exchange);
        quote.setDate(Date);
        return quote;
    }
}
