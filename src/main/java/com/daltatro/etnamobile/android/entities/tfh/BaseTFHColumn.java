package com.daltatro.etnamobile.android.entities.tfh;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.daltatro.etnamobile.android.entities.enums.ResponseType;

import java.io.Serializable;
import java.util.Comparator;

/**
 * A column of a fixed-header table: its header view, its cell views, its size, and whether it shows.
 */
public abstract class BaseTFHColumn<T> implements Serializable {
    /**
     * Hidden columns stay in the model's list; getScrollingColumns leaves them out.
     */
    private boolean visible = true;
    /**
     * Set by BaseTFHModel's constructor and null until then; the header tap checks for that.
     */
    BaseTFHModel<T> model;

    public abstract int getId();

    public abstract String getTitle(Context context);

    public abstract int getWidthResId();

    public abstract int getCellHeightResId();

    public abstract View getHeaderView(View convertView, ViewGroup parent);

    public abstract View getCellView(View convertView, ViewGroup parent, T row);

    /** True when a response of this type changes what the cell shows. */
    public abstract boolean isUpdatedBy(ResponseType responseType);

    /** The next sort this column gives when its header is tapped (null: it does not sort). */
    abstract Comparator<T> nextSort();

    /** The sort this column gives now (null: the rows are not sorted by it). */
    abstract Comparator<T> currentSort();

    /**
     * Called by the model when another column is sorted, before that column's nextSort.
     */
    abstract void clearSort();

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
