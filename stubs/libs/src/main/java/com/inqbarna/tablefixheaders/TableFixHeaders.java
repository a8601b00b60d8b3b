/*
 * Stand-in for the fixed-header table view of com.inqbarna.tablefixheaders (in the fork with a row click
 * listener): a header row and a fixed first column that stay put while the cells scroll, filled from its
 * adapter. On a data change the cells are bound again in place (each cell's view is handed back to the
 * adapter as convertView); a change of the row or column count builds the table anew.
 */
package com.inqbarna.tablefixheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.inqbarna.tablefixheaders.adapters.TableAdapter;

/**
 * Lays out the table with nested LinearLayouts inside scroll views, asking the adapter for a view
 * of every cell up front, unlike the library's table, which creates only the visible cells and
 * recycles them while scrolling. Horizontal scrolling of the body drags the header row along, and
 * a tap on either half of a body row reports its row index. setAdapter resets rows to -1, so the
 * next fill always rebuilds.
 */
public class TableFixHeaders extends LinearLayout {

    public interface RowClickListener {
        void onRowClick(int position);
    }

    private TableAdapter adapter;
    private RowClickListener rowClickListener;
    private LinearLayout top, header, fixedColumn, body;
    private int rows = -1, columns = -1;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }
    };

    public TableFixHeaders(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdapter(TableAdapter tableAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = tableAdapter;
        adapter.registerDataSetObserver(observer);
        rows = -1;
        fill();
    }

    public void setRowClickListener(RowClickListener listener) {
        rowClickListener = listener;
    }

    private void fill() {
        if (adapter.getRowCount() != rows || adapter.getColumnCount() != columns) {
            build();
            return;
        }
        rebind(top, -1, -1, 0);
        rebind(header, -1, 0, columns);
        for (int r = 0; r < rows; r++) {
            rebind((ViewGroup) fixedColumn.getChildAt(r), r, -1, 0);
            rebind((ViewGroup) body.getChildAt(r), r, 0, columns);
        }
    }

    /** Binds the cells of columns from..to-1 of a row again. */
    private void rebind(ViewGroup row, int r, int from, int to) {
        for (int c = from; c < to; c++) {
            View old = row.getChildAt(c - from);
            View cell = adapter.getView(r, c, old, row);
            if (cell != old) {
                row.removeView(old);
                row.addView(cell, c - from, new LayoutParams(adapter.getWidth(c), adapter.getHeight(r)));
            }
        }
    }

    private void build() {
        removeAllViews();
        rows = adapter.getRowCount();
        columns = adapter.getColumnCount();
        final HorizontalScrollView headerScroll = new HorizontalScrollView(getContext());
        HorizontalScrollView bodyScroll = new HorizontalScrollView(getContext());
        headerScroll.setHorizontalScrollBarEnabled(false);
        bodyScroll.setOnScrollChangeListener((v, x, y, oldX, oldY) -> headerScroll.scrollTo(x, 0));
        header = row();
        for (int c = 0; c < columns; c++) {
            header.addView(cell(-1, c, header));
        }
        headerScroll.addView(header);
        top = row();
        top.addView(cell(-1, -1, top));
        top.addView(headerScroll);
        addView(top);
        fixedColumn = new LinearLayout(getContext());
        fixedColumn.setOrientation(VERTICAL);
        body = new LinearLayout(getContext());
        body.setOrientation(VERTICAL);
        for (int r = 0; r < rows; r++) {
            LinearLayout fixed = row(), cells = row();
            fixed.addView(cell(r, -1, fixed));
            for (int c = 0; c < columns; c++) {
                cells.addView(cell(r, c, cells));
            }
            final int position = r;
            OnClickListener click = v -> {
                if (rowClickListener != null) {
                    rowClickListener.onRowClick(position);
                }
            };
            fixed.setOnClickListener(click);
            cells.setOnClickListener(click);
            fixedColumn.addView(fixed);
            body.addView(cells);
        }
        bodyScroll.addView(body);
        LinearLayout under = row();
        under.addView(fixedColumn);
        under.addView(bodyScroll);
        ScrollView scroll = new ScrollView(getContext());
        scroll.addView(under);
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    private LinearLayout row() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        return row;
    }

    private View cell(int r, int c, ViewGroup parent) {
        View v = adapter.getView(r, c, null, parent);
        v.setLayoutParams(new LayoutParams(adapter.getWidth(c), adapter.getHeight(r)));
        return v;
    }
}
