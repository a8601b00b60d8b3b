/*
 * A choice row whose labels come from a string array, while the stored value is the entry of
 * VALUES at the same index.
 */
package com.daltatro.etnamobile.android.entities.settings;

import android.content.Context;

import com.daltatro.etnamobile.android.R;

import java.util.Arrays;
import java.util.List;

/** How a quote change flashes; labels in R.array.quoteFlashLabels. */
public class QuoteFlashSetting extends ChoiceSetting {

    /**
     * Stored mode codes in the order of R.array.quoteFlashLabels; the two must stay aligned, or a
     * label would store another mode.
     */
    private static final List<String> VALUES = Arrays.asList("Cell", "Text", "None");

    public QuoteFlashSetting(ExtendedUserSettings settings, int titleRes, int promptRes) {
        super(settings, titleRes, promptRes);
    }

    @Override
    protected List<String> getLabels(Context context) {
        return Arrays.asList(context.getResources().getStringArray(R.array.quoteFlashLabels));
    }

    @Override
    protected int getSelected() {
        // An unknown or null mode gives -1, so no label is shown.
        return VALUES.indexOf(settings.getQuoteFlashMode());
    }

    @Override
    protected void select(int index) {
        settings.setQuoteFlashMode(VALUES.get(index));
    }
}
