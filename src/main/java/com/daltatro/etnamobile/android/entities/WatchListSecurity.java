/*
 * Represents one security in a watch list: listing details, trading permissions and option or
 * series data, plus the live Quote and a cached chart bitmap. Each nested *OrderComparator extends
 * SortOrderComparator and only supplies getField, the value a list is ordered by. Every one of
 * them except SymbolOrderComparator reads from getQuote(), so each element must have a quote set
 * before such a comparator runs, or getField throws NullPointerException. The deprecated
 * comparators carry their own SortOrder and place null entries or null values after all others.
 */
package com.daltatro.etnamobile.android.entities;

import android.graphics.Bitmap;

import com.daltatro.etnamobile.android.comparators.SortOrderComparator;
import com.daltatro.etnamobile.android.entities.enums.EtnaSecurityType;
import com.daltatro.etnamobile.android.entities.enums.SortOrder;

import java.util.Comparator;

public class WatchListSecurity extends Security {

    private String         Name;
    private String         Exchange; //Name of listing exchange
    private String         Currency; //Currency of a security
    private boolean        Enabled;
    private boolean        AllowMargin;
    private boolean        AllowShort;
    private boolean        AllowTrade;
    /**
     * Raw security type code; getSecurityType uses it as an index into EtnaSecurityType.values().
     */
    private int            Type;
    private int            ExpirationType;
    private long           ParentId;
    private String         SourceId;
    private int            MarginRate;
    private String         UnderlyingSecuritySymbol;
    private boolean        HasOptions;
    private long           SeriesId;
    private double         StrikePrice;
    private String         Unit;
    private int            VolumePrecision;

    /**
     * Latest market data for this security, read by the quote-based comparators and the deprecated
     * LastComparator and ChangePercentComparator.
     */
    private Quote mQuote;

    /**
     * Transient, so Java serialization skips the cached chart and a deserialized object starts
     * without one.
     */
    private transient Bitmap chart;
    /**
     * Starts false, so a fresh or deserialized object reports no valid chart until
     * setChartValid(true) is called.
     */
    private transient boolean chartValid  =false;

    public WatchListSecurity() {
    }

    @Override
    public String toString() {
        // The display text is the symbol inherited from Security, so a security with no symbol
        // yields null here.
        return getSymbol();
    }

    public String getName() {
        return Name;
    }
    public void   setName(String name) {
        Name = name;
    }
    public String getExchange() {
        return Exchange;
    }
    public void   setExchange(String exchange) {
        Exchange = exchange;
    }
    public String getCurrency() {
        return Currency;
    }
    public void   setCurrency(String currency) {
        Currency = currency;
    }

    public boolean isEnabled() {
        return Enabled;
    }
    public void    setEnabled(boolean enabled) {
        Enabled = enabled;
    }
    public boolean isAllowMargin() {
        return AllowMargin;
    }
    public void    setAllowMargin(boolean allowMargin) {
        AllowMargin = allowMargin;
    }
    public boolean isAllowShort() {
        return AllowShort;
    }
    public void    setAllowShort(boolean allowShort) {
        AllowShort = allowShort;
    }
    public boolean isAllowTrade() {
        return AllowTrade;
    }
    public void    setAllowTrade(boolean allowTrade) {
        AllowTrade = allowTrade;
    }
    public boolean isHasOptions() {
        return HasOptions;
    }
    public void    setHasOptions(boolean hasOptions) {
        HasOptions = hasOptions;
    }

    public int  getExpirationType() {
        return ExpirationType;
    }
    public void setExpirationType(int expirationType) {
        ExpirationType = expirationType;
    }
    public int  getMarginRate() {
        return MarginRate;
    }
    public void setMarginRate(int marginRate) {
        MarginRate = marginRate;
    }

    public long  getParentId() {
        return ParentId;
    }
    public void  setParentId(long parentId) {
        ParentId = parentId;
    }

    public long  getSeriesId() {
        return SeriesId;
    }
    public void  setSeriesId(long seriesId) {
        SeriesId = seriesId;
    }

    public double  getStrikePrice() {
        return StrikePrice;
    }
    public void  setStrikePrice(double strikePrice) {
        StrikePrice = strikePrice;
    }

    public int getType() {
        return Type;
    }
    public void setType(int type) {
        Type = type;
    }
    public EtnaSecurityType getSecurityType() {
        // Maps the stored code by ordinal position: a Type of 0 gives the first EtnaSecurityType
        // constant, 1 the second, and so on. A negative code, or one not below the constant count,
        // throws ArrayIndexOutOfBoundsException, so setType must only receive codes that match the
        // enum's declaration order.
        return EtnaSecurityType.values()[getType()];
    }
    public String getSourceId() {
        return SourceId;
    }
    public void   setSourceId(String sourceId) {
        SourceId = sourceId;
    }

