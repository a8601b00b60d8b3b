package com.daltatro.etnamobile.android.entities.tfh;

import com.daltatro.etnamobile.android.comparators.SortOrderComparator;

import java.io.Serializable;

/**
 * A value of a row a column sorts by, with its title (shown in the column's header).
 */
public abstract class SortableField<T, F extends Comparable<? super F>> extends SortOrderComparator<T, F> implements Serializable {

    /**
     * Header title while this field sorts; the first field's title also shows when the column is
     * unsorted.
     */
    public abstract int getTitleResId();
}
