/*
 * Represents one strike of an option chain, with a call entry and a put entry that each wrap a
 * WatchListSecurity. Chains sort in ascending order of strike.
 */
package com.daltatro.etnamobile.android.entities;

import java.io.Serializable;

/**
 * One strike of an option chain with its call and put.
 */
public class Option implements Serializable, Comparable<Option> {
    private double StrikePrice;
    private OptionType Call;
    private OptionType Put;

    public OptionType getCall() {
        return Call;
    }

    public OptionType getPut() {
        return Put;
    }

    @Override
    public int compareTo(Option o) {
        // Orders by strike ascending, so a strike of 50 sorts before 55. Equal strikes compare as
        // 0.
        return Double.compare(StrikePrice, o.StrikePrice);
    }

    public static class OptionType implements Serializable {
        /**
         * Stored as a WatchListSecurity but returned as the base Security type, so callers that
         * need watch list data must cast it.
         */
        private WatchListSecurity Security;

        public Security getSecurity() {
            return Security;
        }
    }
}
