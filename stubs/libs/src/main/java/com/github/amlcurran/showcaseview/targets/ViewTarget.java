/*
 * Stand-in for the view target of the showcase view library (com.github.amlcurran.showcaseview), in
 * the fork whose targets take a ShowcaseViewType. It only keeps the view it points at.
 */
package com.github.amlcurran.showcaseview.targets;

import android.app.Activity;
import android.view.View;

import com.github.amlcurran.showcaseview.ShowcaseViewType;

public class ViewTarget {

    private final View view;
    private final ShowcaseViewType type;

    public ViewTarget(View view, ShowcaseViewType type) {
        this.view = view;
        this.type = type;
    }

    public ViewTarget(int viewId, Activity activity) {
        this(activity.findViewById(viewId), null);
    }

    public ViewTarget(int viewId, Activity activity, ShowcaseViewType type) {
        this(activity.findViewById(viewId), type);
    }

    public View getView() {
        return view;
    }

    public ShowcaseViewType getType() {
        return type;
    }
}
