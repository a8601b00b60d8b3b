/*
 * Adapts a list of Field objects to a grid, reusing recycled cells and filling each through
 * FieldViewHolderAdapter.bind, the same binding the RecyclerView details lists use.
 */
package com.daltatro.etnamobile.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.entities.Field;

import java.util.ArrayList;
import java.util.List;

/**
 * Label / value cells of a grid (R.id.fieldName, R.id.fieldValue in the row layout), values coloured by
 * their behaviour.
 */
public class FieldAdapter extends ArrayAdapter<Field> {

    private final int rowLayoutId;

    public FieldAdapter(Context context, int rowLayoutId, List<Field> fields) {
        // The fields are copied, so the caller's list can change without affecting this adapter.
        super(context, rowLayoutId, new ArrayList<>(fields));
        this.rowLayoutId = rowLayoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(rowLayoutId, parent, false);
        // Precision 2 is the fallback for numbers whose field sets none, and value colouring is
        // always on here.
        FieldViewHolderAdapter.bind(getContext(), getItem(position), (TextView) view.findViewById(R.id.fieldName),
                (TextView) view.findViewById(R.id.fieldValue), 2, true);
        return view;
    }
}
