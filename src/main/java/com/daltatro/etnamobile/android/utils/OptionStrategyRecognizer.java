/*
 * Splits the legs into at most one stock leg and parsed OptionLeg values, giving null on any
 * incomplete or unparseable leg. Stock is named only with exactly one option; otherwise the
 * options are sorted by strike and dispatched by count to ofTwo, ofThree or ofFour, which compare
 * type, side, expiration, quantity and strike.
 */
package com.daltatro.etnamobile.android.utils;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.entities.AdvancedLeg;
import com.daltatro.etnamobile.android.entities.Security;
import com.daltatro.etnamobile.android.entities.WatchListSecurity;
import com.daltatro.etnamobile.android.entities.enums.Side;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Names the option strategy a ticket's legs make (covered call, vertical spread, straddle, butterfly, iron
 * condor...). Options are read from their OCC symbols: root, YYMMDD expiration, C or P, strike x 1000 in 8 digits.
 */
public final class OptionStrategyRecognizer {

    private OptionStrategyRecognizer() {
    }

    /** The strategy's name as a string resource, or null when the legs make none known (or are incomplete). */
    public static Integer recognizeStrategy(List<AdvancedLeg> legs) {
        AdvancedLeg stock = null;
        List<OptionLeg> options = new ArrayList<>();
        for (AdvancedLeg leg : legs) {
            // A leg missing its security, side or quantity leaves the whole set unnamed rather
            // than being skipped.
            if (leg.getSecurity() == null || leg.getSide() == null || leg.getQuantity() == null) {
                return null;
            }
            if (!leg.isOption()) {
                if (stock != null) {
                    return null;
                }
                stock = leg;
            } else {
                OptionLeg option = OptionLeg.of(leg);
                if (option == null) {
                    return null;
                }
                options.add(option);
            }
        }
        if (stock != null) {
            // With stock, only long stock plus exactly one option is named; their quantities are
            // not compared.
            if (options.size() != 1 || !isLong(stock)) {
                return null;
            }
            OptionLeg option = options.get(0);
            // Long stock with a short call is a covered call, with a long put a protective put; a
            // long call or a short put gives null.
            if (option.call && !option.isLong) {
                return R.string.strategyCoveredCall;
            }
            return !option.call && option.isLong ? R.string.strategyProtectivePut : null;
        }
        // Ascending strikes let ofThree and ofFour read legs by position; equal strikes keep their
        // input order, as Collections.sort is stable.
        Collections.sort(options, new Comparator<OptionLeg>() {
            @Override
            public int compare(OptionLeg a, OptionLeg b) {
                return Double.compare(a.strike, b.strike);
            }
        });
        // No legs, a single option, or five and more options name nothing.
        switch (options.size()) {
            case 2:
                return ofTwo(options.get(0), options.get(1));
            case 3:
                return ofThree(options.get(0), options.get(1), options.get(2));
            case 4:
                return ofFour(options);
            default:
                return null;
        }
    }

    private static Integer ofTwo(OptionLeg a, OptionLeg b) {
        // Quantities must be equal: legs of 1 and 2 contracts give null.
        if (a.quantity != b.quantity) {
            return null;
        }
        if (a.call == b.call) {
            if (a.isLong == b.isLong) {
                return null;
            }
            // Same type, opposite sides: long call 100 and short call 110 of one expiration are a
            // vertical spread, of two expirations a diagonal; equal strikes on two expirations a
            // calendar spread.
            boolean sameExpiration = a.expiration.equals(b.expiration);
            boolean sameStrike = a.strike == b.strike;
            if (sameExpiration) {
                return sameStrike ? null : R.string.strategyVerticalSpread;
            }
            return sameStrike ? R.string.strategyCalendarSpread : R.string.strategyDiagonalSpread;
        }
        // A call and a put need the same side and expiration: strikes 100 and 100 make a straddle,
        // 95 and 105 a strangle.
        if (a.isLong != b.isLong || !a.expiration.equals(b.expiration)) {
            return null;
        }
        return a.strike == b.strike ? R.string.strategyStraddle : R.string.strategyStrangle;
    }

    private static Integer ofThree(OptionLeg low, OptionLeg middle, OptionLeg high) {
        boolean sameKind = low.call == middle.call && middle.call == high.call
                && low.expiration.equals(middle.expiration) && middle.expiration.equals(high.expiration);
        // For example long 1 call at 90, short 2 at 100 and long 1 at 110: matching wings, an
        // opposite body of twice the size, and evenly spaced strikes.
        boolean butterfly = sameKind && low.isLong == high.isLong && middle.isLong != low.isLong
                && low.quantity == high.quantity && middle.quantity == 2 * low.quantity
                && low.strike < middle.strike && middle.strike - low.strike == high.strike - middle.strike;
        return butterfly ? R.string.strategyButterfly : null;
    }

    private static Integer ofFour(List<OptionLeg> options) {
        int calls = 0;
        for (OptionLeg option : options) {
            // All four legs must share the first leg's expiration and quantity.
            if (!option.expiration.equals(options.get(0).expiration) || option.quantity != options.get(0).quantity) {
                return null;
            }
            calls += option.call ? 1 : 0;
        }
        OptionLeg first = options.get(0);
        OptionLeg second = options.get(1);
        OptionLeg third = options.get(2);
        OptionLeg fourth = options.get(3);
        // Outer wings one way, inner legs the other way.
        if (first.isLong != fourth.isLong || second.isLong != third.isLong || first.isLong == second.isLong) {
            return null;
        }
        // Four calls or four puts in this side pattern make a condor.
        if (calls == 4 || calls == 0) {
            return R.string.strategyCondor;
        }
        // Iron strategies: the two puts below the two calls.
        if (calls != 2 || first.call || second.call || !third.call || !fourth.call) {
            return null;
        }
        // Puts at 90 and 100 below calls at 100 and 110 give an iron butterfly; inner strikes 95
        // and 105 an iron condor.
        return second.strike == third.strike ? R.string.strategyIronButterfly : R.string.strategyIronCondor;
    }

    private static boolean isLong(AdvancedLeg leg) {
        return Side.POSITIVE_SIDES.contains(leg.getSide());
    }

    private static final class OptionLeg {
        boolean call;
        boolean isLong;
        double strike;
        String expiration;
        double quantity;

        static OptionLeg of(AdvancedLeg leg) {
            Security security = leg.getSecurity();
            String symbol = security.getSymbol();
            // The OCC tail is 15 characters, so at least one root character is required.
            if (symbol == null || symbol.length() < 16) {
                return null;
            }
            // The tail 240315C00150000, for example, gives expiration 240315, a call, and strike
            // digits 00150000.
            String tail = symbol.substring(symbol.length() - 15);
            char kind = tail.charAt(6);
            if (kind != 'C' && kind != 'P') {
                return null;
            }
            OptionLeg option = new OptionLeg();
            option.call = kind == 'C';
            option.isLong = isLong(leg);
            option.expiration = tail.substring(0, 6);
            option.quantity = leg.getQuantity();
            // A positive strike on a WatchListSecurity is used as is; otherwise the digits are
            // parsed, 00150000 / 1000 giving 150.0.
            double strike = security instanceof WatchListSecurity ? ((WatchListSecurity) security).getStrikePrice() : 0;
            try {
                option.strike = strike > 0 ? strike : Long.parseLong(tail.substring(7)) / 1000d;
            } catch (NumberFormatException e) {
                return null;
            }
            return option;
        }
    }
}
