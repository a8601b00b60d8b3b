/*
 * Stand-in for the showcase view of the showcase view library (com.github.amlcurran.showcaseview),
 * which the build cannot get: a plain overlay over the activity's content with a title and a text.
 * A tap hides it; hiding it calls the listener.
 */
package com.github.amlcurran.showcaseview;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.amlcurran.showcaseview.targets.ViewTarget;

public class ShowcaseView extends LinearLayout {

    private final ViewTarget target;
    private final OnShowcaseEventListener listener;
    private ViewGroup parent;

    public ShowcaseView(Activity activity, ViewTarget target, CharSequence title, CharSequence text,
                        OnShowcaseEventListener listener) {
        super(activity);
        // The target is only stored and nothing is drawn around it, unlike the library's showcase,
        // which highlights the target view.
        this.target = target;
        this.listener = listener;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.argb(200, 0, 0, 0));
        addText(activity, title, 22);
        addText(activity, text, 16);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        parent = (ViewGroup) activity.findViewById(android.R.id.content);
    }

    private void addText(Activity activity, CharSequence value, int size) {
        TextView view = new TextView(activity);
        view.setText(value);
        view.setTextColor(Color.WHITE);
        view.setTextSize(size);
        view.setGravity(Gravity.CENTER);
        view.setPadding(32, 16, 32, 16);
        addView(view);
    }

    public ViewTarget getTarget() {
        return target;
    }

    public void show() {
        if (parent != null && getParent() == null) {
            parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (listener != null) {
                listener.onShowcaseViewShow(this);
            }
        }
    }

    public boolean isShowing() {
        return getParent() != null;
    }

    public void hide() {
        if (!isShowing()) {
            return;
        }
        if (listener != null) {
            listener.onShowcaseViewHide(this);
        }
        ((ViewGroup) getParent()).removeView(this);
        if (listener != null) {
            listener.onShowcaseViewDidHide(this);
        }
    }
}
