package com.daltatro.etnamobile.android.entities.tfh;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.daltatro.etnamobile.android.adapters.BaseTFHAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The columns of a fixed-header table (a fixed one and the scrolling ones, in their order, each shown or
 * hidden) and the sort they give. Column settings are kept as column ids in order, a hidden one negative
 * ("2,3,-4"), under getColumnSettingsKey() in the preferences.
 */
public abstract class BaseTFHModel<T> implements Serializable {
    private final BaseTFHColumn<T> fixedColumn;
    private final List<BaseTFHColumn<T>> columns;
    private BaseTFHColumn<T> sortedColumn;
    /**
     * Transient, so null after deserialization; every use checks for null, and adding recreates
     * the list.
     */
    private transient List<BaseTFHAdapter.TableSortListener<T>> sortListeners = new ArrayList<>();
    /** Set while the columns are defined and their settings applied. */
    protected transient Context context;

    public BaseTFHModel(Context context) {
        // The context must be set before the define and apply calls, because loadColumnSettings
        // reads the preferences through it.
        this.context = context;
        fixedColumn = defineFixedColumn();
        columns = new ArrayList<>(applySavedColumnSettings(defineScrollingColumns()));
        fixedColumn.model = this;
        for (BaseTFHColumn<T> column : columns) {
            column.model = this;
        }
        // Cleared so the serializable model holds no context afterwards; loadColumnSettings needs
        // it, so it belongs in the apply step.
        this.context = null;
    }

    protected abstract BaseTFHColumn<T> defineFixedColumn();

    protected abstract List<BaseTFHColumn<T>> defineScrollingColumns();

    protected abstract String getColumnSettingsKey();

    protected abstract List<BaseTFHColumn<T>> applySavedColumnSettings(List<BaseTFHColumn<T>> columnList);

    public abstract int getInitialSettingsStringRes();

    public BaseTFHColumn<T> getFixedColumn() {
        return fixedColumn;
    }

    /** The scrolling columns that show, in their order. */
    public List<BaseTFHColumn<T>> getScrollingColumns() {
        List<BaseTFHColumn<T>> shown = new ArrayList<>();
        for (BaseTFHColumn<T> column : columns) {
            if (column.isVisible()) {
                shown.add(column);
            }
        }
        return shown;
    }

    /** Every scrolling column, shown or hidden, in its order (the column editor changes this list). */
    public List<BaseTFHColumn<T>> getAllScrollingColumns() {
        return columns;
    }

    public void setUpModelSorting(BaseTFHAdapter.TableSortListener<T> listener) {
        if (sortListeners == null) {
            sortListeners = new ArrayList<>();
        }
        sortListeners.add(listener);
    }

    public void removeModelSortListeners() {
        if (sortListeners != null) {
            sortListeners.clear();
        }
    }

    /** The sort in force (null when none). */
    public Comparator<T> getSort() {
        return sortedColumn != null ? sortedColumn.currentSort() : null;
    }

    public void performSortFirstAvailableColumn() {
        sortBy(fixedColumn);
    }

    void sortBy(BaseTFHColumn<T> column) {
        // The old column forgets its sort, so a later tap on it starts over; tapping the same
        // column advances its own cycle.
        if (sortedColumn != null && sortedColumn != column) {
            sortedColumn.clearSort();
        }
        sortedColumn = column;
        Comparator<T> comparator = column.nextSort();
        // A column that gives no comparator still becomes sortedColumn but notifies no one.
        if (sortListeners != null && comparator != null) {
            // A copy is walked so that a listener may add or remove listeners from its callback.
            for (BaseTFHAdapter.TableSortListener<T> listener : new ArrayList<>(sortListeners)) {
                listener.onPerformTableSort(comparator);
            }
        }
    }

    /** Orders and shows the columns as the settings say; columns the settings do not name follow, shown. */
    protected List<BaseTFHColumn<T>> applyColumnSettings(List<BaseTFHColumn<T>> columnList, String settings) {
        List<BaseTFHColumn<T>> rest = new ArrayList<>(columnList), result = new ArrayList<>();
        // Example: settings "3,-2" over columns 2, 3, 4 give 3 shown, then 2 hidden, then 4 with
        // its own flag.
        for (String item : TextUtils.isEmpty(settings) ? new String[0] : settings.split(",")) {
            // An item that is not an integer throws NumberFormatException. Ids must be above zero:
            // 0 has no negative form and reads back hidden.
            int id = Integer.parseInt(item.trim());
            for (BaseTFHColumn<T> column : rest) {
                if (column.getId() == Math.abs(id)) {
                    column.setVisible(id > 0);
                    result.add(column);
                    rest.remove(column);
                    // break right after remove, since going on with the loop over rest would throw
                    // ConcurrentModificationException. A repeated or unknown id finds nothing and
                    // is skipped.
                    break;
                }
            }
        }
        result.addAll(rest);
        return result;
    }

    protected String loadColumnSettings(String fallback) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(getColumnSettingsKey(), fallback);
    }

    public void saveColumnSettings(Context context) {
        List<String> ids = new ArrayList<>();
        for (BaseTFHColumn<T> column : columns) {
            // Written in list order, so an order set in the column editor is kept; e.g. "2,3,-4".
            ids.add(String.valueOf(column.isVisible() ? column.getId() : -column.getId()));
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(getColumnSettingsKey(), TextUtils.join(",", ids)).apply();
    }
}
