package com.daltatro.etnamobile.android.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The exchange picker's entries (order routing); the row layout serves the picker and its drop-down.
 * It keeps its own copy of the names, so clearing it leaves the shared exchange list alone.
 */
public class ExchangeAdapter extends ArrayAdapter<String> {

    public ExchangeAdapter(Context context, int layoutRes, List<String> exchanges) {
        // ArrayAdapter's add and remove fail on a fixed-size list such as Arrays.asList. On this
        // copy they work.
        super(context, layoutRes, new ArrayList<>(exchanges));
        setDropDownViewResource(layoutRes);
    }
}
