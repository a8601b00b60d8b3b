/*
 * Lets the user show, hide and reorder the table's scrolling columns by editing the model that
 * came in the activity's intent. The column list is changed in place by checkbox and up-button
 * listeners. On back, the settings are saved and handBack merges this tab's model with the other
 * tab's watch list into the activity result.
 */
package com.daltatro.etnamobile.android.fragment.watchlist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.entities.WatchListSecurity;
import com.daltatro.etnamobile.android.entities.tfh.BaseTFHColumn;
import com.daltatro.etnamobile.android.fragment.BaseFragment;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * The columns tab of the quote screen editor: each scrolling column of the table shown or hidden and
 * moved up. The changed model is kept as the column settings and goes back to the quote screen as
 * "TFH_MODEL_DATA_UPDATED".
 */
public class QuoteColumnEditorFragment extends BaseFragment {

    /**
     * Taken from the intent, or built fresh from the stored settings when the intent has none.
     */
    private QuoteTableModel model;
    private ArrayAdapter<BaseTFHColumn<WatchListSecurity>> adapter;

    public QuoteColumnEditorFragment() {
        // No response types are listed, because this tab sends no requests.
        super(Collections.emptyList());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.column_editor, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        model = (QuoteTableModel) getActivity().getIntent().getSerializableExtra("TFH_MODEL_DATA");
        if (model == null) {
            model = new QuoteTableModel(getContext());
        }
        // The checkboxes and swaps below change this list, which the model returned, in place.
        final List<BaseTFHColumn<WatchListSecurity>> columns = model.getAllScrollingColumns();
        adapter = new ArrayAdapter<BaseTFHColumn<WatchListSecurity>>(getContext(), R.layout.column_editor_row, columns) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.column_editor_row, parent, false);
                final BaseTFHColumn<WatchListSecurity> column = getItem(position);
                CheckBox check = row.findViewById(R.id.columnVisibleCheck);
                // The old listener is removed first so that setChecked on a recycled row does not
                // change the column the row showed before.
                check.setOnCheckedChangeListener(null);
                check.setText(column.getTitle(getContext()));
                check.setChecked(column.isVisible());
                check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        column.setVisible(isChecked);
                    }
                });
                View up = row.findViewById(R.id.moveColumnUpButton);
                // The first row cannot move up, since position - 1 would be -1.
                up.setEnabled(position > 0);
                up.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // For example, pressing up on position 3 swaps it with position 2 and
                        // redraws the rows.
                        Collections.swap(columns, position, position - 1);
                        notifyDataSetChanged();
                    }
                });
                return row;
            }
        };
        ((ListView) getView().findViewById(R.id.dataList)).setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        if (model != null && getActivity() != null) {
            // The settings are saved before handing back, so the quote screen and the next editor
            // open see the same order.
            model.saveColumnSettings(getContext());
            handBack(getActivity(), "TFH_MODEL_DATA", model);
        }
    }

    /**
     * Each editor tab keeps its part in the editor's intent; the result carries both: the model as
     * "TFH_MODEL_DATA_UPDATED" and the watch list as "selectedWatchlist".
     */
    static void handBack(Activity activity, String key, Serializable value) {
        // Writing into the activity's own intent keeps this tab's part, so the other tab's value
        // is still there when the result is built from both keys.
        Intent intent = activity.getIntent().putExtra(key, value);
        activity.setResult(Activity.RESULT_OK, new Intent()
                .putExtra("TFH_MODEL_DATA_UPDATED", intent.getSerializableExtra("TFH_MODEL_DATA"))
                .putExtra("selectedWatchlist", intent.getSerializableExtra("selectedWatchlist")));
    }
}
