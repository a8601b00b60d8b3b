package com.daltatro.etnamobile.android.utils;

import android.view.View;
import android.view.ViewTreeObserver;

/** Small view helpers: show, hide and collapse views, and wait for a view's first layout. */
public final class StyleUtil {

    private StyleUtil() {
    }

    public interface ViewMeasureListener {
        void onViewMeasured(View view);
    }

    /** Visible, or invisible keeping its place. */
    public static void showHideView(View view, boolean show) {
        if (view != null) {
            view.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /** Visible, or gone leaving no space. */
    public static void showCollapseView(View view, boolean show) {
        if (view != null) {
            view.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /** Expands (shows) or collapses (removes) a section. */
    public static void expandCollapseView(View view, boolean expand) {
        showCollapseView(view, expand);
    }

    /** Calls the listener once the view has a size: at once when it has one already, else after its next layout. */
    public static void waitUntilMeasured(final View view, final ViewMeasureListener listener) {
        // A zero width or height means the view has not been laid out yet, so the call waits for
        // the next global layout instead of handing over a view with no size.
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            listener.onViewMeasured(view);
            return;
        }
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed before calling back, so the listener runs once even though global layout
                // fires again on every later layout pass.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                listener.onViewMeasured(view);
            }
        });
    }
}