    public String getUnderlyingSecuritySymbol() {
        return UnderlyingSecuritySymbol;
    }
    public void   setUnderlyingSecuritySymbol(String underlyingSecuritySymbol) {
        UnderlyingSecuritySymbol = underlyingSecuritySymbol;
    }

    public String getUnit() {
        return Unit;
    }

    public void setUnit(String unit) {
        Unit = unit;
    }

    public Quote   getQuote() {
        return mQuote;
    }
    public void    setQuote(Quote quote) {
        mQuote = quote;
    }

    public boolean isChartValid() {
        return chartValid;
    }

    public void setChartValid(boolean chartValid) {
        this.chartValid = chartValid;
    }

    public int getVolumePrecision() {
        return VolumePrecision;
    }

    public static class LastOrderComparator extends SortOrderComparator<WatchListSecurity, Double> {
        @Override
        public Double getField(WatchListSecurity o) {
            // The value is boxed to Double, so the quote's last price is the sort key that
            // SortOrderComparator compares.
            return o.getQuote().getLast();
        }
    }

    public static class VolumeOrderComparator extends SortOrderComparator<WatchListSecurity, Double> {
        @Override
        public Double getField(WatchListSecurity o) {
            return o.getQuote().getVolume();
        }
    }

    public static class TotalDailyVolumeOrderComparator extends SortOrderComparator<WatchListSecurity, Double> {
        @Override
        public Double getField(WatchListSecurity o) {
            return o.getQuote().getTotalDailyVolume();
        }
    }

    public static class AskOrderComparator extends SortOrderComparator<WatchListSecurity, Double> {
        @Override
        public Double getField(WatchListSecurity o) {
            return o.getQuote().getAsk();
        }
    }

    public static class AskSizeOrderComparator extends SortOrderComparator<WatchListSecurity, Double> {
        @Override
        public Double getField(WatchListSecurity o) {
            return o.getQuote().getAskSize();
        }
    }

    public static class BidOrderComparator extends SortOrderComparator<WatchListSecurity, Double> {
        @Override
        public Double getField(WatchListSecurity o) {
            return o.getQuote().getBid();
        }
    }

    public static class BidSizeOrderComparator extends SortOrderComparator<WatchListSecurity, Double> {
        @Override
        public Double getField(WatchListSecurity o) {
            return o.getQuote().getBidSize();
        }
    }

    public static class ChangeOrderComparator extends SortOrderComparator<WatchListSecurity, Double> {
        @Override
        public Double getField(WatchListSecurity o) {
            return o.getQuote().getChange();
        }
    }

    public static class ChangePercentOrderComparator extends SortOrderComparator<WatchListSecurity, Double> {
        @Override
        public Double getField(WatchListSecurity o) {
            return o.getQuote().getChangePc();
        }
    }

    public static class CloseOrderComparator extends SortOrderComparator<WatchListSecurity, Double> {
        @Override
        public Double getField(WatchListSecurity o) {
            return o.getQuote().getClose();
        }
    }

    public static class OpenOrderComparator extends SortOrderComparator<WatchListSecurity, Double> {
        @Override
        public Double getField(WatchListSecurity o) {
            return o.getQuote().getOpen();
        }
    }

    public static class HighOrderComparator extends SortOrderComparator<WatchListSecurity, Double> {
        @Override
        public Double getField(WatchListSecurity o) {
            return o.getQuote().getHigh();
        }
    }

    public static class LowOrderComparator extends SortOrderComparator<WatchListSecurity, Double> {
        @Override
        public Double getField(WatchListSecurity o) {
            return o.getQuote().getLow();
        }
    }

    public static class YearHighOrderComparator extends SortOrderComparator<WatchListSecurity, Double> {
        @Override
        public Double getField(WatchListSecurity o) {
            return o.getQuote().getWeek52High();
        }
    }

    public static class YearLowOrderComparator extends SortOrderComparator<WatchListSecurity, Double> {
        @Override
        public Double getField(WatchListSecurity o) {
            return o.getQuote().getWeek52Low();
        }
    }

    public static class PriceOrderComparator extends SortOrderComparator<WatchListSecurity, Double> {
        @Override
        public Double getField(WatchListSecurity o) {
            // Reads the same last price as LastOrderComparator, so both comparators give the same
            // order.
            return o.getQuote().getLast();
        }
    }

    public static class SymbolOrderComparator extends SortOrderComparator<WatchListSecurity, String> {
        @Override
        public String getField(WatchListSecurity o) {
            // The only comparator here that does not touch the quote, so it also works on
            // securities with no quote set.
            return o.getSymbol();
        }
    }

