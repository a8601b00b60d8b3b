package com.daltatro.etnamobile.android.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * A spinner or list of items shown by their toString() in the given one-TextView row layout.
 */
public class StringAdapter<T> extends ArrayAdapter<T> {

    public StringAdapter(Context context, int rowLayout, List<T> items) {
        super(context, rowLayout, items);
        // The same one-TextView layout serves both the closed spinner and its drop-down list.
        setDropDownViewResource(rowLayout);
    }
}
