/*
 * A choice row for the colour theme: it converts between the theme string stored in the settings
 * and a list index.
 */
package com.daltatro.etnamobile.android.entities.settings;

import android.content.Context;

import com.daltatro.etnamobile.android.R;

import java.util.Arrays;
import java.util.List;

/** The colour theme; labels in R.array.themeLabels. */
public class ThemeSetting extends ChoiceSetting {

    /**
     * Stored theme names, indexed like R.array.themeLabels, since getSelected and select convert
     * by position; a stored theme missing from this list gives -1 from indexOf.
     */
    private static final List<String> VALUES = Arrays.asList("Dark", "Light");

    public ThemeSetting(ExtendedUserSettings settings, int titleRes, int promptRes) {
        super(settings, titleRes, promptRes);
    }

    @Override
    protected List<String> getLabels(Context context) {
        return Arrays.asList(context.getResources().getStringArray(R.array.themeLabels));
    }

    @Override
    protected int getSelected() {
        return VALUES.indexOf(settings.getTheme());
    }

    @Override
    protected void select(int index) {
        settings.setTheme(VALUES.get(index));
    }
}
