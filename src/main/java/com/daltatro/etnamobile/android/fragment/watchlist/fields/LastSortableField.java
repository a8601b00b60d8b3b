/*
 * A QuoteSortableField fixed to the LAST kind, which reads the quote's last value.
 */
package com.daltatro.etnamobile.android.fragment.watchlist.fields;

public class LastSortableField extends QuoteSortableField {
    public LastSortableField() {
        super(Kind.LAST);
    }
}
