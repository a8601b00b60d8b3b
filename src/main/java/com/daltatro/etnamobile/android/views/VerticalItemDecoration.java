/*
 * Puts a fixed-height divider under each row of a list. getItemOffsets reserves that many pixels
 * below every item, and onDraw paints the reserved strip of each attached child in the divider
 * colour, inset by the list's left and right padding.
 */
package com.daltatro.etnamobile.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.daltatro.etnamobile.android.R;

/**
 * A thin divider (listDividerHeight) under every row of a vertical list.
 */
public class VerticalItemDecoration extends RecyclerView.ItemDecoration {

    private final int height;
    private final Paint paint = new Paint();

    public VerticalItemDecoration(Context context) {
        height = context.getResources().getDimensionPixelSize(R.dimen.listDividerHeight);
        paint.setColor(context.getResources().getColor(R.color.listDividerColor));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, height);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The strip runs from the child's bottom edge down through the gap reserved in
            // getItemOffsets, so the painted divider and the empty space always have the same
            // height.
            canvas.drawRect(parent.getPaddingLeft(), child.getBottom(), parent.getWidth() - parent.getPaddingRight(), child.getBottom() + height, paint);
        }
    }
}
