/*
 * Renders a mixed list: Integer entries become disabled section headers, and Setting entries
 * become rows with a title, an optional value line and a check box shown only for toggles. A tap
 * on a row passes the view to Setting.onClick with a callback that redraws the list, so the
 * setting can refresh the shown values after its edit.
 */
package com.daltatro.etnamobile.android.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.entities.settings.Setting;
import com.daltatro.etnamobile.android.entities.settings.ToggleSetting;

import java.util.ArrayList;

/**
 * The settings list: an Integer entry is a section header (a string resource), any other entry a
 * Setting row that a tap edits.
 */
public class SettingsAdapter extends ArrayAdapter<Object> {

    /**
     * View type ids; ListView needs them to run from 0 to getViewTypeCount() - 1, so adding a type
     * means raising the count too.
     */
    private static final int HEADER = 0;
    private static final int ROW = 1;

    public SettingsAdapter(Activity activity, ArrayList<Object> items) {
        super(activity, 0, items);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position) instanceof Integer ? HEADER : ROW;
    }

    /**
     * Only rows react to taps; headers stay disabled, so the list shows no press state or click
     * for them.
     */
    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == ROW;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Object item = getItem(position);
        if (item instanceof Integer) {
            // The recycled view can be cast because ListView only passes back a view made for the
            // same item type.
            TextView header = (TextView) (view != null ? view
                    : LayoutInflater.from(getContext()).inflate(R.layout.settings_header, parent, false));
            header.setText((Integer) item);
            return header;
        }
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.settings_row, parent, false);
        }
        final Setting setting = (Setting) item;
        ((TextView) view.findViewById(R.id.settingTitle)).setText(setting.getTitleRes());
        String value = setting.getValue(getContext());
        TextView valueView = view.findViewById(R.id.settingValue);
        valueView.setText(value);
        valueView.setVisibility(value != null ? View.VISIBLE : View.GONE);
        CheckBox check = view.findViewById(R.id.settingCheck);
        check.setVisibility(setting instanceof ToggleSetting ? View.VISIBLE : View.GONE);
        // Cleared for non-toggle settings too, since a recycled row may still carry the check of a
        // toggle it showed before.
        check.setChecked(setting instanceof ToggleSetting && ((ToggleSetting) setting).isChecked());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setting.onClick(v, new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }
        });
        return view;
    }
}
