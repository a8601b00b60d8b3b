package com.daltatro.etnamobile.android.managers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

/**
 * Shows each tutorial hint (a showcase over a view) once: a shown key is remembered in the app's
 * preferences. One showcase is shown at a time.
 */
public class TutorialManager {

    /**
     * Constant names are stored as preference keys, so renaming a constant makes its hint show
     * again.
     */
    public enum TutorialKey {
        SHOW_SETTINGS, SHOW_ACCOUNTS, ADD_SYMBOL_TO_WL, SHOW_CHART,
        SHOW_ORDER_SIDE, SHOW_QUANTITY, SHOW_ORDER_TYPE, SHOW_DURATION, SHOW_EXCHANGE,
        ADD_LEG, EDIT_LEG, SHOW_OT_ORDER_TYPE, SHOW_OT_DURATION, SHOW_OT_EXCHANGE,
        MODIFY_POSITION, REPLACE_ORDER, CANCEL_ORDER
    }

    /** A listener whose callbacks do nothing; override the ones needed. */
    public static class ShowcaseListenerAdapter implements OnShowcaseEventListener {
        @Override
        public void onShowcaseViewHide(ShowcaseView showcaseView) {
        }

        @Override
        public void onShowcaseViewDidHide(ShowcaseView showcaseView) {
        }

        @Override
        public void onShowcaseViewShow(ShowcaseView showcaseView) {
        }
    }

    /**
     * Name of the SharedPreferences file that holds one boolean per key.
     */
    private static final String PREFERENCES = "tutorial";
    private static final TutorialManager INSTANCE = new TutorialManager();

    /**
     * The one showcase on screen; isShowing and hideShowCase reach it through this field.
     */
    private ShowcaseView current;

    public static TutorialManager getInstance() {
        return INSTANCE;
    }

    public void showShowcase(Activity activity, TutorialKey key, ViewTarget target, int titleRes, int messageRes) {
        showShowcase(activity, key, target, titleRes, messageRes, null);
    }

    public void showShowcase(Activity activity, TutorialKey key, ViewTarget target, int titleRes, int messageRes,
                             ShowcaseListenerAdapter listener) {
        SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // A hint blocked by another showcase is not marked, so it can still show later.
        if (preferences.getBoolean(key.name(), false) || isShowing()) {
            return;
        }
        // The key is marked before the showcase is built. apply updates the in-memory value at
        // once, so a repeat call already sees the key as shown.
        preferences.edit().putBoolean(key.name(), true).apply();
        // listener may be null; the shorter overload passes null.
        current = new ShowcaseView(activity, target, activity.getString(titleRes), activity.getString(messageRes), listener);
        current.show();
    }

    /** A showcase left on a screen that has ended is not hidden: its listener would call into that screen. */
    public void hideShowCase() {
        if (isShowing()) {
            current.hide();
        }
        // Cleared even when not hidden, so a showcase from an ended screen is dropped.
        current = null;
    }

    /** True while the current showcase stands on a screen that has not ended. */
    private boolean isShowing() {
        if (current == null) {
            return false;
        }
        // The cast holds because showShowcase builds every showcase with an Activity.
        Activity activity = (Activity) current.getContext();
        return current.isShowing() && !activity.isFinishing() && !activity.isDestroyed();
    }
}