    //deprecated comparators

    /**
     * Use {@link SortOrderComparator} instead of this class
     */
    @Deprecated
    public static class SecurityComparator implements Comparator<WatchListSecurity> {

        /**
         * Its getDirection() value multiplies each comparison result in the subclasses, so a
         * negative direction reverses the order.
         */
        protected SortOrder sortOrder;

        public SecurityComparator(SortOrder sortOrder) {
            this.sortOrder = sortOrder;
        }

        public SortOrder getSortOrder() {
            return sortOrder;
        }

        public void setSortOrder(SortOrder sortOrder) {
            this.sortOrder = sortOrder;
        }

        @Override
        public int compare(WatchListSecurity o1, WatchListSecurity o2) {
            // The base comparator reports every pair as equal, so a stable sort leaves the list in
            // its current order; the subclasses replace this.
            return 0;
        }
    }

    /**
     * Use {@link com.daltatro.etnamobile.android.comparators.SortOrderComparator} instead of this class
     */
    @Deprecated
    public static class SymbolComparator extends SecurityComparator implements Comparator<WatchListSecurity> {

        public SymbolComparator(SortOrder sortOrder) {
            super(sortOrder);
        }

        public int compare(WatchListSecurity s1, WatchListSecurity s2)
        {
            // A null security counts the same as one with a null symbol, so either kind of entry
            // can be compared without a NullPointerException.
            final boolean isS1SymbolNull = s1 == null || s1.getSymbol() == null;
            final boolean isS2SymbolNull = s2 == null || s2.getSymbol() == null;
            if (isS1SymbolNull && isS2SymbolNull)
                return 0;
            // These early returns are not multiplied by the direction, so null symbols sort after
            // all named ones in both ascending and descending order.
            if (isS1SymbolNull)
                return 1;
            if (isS2SymbolNull)
                return -1;
            // String.compareTo orders lexicographically by char values, so uppercase letters sort
            // before lowercase. With a direction of -1, "AAPL" against "MSFT" gives a negative
            // result, which turns positive, so MSFT comes first.
            return sortOrder.getDirection() * s1.getSymbol().compareTo(s2.getSymbol());
        }
    }

    /**
     * Use {@link com.daltatro.etnamobile.android.comparators.SortOrderComparator} instead of this class
     */
    @Deprecated
    public static class LastComparator extends SecurityComparator implements Comparator<WatchListSecurity> {

        public LastComparator(SortOrder sortOrder ) {
            super(sortOrder);
        }

        public int compare(WatchListSecurity s1, WatchListSecurity s2) {
            // Null is checked at each of three levels (security, quote, last price), so a security
            // whose quote has not arrived yet still compares without throwing.
            boolean isS1LastNull = s1 == null || s1.getQuote() == null || s1.getQuote().getLast() == null;
            boolean isS2LastNull = s2 == null || s2.getQuote() == null || s2.getQuote().getLast() == null;
            if( isS1LastNull && isS2LastNull ) return 0;
            // Missing prices sort after all present ones no matter which direction the sort order
            // gives.
            if( isS1LastNull ) return  1;
            if( isS2LastNull ) return -1;
            // Double.compareTo treats NaN as greater than every other value and -0.0 as less than
            // 0.0, so such prices sort at the high end before the direction is applied.
            return sortOrder.getDirection() * s1.getQuote().getLast().compareTo( s2.getQuote().getLast() );
        }

    }

    /**
     * Use {@link com.daltatro.etnamobile.android.comparators.SortOrderComparator} instead of this class
     */
    @Deprecated
    public static class ChangePercentComparator extends SecurityComparator implements Comparator<WatchListSecurity> {

        public ChangePercentComparator( SortOrder sortOrder ) {
            super(sortOrder);
        }

        @Override
        public int compare(WatchListSecurity s1, WatchListSecurity s2) {
            // Uses the same three-level null test as LastComparator, here applied to the change
            // percent.
            boolean isS1ChangePcNull = s1 == null || s1.getQuote() == null || s1.getQuote().getChangePc() == null;
            boolean isS2ChangePcNull = s2 == null || s2.getQuote() == null || s2.getQuote().getChangePc() == null;
            if( isS1ChangePcNull && isS2ChangePcNull ) return 0;
            if( isS1ChangePcNull ) return  1;
            if( isS2ChangePcNull ) return -1;
            // The change percents are compared as Double and then scaled by the direction; entries
            // missing a value were already placed last by the returns above.
            return sortOrder.getDirection() * s1.getQuote().getChangePc().compareTo( s2.getQuote().getChangePc() );
        }
    }

}
