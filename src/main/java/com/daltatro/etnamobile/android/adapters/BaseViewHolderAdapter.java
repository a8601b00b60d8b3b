package com.daltatro.etnamobile.android.adapters;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A RecyclerView adapter over a list of items, which update(...) replaces as a whole.
 */
public abstract class BaseViewHolderAdapter<VH extends RecyclerView.ViewHolder, T> extends RecyclerView.Adapter<VH> {

    protected final Context context;
    protected final List<T> dataList = new ArrayList<>();
    private Comparator<? super T> order;
    private int maxSize;
    private boolean loading;

    public BaseViewHolderAdapter(Context context, List<T> data) {
        this.context = context;
        // A null list starts the adapter empty.
        if (data != null) {
            dataList.addAll(data);
        }
    }

    public void update(List<T> data) {
        dataList.clear();
        if (data != null) {
            dataList.addAll(data);
        }
        // Sorting happens before trimming, so the items kept are the first in order.
        if (order != null) {
            Collections.sort(dataList, order);
        }
        // A limit of 0 or less keeps everything. With a limit of 3 and 5 items, the last 2 after
        // sorting are dropped.
        while (maxSize > 0 && dataList.size() > maxSize) {
            dataList.remove(dataList.size() - 1);
        }
        notifyDataSetChanged();
    }

    /** Every later update keeps the list in this order (equal items side by side). */
    public void sortAndGroupWith(Comparator<? super T> comparator) {
        order = comparator;
    }

    /** Every later update keeps at most this many items, the first ones (0: all). */
    public void setDataListMaxSize(int size) {
        maxSize = size;
    }

    /** Sorts the list now, and every later update keeps this order. */
    public void sort(Comparator<? super T> comparator) {
        order = comparator;
        Collections.sort(dataList, comparator);
        notifyDataSetChanged();
    }

    public List<T> getDataList() {
        return dataList;
    }

    public boolean isEmpty() {
        return dataList.isEmpty();
    }

    /** While loading, a progress row follows the items (position dataList.size()). */
    public void setLoading(boolean loading) {
        // The list is rebound only when the state actually changes.
        if (this.loading != loading) {
            this.loading = loading;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // While loading, one progress row follows the items.
        return dataList.size() + (loading ? 1 : 0);
    }
}
