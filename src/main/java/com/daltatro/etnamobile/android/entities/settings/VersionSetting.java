/*
 * A row that shows the version string given at construction as its value; tapping it starts
 * WebInfoActivity with that string under the VERSION extra.
 */
package com.daltatro.etnamobile.android.entities.settings;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.daltatro.etnamobile.android.activity.WebInfoActivity;

/** The app version, shown in the row; a tap opens the version page. */
public class VersionSetting extends Setting {

    private final String version;

    public VersionSetting(int titleRes, String version) {
        super(titleRes);
        this.version = version;
    }

    @Override
    public String getValue(Context context) {
        return version;
    }

    @Override
    public void onClick(View row, Runnable changed) {
        // Starts the activity from the row's own context; changed is not run, since nothing is
        // edited.
        row.getContext().startActivity(new Intent(row.getContext(), WebInfoActivity.class)
                .putExtra(WebInfoActivity.VERSION, version));
    }
}
