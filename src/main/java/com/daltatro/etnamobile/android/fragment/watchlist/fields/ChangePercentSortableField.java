/*
 * A QuoteSortableField fixed to the CHANGE_PC kind; the mini chart column sorts by it.
 */
package com.daltatro.etnamobile.android.fragment.watchlist.fields;

public class ChangePercentSortableField extends QuoteSortableField {
    public ChangePercentSortableField() {
        super(Kind.CHANGE_PC);
    }
}
