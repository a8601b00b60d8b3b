package com.daltatro.etnamobile.android.entities.tfh;

import android.util.SparseArray;
import android.view.View;

/**
 * The views of one table cell, found once by their ids and kept on the cell view's tag.
 */
public class CellViewHolder {
    public final View itemView;
    private final SparseArray<View> views = new SparseArray<>();

    public CellViewHolder(View itemView, int[] viewIds) {
        this.itemView = itemView;
        for (int id : viewIds) {
            // A missing id is stored as null; repeated ids keep one entry.
            views.put(id, itemView.findViewById(id));
        }
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V get(int viewId) {
        // Null for an id not given or not found. The cast is unchecked, so a wrong type fails at
        // the caller.
        return (V) views.get(viewId);
    }

    boolean hasAllViews() {
        for (int i = 0; i < views.size(); i++) {
            if (views.valueAt(i) == null) {
                return false;
            }
        }
        return true;
    }
}
