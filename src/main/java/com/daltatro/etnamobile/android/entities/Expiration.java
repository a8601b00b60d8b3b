/*
 * Holds one option expiration as an epoch-millisecond date plus an integer type that indexes
 * OptionExpirationType, whose constants each carry a string resource for display. Expirations sort
 * by date and then by type. Equality and hashing use the same two fields, so sorted order, equals
 * and hash-based sets all agree.
 */
package com.daltatro.etnamobile.android.entities;

import com.daltatro.etnamobile.android.R;

import java.io.Serializable;

/**
 * An option expiration: its date (epoch ms) and its type, an OptionExpirationType ordinal.
 */
public class Expiration implements Serializable, Comparable<Expiration> {
    public enum OptionExpirationType {
        Monthly(R.string.expirationTypeMonthlyMobile),
        Weekly(R.string.expirationTypeWeeklyMobile),
        Quarterly(R.string.expirationTypeQuarterlyMobile),
        Flex(R.string.expirationTypeFlexMobile);

        private final int nameResId;

        OptionExpirationType(int nameResId) {
            this.nameResId = nameResId;
        }
    }

    private long Date;
    private int Type;

    public long getDate() {
        return Date;
    }

    public int getType() {
        return Type;
    }

    public int getTypeNameCode() {
        // Type is used directly as an index into values(), so it must be 0 to 3; any other value
        // throws ArrayIndexOutOfBoundsException. For example, Type 1 gives the Weekly resource.
        return OptionExpirationType.values()[Type].nameResId;
    }

    /**
     * Earlier dates first; on the same date by type.
     */
    @Override
    public int compareTo(Expiration o) {
        int byDate = Long.compare(Date, o.Date);
        return byDate != 0 ? byDate : Integer.compare(Type, o.Type);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Expiration && Date == ((Expiration) o).Date && Type == ((Expiration) o).Type;
    }

    @Override
    public int hashCode() {
        // Mixes the date's hash with the type so that expirations that are equal by date and type
        // always hash alike.
        return Long.valueOf(Date).hashCode() * 31 + Type;
    }
}
