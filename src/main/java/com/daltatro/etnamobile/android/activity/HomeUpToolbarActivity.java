/*
 * Adds an up arrow to the toolbar that acts exactly like the system back button, for screens
 * reached from another screen.
 */
package com.daltatro.etnamobile.android.activity;

import android.os.Bundle;
import android.view.View;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.activity.Base.BaseToolbarActivity;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;

import java.util.List;

/**
 * A screen whose toolbar has an up button that goes back.
 */
public abstract class HomeUpToolbarActivity extends BaseToolbarActivity {

    public HomeUpToolbarActivity(int layoutRes, List<ResponseType> responseTypes) {
        super(layoutRes, responseTypes);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate sets the layout and finds the toolbar, so toolbar can only be set up
        // after this call; layouts without R.id.toolbar skip the setup.
        super.onCreate(savedInstanceState);
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.action_home_up);
            toolbar.setNavigationContentDescription(R.string.backMobile);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Routing through onBackPressed keeps any subclass override, such as
                    // DetailsActivity's, on the up path too.
                    onBackPressed();
                }
            });
        }
    }
}
