package com.daltatro.etnamobile.android.comparators;

import com.daltatro.etnamobile.android.entities.enums.SortOrder;

import java.util.Comparator;

/**
 * Sorts by the field getField reads, in the set direction (ascending at first). Items whose field is
 * null go last in both directions.
 */
public abstract class SortOrderComparator<T, F extends Comparable<? super F>> implements Comparator<T> {
    private SortOrder sortOrder = SortOrder.ASC;

    public abstract F getField(T item);

    public void setSortOrder(SortOrder sortOrder) {
        this.sortOrder = sortOrder;
    }

    @Override
    public int compare(T o1, T o2) {
        F f1 = getField(o1);
        F f2 = getField(o2);
        if (f1 == null || f2 == null) {
            // Nulls are ordered before the direction is applied, so they stay last even when
            // descending. Two nulls tie.
            return f1 == null ? (f2 == null ? 0 : 1) : -1;
        }
        // Only fields that are both non-null are flipped by the direction.
        return sortOrder.getDirection() * f1.compareTo(f2);
    }
}
