/*
 * Holds one security's market quote and, for each numeric field, a FieldBehavior that says whether
 * the last merge raised, lowered or kept that value. updateQuote folds a newer Quote into this one
 * through updateField, keeping old values where the incoming ones are null, while invalidate
 * resets the ask, bid and last trackers only when isUpdated is false. Display precision is
 * computed lazily by calculatePrecisions from the Security returned by getSecurity and cached
 * behind precisionsOK. The cache is cleared when getSecurity creates the security, when
 * updateSecurity replaces it, or when a merged price or yield crosses the one-unit boundary.
 * getDetailedFields reads both precisions and turns the fields into Field rows for display.
 */
package com.daltatro.etnamobile.android.entities;

import android.content.Context;
import android.util.Pair;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.entities.enums.EtnaSecurityType;
import com.daltatro.etnamobile.android.entities.enums.FieldBehavior;
import com.daltatro.etnamobile.android.utils.DateUtil;
import com.daltatro.etnamobile.android.utils.FieldFormatUtil;
import com.daltatro.etnamobile.android.utils.Logger;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class Quote implements Serializable {

    /**
     * Sentinel that calculatePrecisions compares with the security's Precision; a match falls back
     * to two decimals. getUnknownPrecision exposes the same value.
     */
    public static final int UNKNOWN_PRECISION = -1;
    /**
     * Set true by updateQuote and left true until setUpdated(false) is called; while it is true,
     * invalidate leaves every tracker alone. The copy constructor carries it over.
     */
    boolean isUpdated = false;
    /**
     * Each ...ChangeValue field is the direction tracker for the value field of the same name and
     * starts NEUTRAL. updateQuote rewrites them, and invalidate resets the ask, ask size, bid, bid
     * size and last trackers.
     */
    private FieldBehavior AskChangeValue = FieldBehavior.NEUTRAL;
    private FieldBehavior AskSizeChangeValue = FieldBehavior.NEUTRAL;
    private FieldBehavior BidChangeValue = FieldBehavior.NEUTRAL;
    private FieldBehavior BidSizeChangeValue = FieldBehavior.NEUTRAL;
    private FieldBehavior LastChangeValue = FieldBehavior.NEUTRAL;
    private FieldBehavior ChangeChangeValue = FieldBehavior.NEUTRAL;
    private FieldBehavior OpenChangeValue = FieldBehavior.NEUTRAL;
    private FieldBehavior HighChangeValue = FieldBehavior.NEUTRAL;
    private FieldBehavior LowChangeValue = FieldBehavior.NEUTRAL;
    private FieldBehavior CloseChangeValue = FieldBehavior.NEUTRAL;
    private FieldBehavior ChangePcChangeValue = FieldBehavior.NEUTRAL;
    private FieldBehavior VolumeChangeValue = FieldBehavior.NEUTRAL;
    private FieldBehavior Week52HighChangeValue = FieldBehavior.NEUTRAL;
    private FieldBehavior Week52LowChangeValue = FieldBehavior.NEUTRAL;
    private FieldBehavior TotalDailyVolumeChangeValue = FieldBehavior.NEUTRAL;
    private FieldBehavior DividendYieldChangeValue = FieldBehavior.NEUTRAL;
    private Double AskSize;
    private Double BidSize;
    private Double Change;
    private Double ChangePc;
    private Double Open;
    private Double High;
    private Double Low;
    private Double Close;
    private Double Week52High;
    private Double Week52Low;
    private Double TotalDailyVolume;
    private Double Volume;
    private Double DividendYield;
    private String MarketCap;
    private String Exchange;
    private String BidMarketCenter;
    private String AskMarketCenter;
    /**
     * Key and Signature identify the security. getSecurity builds a Security from them when none
     * was supplied, so they need to be set before precision or needsSecurityUpdate is requested.
     */
    private Long Key;
    private String Signature;
    private Double Ask;
    private String AskMarket;
    private Double Bid;
    private String BidMarket;
    private Double Last;
    /**
     * Raw timestamp text, parsed by getDateLocal and getTime with DateUtil's quote formatter.
     */
    private String Date;
    private String LastMarket;
    private Security security;
    /**
     * precision drives Open, High, Low and Close in getDetailedFields; precisionWeek52 drives the
     * 52-week high and low. Both are trusted only while precisionsOK is true.
     */
    private int precision;
    private int precisionWeek52;
    /**
     * Cache flag: false makes getPrecision and getWeek52Precision rerun calculatePrecisions. It
     * starts false, and checkBelowOne clears it whenever it meets a null value, so a quote missing
     * the checked prices recalculates on every read.
     */
    private boolean precisionsOK;

    /**
     * Leaves the precision stale so the first getPrecision call computes it.
     */
    public Quote() {
        invalidatePrecision();
    }

    /**
     * Takes Key and Signature from the security so getSecurity does not need to rebuild it; a null
     * security leaves both null.
     */
    public Quote(Security security) {
        this();
        this.security = security;
        if (security != null) {
            this.Key = security.getId();
            this.Signature = security.getSignature();
        }
    }

    /**
     * this(q.security) marks the precision as stale. The cached precision values and precisionsOK
     * are then copied from q, so the copy trusts q's cache instead of recalculating. Key and
     * Signature come from q.security, or from q's own fields while its security is not built yet.
     */
    public Quote(Quote q) {
        this(q.security);
        if (q.security == null) {
            this.Key = q.Key;
            this.Signature = q.Signature;
        }

        this.Ask = q.getAsk();
        this.AskChangeValue = q.getAskChangeValue();
        this.AskMarket = q.getAskMarket();

        this.Bid = q.getBid();
        this.BidChangeValue = q.getBidChangeValue();
        this.BidMarket = q.getBidMarket();

        this.Last = q.getLast();
        this.LastChangeValue = q.getLastChangeValue();
        this.LastMarket = q.getLastMarket();

        this.AskSize = q.getAskSize();
        this.AskSizeChangeValue = q.getAskSizeChangeValue();

        this.BidSize = q.getBidSize();
        this.BidSizeChangeValue = q.getBidSizeChangeValue();

        this.Change = q.getChange();
        this.ChangeChangeValue = q.getChangeChangeValue();

        this.ChangePc = q.getChangePc();
        // Reading through the getter can rewrite q's own ChangePcChangeValue from the sign of its
        // ChangePc when it was NEUTRAL.
        this.ChangePcChangeValue = q.getChangePcChangeValue();

        this.Open = q.getOpen();
        this.OpenChangeValue = q.getOpenChangeValue();

        this.High = q.getHigh();
        this.HighChangeValue = q.getHighChangeValue();

        this.Low = q.getLow();
        this.LowChangeValue = q.getLowChangeValue();

        this.Close = q.getClose();
        this.CloseChangeValue = q.getCloseChangeValue();

        this.Week52High = q.getWeek52High();
        this.Week52HighChangeValue = q.getWeek52HighChangeValue();

        this.Week52Low = q.getWeek52Low();
        this.Week52LowChangeValue = q.getWeek52LowChangeValue();

        this.TotalDailyVolume = q.getTotalDailyVolume();
        this.TotalDailyVolumeChangeValue = q.getTotalDailyVolumeChangeValue();

        this.Volume = q.getVolume();
        this.VolumeChangeValue = q.getVolumeChangeValue();

        // isUpdated is copied too, so a copy of a merged quote also ignores invalidate.
        this.isUpdated = q.isUpdated;

        this.precision = q.precision;
        this.precisionWeek52 = q.precisionWeek52;
        this.precisionsOK = q.precisionsOK;
        this.Date = q.getDate();

        this.DividendYield = q.getDividendYield();
        this.DividendYieldChangeValue = q.getDividendYieldChangeValue();

        this.MarketCap = q.getMarketCap();

        this.Exchange = q.Exchange;
        this.BidMarketCenter = q.BidMarketCenter;
        this.AskMarketCenter = q.AskMarketCenter;
    }

    public void setUpdated(boolean updated) {
        this.isUpdated = updated;
    }

    /**
     * Resets only the ask, ask size, bid, bid size and last trackers, and only when no merge has
     * happened since setUpdated(false). Open, high, low, volume and the remaining trackers keep
     * their last direction.
     */
    public void invalidate() {
        if (!this.isUpdated) {
            this.AskChangeValue = FieldBehavior.NEUTRAL;
            this.AskSizeChangeValue = FieldBehavior.NEUTRAL;
            this.BidChangeValue = FieldBehavior.NEUTRAL;
            this.BidSizeChangeValue = FieldBehavior.NEUTRAL;
            this.LastChangeValue = FieldBehavior.NEUTRAL;
        }
    }


    /**
     * Update the quote trackers and display behaviors
     *
     * @param q - the new quote
     */
    public void updateQuote(Quote q) {
        // Marks the quote as merged so a later invalidate keeps the new directions.
        setUpdated(true);

        // Price fields pass precision as the fourth argument. Its value is never read; only its
        // being non-null matters, because that turns on the below-one check that can mark the
        // cached precision stale. Sizes, volumes and changes use the three-argument form and never
        // touch the precision.
        Pair<Double, FieldBehavior> updatedAsk = updateField(this.Ask, q.Ask, this.AskChangeValue, precision);
        this.Ask = updatedAsk.first;
        this.AskChangeValue = updatedAsk.second;

        Pair<Double, FieldBehavior> updatedAskSize = updateField(this.AskSize, q.AskSize, this.AskSizeChangeValue);
        this.AskSize = updatedAskSize.first;
        this.AskSizeChangeValue = updatedAskSize.second;

        Pair<Double, FieldBehavior> updatedBid = updateField(this.Bid, q.Bid, this.BidChangeValue, precision);
        this.Bid = updatedBid.first;
        this.BidChangeValue = updatedBid.second;

        Pair<Double, FieldBehavior> updatedBidSize = updateField(this.BidSize, q.BidSize, this.BidSizeChangeValue);
        this.BidSize = updatedBidSize.first;
        this.BidSizeChangeValue = updatedBidSize.second;

        Pair<Double, FieldBehavior> updatedLast = updateField(this.Last, q.Last, this.LastChangeValue, precision);
        this.Last = updatedLast.first;
        this.LastChangeValue = updatedLast.second;

        Pair<Double, FieldBehavior> updatedChange = updateField(this.Change, q.Change, this.ChangeChangeValue);
        this.Change = updatedChange.first;
        this.ChangeChangeValue = updatedChange.second;

        Pair<Double, FieldBehavior> updatedChangePc = updateField(this.ChangePc, q.ChangePc, this.ChangePcChangeValue);
        this.ChangePc = updatedChangePc.first;
        // The percent tracker ignores the direction from updateField and follows the sign of the
        // merged value: 0.8 gives RISE, -0.3 gives FALL and 0 gives NEUTRAL, even when the
        // previous value was higher.
        this.ChangePcChangeValue = getPercentsBehavior(this.ChangePc);

        Pair<Double, FieldBehavior> updatedOpen = updateField(this.Open, q.Open, this.OpenChangeValue, precision);
        this.Open = updatedOpen.first;
        this.OpenChangeValue = updatedOpen.second;

        Pair<Double, FieldBehavior> updatedHigh = updateField(this.High, q.High, this.HighChangeValue, precision);
        this.High = updatedHigh.first;
        this.HighChangeValue = updatedHigh.second;

        Pair<Double, FieldBehavior> updatedLow = updateField(this.Low, q.Low, this.LowChangeValue, precision);
        this.Low = updatedLow.first;
        this.LowChangeValue = updatedLow.second;

        Pair<Double, FieldBehavior> updatedClose = updateField(this.Close, q.Close, this.CloseChangeValue, precision);
        this.Close = updatedClose.first;
        this.CloseChangeValue = updatedClose.second;

        Pair<Double, FieldBehavior> updatedVolume = updateField(this.Volume, q.Volume, this.VolumeChangeValue);
        this.Volume = updatedVolume.first;
        this.VolumeChangeValue = updatedVolume.second;

        Pair<Double, FieldBehavior> updatedWeek52High = updateField(this.Week52High, q.Week52High, this.Week52HighChangeValue, precisionWeek52);
        this.Week52High = updatedWeek52High.first;
        this.Week52HighChangeValue = updatedWeek52High.second;

        Pair<Double, FieldBehavior> updatedWeek52Low = updateField(this.Week52Low, q.Week52Low, this.Week52LowChangeValue, precisionWeek52);
        this.Week52Low = updatedWeek52Low.first;
        this.Week52LowChangeValue = updatedWeek52Low.second;

        Pair<Double, FieldBehavior> updatedTotalDailyVolume = updateField(this.TotalDailyVolume, q.TotalDailyVolume, this.TotalDailyVolumeChangeValue);
        this.TotalDailyVolume = updatedTotalDailyVolume.first;
        this.TotalDailyVolumeChangeValue = updatedTotalDailyVolume.second;

        // Date, MarketCap, Exchange and the two market centers are overwritten outright, so a null
        // in q clears them, unlike the numeric fields, which keep their old value. AskMarket,
        // BidMarket and LastMarket are not changed by a merge.
        this.Date = q.getDate();

        // DividendYield also turns on the below-one check, so a yield moving from 0.9 to 1.2 marks
        // the precision stale.
        Pair<Double, FieldBehavior> updatedDividendYield = updateField(this.DividendYield, q.DividendYield, this.DividendYieldChangeValue, precision);
        this.DividendYield = updatedDividendYield.first;
        this.DividendYieldChangeValue = updatedDividendYield.second;

        this.MarketCap = q.getMarketCap();

        this.Exchange = q.Exchange;
        this.BidMarketCenter = q.BidMarketCenter;
        this.AskMarketCenter = q.AskMarketCenter;
    }

    /**
     * Zero (and NaN) is NEUTRAL.
     */
    private FieldBehavior getPercentsBehavior(Double changePc) {
        // A null percentage also yields NEUTRAL, so a missing value never shows a direction.
        return changePc == null ? FieldBehavior.NEUTRAL : changePc > 0 ? FieldBehavior.RISE : changePc < 0 ? FieldBehavior.FALL : FieldBehavior.NEUTRAL;
    }


    /**
     * Passes a null precision, which skips the below-one check.
     */
    private Pair<Double, FieldBehavior> updateField(Double field, Double newField, FieldBehavior fieldTracker) {
        return updateField(field, newField, fieldTracker, null);
    }

    /**
     * Returns the value to store and its tracker. With both values present, the tracker follows
     * the direction of the move: old 10.50 and new 10.75 give a difference of -0.25 and RISE, and
     * equal values give NEUTRAL. With only the new value present it is taken and the incoming
     * tracker is kept. A null new value keeps both the old value and its tracker.
     */
    private Pair<Double, FieldBehavior> updateField(Double field, Double newField, FieldBehavior fieldTracker, Integer currentPrecision) {
        if (field != null && newField != null) {

            double fieldDifference = field - newField;
            if (fieldDifference > 0) {
                fieldTracker = FieldBehavior.FALL;
            } else if (fieldDifference < 0) {
                fieldTracker = FieldBehavior.RISE;
            } else {
                fieldTracker = FieldBehavior.NEUTRAL;
            }

            // Zeros are skipped. If exactly one of the old and new values lies strictly between 0
            // and 1, as in 0.95 to 1.02, the price has crossed the boundary that
            // calculatePrecisions uses for common stock, so the cache is marked stale. Both values
            // are non-null here, so checkBelowOne cannot clear precisionsOK on this path.
            if (currentPrecision != null && field != 0 && newField != 0) {
                boolean fieldBelowOne = checkBelowOne(field);
                boolean newFieldBelowOne = checkBelowOne(newField);
                boolean differentFieldValues = fieldBelowOne ^ newFieldBelowOne;
                if (differentFieldValues) {
                    invalidatePrecision();
                }
            }
            field = newField;
        } else if (newField != null) {
            field = newField;
        }

        return Pair.create(field, fieldTracker);
    }

    /**
     * Reads both precisions first, which may run calculatePrecisions before the rows are built.
     * Bid size, ask size and Volume become text with no decimals, daily volume uses the volume
     * formatter, and prices stay Double with the precision passed to Field. Returns a new
     * ArrayList, so callers may add or remove rows.
     */
    public List<Field> getDetailedFields(Context context) {
        int currentPrecision = getPrecision();
        int currentWeek52Precision = getWeek52Precision();

        return new ArrayList<>(Arrays.asList(
                new Field<String>(formatSize(context, BidSize), R.string.bidSizeFieldMobile, BidSizeChangeValue),
                new Field<String>(formatSize(context, AskSize), R.string.askSizeFieldMobile, AskSizeChangeValue),
                new Field<String>(formatSize(context, Volume), R.string.lastSizeFieldMobile, VolumeChangeValue),
                new Field<Double>(Open, R.string.openFieldMobile, OpenChangeValue, currentPrecision),
                new Field<String>(FieldFormatUtil.getVolumeFormatted(context, TotalDailyVolume), R.string.volumeFieldMobile, TotalDailyVolumeChangeValue),
                new Field<Double>(High, R.string.highFieldMobile, HighChangeValue, currentPrecision),
                new Field<Double>(Week52High, R.string.yearHighFieldMobile, Week52HighChangeValue, currentWeek52Precision),
                new Field<Double>(Low, R.string.lowFieldMobile, LowChangeValue, currentPrecision),
                new Field<Double>(Week52Low, R.string.yearLowFieldMobile, Week52LowChangeValue, currentWeek52Precision),
                new Field<Double>(Close, R.string.closeFieldMobile, CloseChangeValue, currentPrecision))
        );
    }

    /**
     * Formats a size as a number with zero decimal places.
     */
    private String formatSize(Context context, Double value) {
        return FieldFormatUtil.getNumberFormatted(context, value, 0);
    }

    /**
     * True only strictly between 0 and 1, so 0, 1, negatives and null are false. As a side effect,
     * a null argument clears precisionsOK so the precision is recomputed on the next read.
     */
    private boolean checkBelowOne(Double field) {
        precisionsOK &= field != null;
        return field != null && field > 0 && field < 1;
    }

    /**
     * Starts by assuming the result is final, and checkBelowOne may then undo that. getSecurity
     * may first build a Security from Key and Signature.
     */
    private void calculatePrecisions() {
        precisionsOK = true;
        int precision = UNKNOWN_PRECISION;
        EtnaSecurityType securityType = null;

        // An unknown security precision falls back to two decimals and skips the type override,
        // because securityType stays null.
        if (getSecurity().Precision == UNKNOWN_PRECISION) {
            Logger.printToLog("QUOTE_DEBUG", "UNKNOWN_PRECISION: security=" + security);
            precision = 2;
        } else {
            precision = getSecurity().Precision;
            // Only a WatchListSecurity supplies a security type; for any other security the
            // override below is skipped.
            if (security instanceof WatchListSecurity) {
                securityType = ((WatchListSecurity) security).getSecurityType();
            }
            Logger.printToLog("QUOTE_DEBUG", "PRECISION_FROM_SECURITY: security=" + security + ", precision=" + precision + ", securityType=" + securityType);
        }
        this.precision = precision;
        this.precisionWeek52 = precision;

        //override precision for common stock priced below one
        if (securityType != null) {
            switch (securityType) {
                case CommonStock:
                    // Checks prices in this order and, because of ||, stops at the first one below
                    // one; for example, Last 0.85 gives precision 4. A null field met before that
                    // clears precisionsOK, so the result is recomputed on the next read.
                    if (checkBelowOne(Last) || checkBelowOne(Bid) || checkBelowOne(Ask) || checkBelowOne(Open) || checkBelowOne(High) || checkBelowOne(Low) || checkBelowOne(Close)) {
                        this.precision = 4;
                    }
                    // The 52-week precision starts equal to the main one and rises to 4 only when
                    // no current price is below one but a 52-week high or low is: Last 1.50 with
                    // Week52Low 0.60 gives 2 and 4.
                    precisionWeek52 = this.precision;
                    if (this.precision < 4 && (checkBelowOne(Week52High) || checkBelowOne(Week52Low))) {
                        precisionWeek52 = 4;
                    }
                    Logger.printToLog("QUOTE_DEBUG", "PRECISIONS_BY_SECURITY_TYPE: security=" + security + ", precision=" + this.precision + ", precisionsOK=" + precisionsOK);
                    break;
            }
        }
    }

    /**
     * Recomputes only when the cache is stale; otherwise it returns the stored value, which
     * setPrecision may also have written directly.
     */
    public int getPrecision() {
        if (!precisionsOK) {
            calculatePrecisions();
        }
        return precision;
    }

    /**
     * Same lazy rule as getPrecision, but returns the 52-week value; getPrecisionWeek52 instead
     * returns the stored value without recomputing.
     */
    public int getWeek52Precision() {
        if (!precisionsOK) {
            calculatePrecisions();
        }
        return precisionWeek52;
    }

    /**
     * True while the security is a plain Security rather than a WatchListSecurity, so no security
     * type is known yet. Because it calls getSecurity, it may create the Security from Key and
     * Signature.
     */
    public boolean needsSecurityUpdate() {
        Logger.printToLog("QUOTE_DEBUG", getSecurity().getSymbolDisplay() + " needsSecurityUpdate: " + (!(getSecurity() instanceof WatchListSecurity)));
        return !(getSecurity() instanceof WatchListSecurity);
    }

    /**
     * Builds a Security from Key and Signature on first use and marks the precision stale, since
     * the new security decides it.
     */
    public Security getSecurity() {
        if (security == null) {
            Logger.printToLog("QUOTE_DEBUG", "create new Security");
            security = new Security(Key, Signature);
            invalidatePrecision();
        }
        return security;
    }

    /**
     * Replaces the security only when the new one is non-null and the current one is not already a
     * WatchListSecurity, so the first WatchListSecurity is kept. A replacement marks the precision
     * stale so that the security type is taken into account.
     */
    public void updateSecurity(WatchListSecurity newSecurity) {
        if (newSecurity != null && !(security instanceof WatchListSecurity)) {
            security = newSecurity;
            Logger.printToLog("QUOTE_DEBUG", "success");
            invalidatePrecision();
        }
    }

    private void invalidatePrecision() {
        precisionsOK = false;
    }

    public Double getAsk() {
        return Ask;
    }

    public void setAsk(Double ask) {
        this.Ask = ask;
    }

    public String getAskMarket() {
        return AskMarket;
    }

    public void setAskMarket(String askMarket) {
        this.AskMarket = askMarket;
    }

    public Double getBid() {
        return Bid;
    }

    public void setBid(Double bid) {
        this.Bid = bid;
    }

    public String getBidMarket() {
        return BidMarket;
    }

    public void setBidMarket(String bidMarket) {
        this.BidMarket = bidMarket;
    }

    public Double getLast() {
        return Last;
    }

    public void setLast(Double last) {
        this.Last = last;
    }

    public String getLastMarket() {
        return LastMarket;
    }

    public void setLastMarket(String lastMarket) {
        this.LastMarket = lastMarket;
    }

    public Double getAskSize() {
        return AskSize;
    }

    public void setAskSize(Double askSize) {
        this.AskSize = askSize;
    }

    public Double getBidSize() {
        return BidSize;
    }

    public void setBidSize(Double bidSize) {
        this.BidSize = bidSize;
    }

    public Double getChange() {
        return Change;
    }

    public void setChange(Double change) {
        this.Change = change;
    }

    public Double getChangePc() {
        return ChangePc;
    }

    public void setChangePc(Double changePc) {
        this.ChangePc = changePc;
    }

    public Double getOpen() {
        return Open;
    }

    public void setOpen(Double open) {
        this.Open = open;
    }

    public Double getHigh() {
        return High;
    }

    public void setHigh(Double high) {
        this.High = high;
    }

    public Double getLow() {
        return Low;
    }

    public void setLow(Double low) {
        this.Low = low;
    }

    public Double getClose() {
        return Close;
    }

    public void setClose(Double close) {
        this.Close = close;
    }

    public Double getDividendYield() {
        return DividendYield;
    }

    public void setDividendYield(Double dividendYield) {
        this.DividendYield = dividendYield;
    }

    public String getMarketCap() {
        return MarketCap;
    }

    public void setMarketCap(String marketCap) {
        this.MarketCap = marketCap;
    }

    public FieldBehavior getAskChangeValue() {
        return AskChangeValue;
    }


    public FieldBehavior getBidChangeValue() {
        return BidChangeValue;
    }

    public FieldBehavior getLastChangeValue() {
        return LastChangeValue;
    }

    public FieldBehavior getAskSizeChangeValue() {
        return AskSizeChangeValue;
    }

    public FieldBehavior getBidSizeChangeValue() {
        return BidSizeChangeValue;
    }

    public FieldBehavior getChangeChangeValue() {
        return ChangeChangeValue;
    }

    /**
     * Fills in a NEUTRAL tracker lazily from the sign of ChangePc and stores it, so a quote built
     * through setters still shows a direction.
     */
    public FieldBehavior getChangePcChangeValue() {
        if (ChangePcChangeValue == FieldBehavior.NEUTRAL) {
            ChangePcChangeValue = getPercentsBehavior(ChangePc);
        }

        return ChangePcChangeValue;
    }

    public FieldBehavior getOpenChangeValue() {
        return OpenChangeValue;
    }

    public FieldBehavior getHighChangeValue() {
        return HighChangeValue;
    }

    public FieldBehavior getLowChangeValue() {
        return LowChangeValue;
    }

    public FieldBehavior getCloseChangeValue() {
        return CloseChangeValue;
    }

    /**
     * A quote counts as populated once it has a last price; no other field is checked.
     */
    public boolean hasFields() {
        return Last != null;
    }

    public Double getWeek52High() {
        return Week52High;
    }

    public FieldBehavior getWeek52HighChangeValue() {
        return Week52HighChangeValue;
    }

    public Double getWeek52Low() {
        return Week52Low;
    }

    public FieldBehavior getWeek52LowChangeValue() {
        return Week52LowChangeValue;
    }

    public Double getTotalDailyVolume() {
        return TotalDailyVolume;
    }

    public FieldBehavior getTotalDailyVolumeChangeValue() {
        return TotalDailyVolumeChangeValue;
    }

    public Double getVolume() {
        return Volume;
    }

    public void setVolume(Double volume) {
        this.Volume = volume;
    }

    public FieldBehavior getVolumeChangeValue() {
        return VolumeChangeValue;
    }

    public FieldBehavior getDividendYieldChangeValue() {
        return DividendYieldChangeValue;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        this.Date = date;
    }

    /**
     * Parses Date with the quote formatter, then switches that formatter to the device time zone
     * and formats the same instant, which gives the timestamp in local time. A null or unparseable
     * Date is logged and yields null.
     */
    public String getDateLocal() {
        DateFormat sdf = DateUtil.getQuoteDateFormatter();
        try {
            Date date = sdf.parse(Date);
            sdf.setTimeZone(TimeZone.getDefault());
            return sdf.format(date);
        } catch (Exception e) {
            Logger.printToLog(e);
            return null;
        }
    }

    public String getExchange() {
        return Exchange;
    }

    public void setExchange(String exchange) {
        this.Exchange = exchange;
    }

    public String getBidMarketCenter() {
        return BidMarketCenter;
    }

    public void setBidMarketCenter(String bidMarketCenter) {
        this.BidMarketCenter = bidMarketCenter;
    }

    public String getAskMarketCenter() {
        return AskMarketCenter;
    }

    public void setAskMarketCenter(String askMarketCenter) {
        this.AskMarketCenter = askMarketCenter;
    }

    public Long getKey() {
        return Key;
    }

    public void setKey(Long key) {
        this.Key = key;
    }

    public String getSignature() {
        return Signature;
    }

    public void setSignature(String signature) {
        this.Signature = signature;
    }

    /**
     * Unlike updateSecurity, this does not clear precisionsOK, so an already cached precision
     * stays in use.
     */
    public void setSecurity(Security security) {
        this.security = security;
    }

    public void setAskChangeValue(FieldBehavior askChangeValue) {
        this.AskChangeValue = askChangeValue;
    }

    public void setBidChangeValue(FieldBehavior bidChangeValue) {
        this.BidChangeValue = bidChangeValue;
    }

    public void setLastChangeValue(FieldBehavior lastChangeValue) {
        this.LastChangeValue = lastChangeValue;
    }

    public void setAskSizeChangeValue(FieldBehavior askSizeChangeValue) {
        this.AskSizeChangeValue = askSizeChangeValue;
    }

    public void setBidSizeChangeValue(FieldBehavior bidSizeChangeValue) {
        this.BidSizeChangeValue = bidSizeChangeValue;
    }

    public void setChangeChangeValue(FieldBehavior changeChangeValue) {
        this.ChangeChangeValue = changeChangeValue;
    }

    public void setChangePcChangeValue(FieldBehavior changePcChangeValue) {
        this.ChangePcChangeValue = changePcChangeValue;
    }

    public void setOpenChangeValue(FieldBehavior openChangeValue) {
        this.OpenChangeValue = openChangeValue;
    }

    public void setHighChangeValue(FieldBehavior highChangeValue) {
        this.HighChangeValue = highChangeValue;
    }

    public void setLowChangeValue(FieldBehavior lowChangeValue) {
        this.LowChangeValue = lowChangeValue;
    }

    public void setCloseChangeValue(FieldBehavior closeChangeValue) {
        this.CloseChangeValue = closeChangeValue;
    }

    public void setWeek52High(Double week52High) {
        this.Week52High = week52High;
    }

    public void setWeek52HighChangeValue(FieldBehavior week52HighChangeValue) {
        this.Week52HighChangeValue = week52HighChangeValue;
    }

    public void setWeek52Low(Double week52Low) {
        this.Week52Low = week52Low;
    }

    public void setWeek52LowChangeValue(FieldBehavior week52LowChangeValue) {
        this.Week52LowChangeValue = week52LowChangeValue;
    }

    public void setTotalDailyVolume(Double totalDailyVolume) {
        this.TotalDailyVolume = totalDailyVolume;
    }

    public void setTotalDailyVolumeChangeValue(FieldBehavior totalDailyVolumeChangeValue) {
        this.TotalDailyVolumeChangeValue = totalDailyVolumeChangeValue;
    }

    public void setVolumeChangeValue(FieldBehavior volumeChangeValue) {
        this.VolumeChangeValue = volumeChangeValue;
    }

    public void setDividendYieldChangeValue(FieldBehavior dividendYieldChangeValue) {
        this.DividendYieldChangeValue = dividendYieldChangeValue;
    }

    public boolean isUpdated() {
        return isUpdated;
    }

    /**
     * Writes the cached value without touching precisionsOK; if precisionsOK is false, the next
     * getPrecision call recomputes and overwrites it.
     */
    public void setPrecision(int precision) {
        this.precision = precision;
    }

    /**
     * Returns the stored value without the lazy recalculation that getWeek52Precision performs.
     */
    public int getPrecisionWeek52() {
        return precisionWeek52;
    }

    public void setPrecisionWeek52(int precisionWeek52) {
        this.precisionWeek52 = precisionWeek52;
    }

    public boolean isPrecisionsOK() {
        return precisionsOK;
    }

    /**
     * Setting this to true makes the precision getters trust the stored values as they are.
     */
    public void setPrecisionsOK(boolean precisionsOK) {
        this.precisionsOK = precisionsOK;
    }

    /**
     * Formats the quote's time with the time-and-sales formatter in the device time zone. A null
     * or unparseable Date is logged and yields null.
     */
    public String getTime() {
        DateFormat sdf = DateUtil.getQuoteDateFormatter();
        try {
            Date date = sdf.parse(Date);
            sdf.setTimeZone(TimeZone.getDefault());
            DateFormat timeFormat = DateUtil.getTimeAndSalesFormatter();
            timeFormat.setTimeZone(TimeZone.getDefault());
            return timeFormat.format(date);
        } catch (Exception e) {
            Logger.printToLog(e);
            return null;
        }
    }

    @Override
    public String toString() {
        // Lists only identity, prices and precision state, not sizes, volumes or trackers.
        return "Quote{" +
                "Key=" + Key +
                ", Ask="+ Ask +
                ", Bid=" + Bid +
                ", Last=" + Last +
                ", isUpdated=" + isUpdated +
                ", precision=" + precision +
                ", precisionWeek52=" + precisionWeek52 +
                '}';
    }

    /**
     * A null quote defaults to two decimals; otherwise the quote's lazily computed precision is
     * used.
     */
    public static int getPrecisionFor(Quote quote) {
        return quote != null ? quote.getPrecision() : 2;
    }

    public static int getUnknownPrecision() {
        return UNKNOWN_PRECISION;
    }
}
