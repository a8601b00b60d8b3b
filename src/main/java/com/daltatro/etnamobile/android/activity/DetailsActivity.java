package com.daltatro.etnamobile.android.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.fragment.BaseFragment;

import java.util.Collections;

/**
 * Hosts the fragment whose class the extra "fragmentClassData" names, with the intent's extras as
 * its arguments. Back goes to the fragment first, so the result it sets reaches the caller.
 */
public class DetailsActivity extends HomeUpToolbarActivity {

    private Fragment fragment;

    public DetailsActivity() {
        super(R.layout.details_layout, Collections.emptyList());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragment = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        // After a recreation the FragmentManager has already restored the fragment, so a new one
        // is made only on the first create. All the extras, the class too, become its arguments.
        if (fragment == null) {
            Class<?> fragmentClass = (Class<?>) getIntent().getSerializableExtra("fragmentClassData");
            fragment = Fragment.instantiate(this, fragmentClass.getName(), getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment runs before super finishes the activity, so the result it sets is in place
        // when the caller gets it.
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).onBackPressed();
        }
        super.onBackPressed();
    }
}
