/*
 * Builds and shows a dialog with two wheels side by side, one over every ChartPeriod and one over
 * every ChartInterval. Each wheel is labelled from its constants' string resources and preset to
 * the current time frame. Wheel positions are enum ordinals, so on OK the two values index
 * straight back into values() to build a new ChartTimeFrameContainer for the listener. Cancel only
 * closes the dialog. The enums' declaration order therefore fixes both the order shown and the
 * mapping back.
 */
package com.daltatro.etnamobile.android.entities.picker;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;

import com.daltatro.etnamobile.android.ChartTimeFrameContainer;
import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.entities.enums.ChartInterval;
import com.daltatro.etnamobile.android.entities.enums.ChartPeriod;

/**
 * A dialog with two wheels, the candle period and the interval shown, set to the current time frame.
 * OK hands the chosen pair to the listener.
 */
public class ChartTimeFramePicker {

    public interface ChangeListener {
        void onTimeFrameChanged(ChartTimeFrameContainer container);
    }

    private final Context context;

    public ChartTimeFramePicker(Context context) {
        this.context = context;
    }

    public AlertDialog showPicker(ChartTimeFrameContainer current, final ChangeListener listener) {
        final NumberPicker periods = wheel(names(ChartPeriod.values()), current.getChartPeriod().ordinal());
        final NumberPicker intervals = wheel(names(ChartInterval.values()), current.getChartInterval().ordinal());
        LinearLayout wheels = new LinearLayout(context);
        // Width 0 with weight 1 on both wheels gives each half of the row.
        wheels.addView(periods, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        wheels.addView(intervals, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        return new AlertDialog.Builder(context)
                .setTitle(R.string.chartCustomTimeFrameMobile)
                .setView(wheels)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // getValue is the ordinal because the labels were built in values() order;
                        // with periods A, B, C, picking the third label gives 2 and so
                        // values()[2].
                        listener.onTimeFrameChanged(new ChartTimeFrameContainer(ChartPeriod.values()[periods.getValue()],
                                ChartInterval.values()[intervals.getValue()]));
                    }
                })
                .show();
    }

    private NumberPicker wheel(String[] names, int value) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(0);
        // With n labels the range is 0 to n-1, matching the ordinals; five labels give 0 to 4.
        picker.setMaxValue(names.length - 1);
        picker.setDisplayedValues(names);
        // Without wrapping, scrolling stops at the first and last entry instead of looping round.
        picker.setWrapSelectorWheel(false);
        // Set after the range and labels, so the preset ordinal already lies inside the range.
        picker.setValue(value);
        return picker;
    }

    private String[] names(Enum<?>[] values) {
        String[] names = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            // Anything that is not a ChartPeriod is cast to ChartInterval, so only these two enums
            // can be passed in.
            names[i] = context.getString(values[i] instanceof ChartPeriod ? ((ChartPeriod) values[i]).getNameResId()
                    : ((ChartInterval) values[i]).getNameResId());
        }
        return names;
    }
}
