/*
 * Binds Field items to label and value rows in a RecyclerView, building on BaseViewHolderAdapter's
 * list. It also exposes the static bind that FieldAdapter reuses for its grid cells. Each holder
 * finds its two text views once. bind turns a field into label text, a formatted value and an
 * optional theme colour.
 */
package com.daltatro.etnamobile.android.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.entities.Field;
import com.daltatro.etnamobile.android.utils.FieldFormatUtil;

import java.util.List;

/**
 * Label / value rows of a details list (R.id.fieldName, R.id.fieldValue in the row layout). Numbers are
 * formatted with the field's precision, else the adapter's; colorValues paints values by their behaviour.
 */
public class FieldViewHolderAdapter extends BaseViewHolderAdapter<FieldViewHolderAdapter.FieldViewHolder, Field> {

    private final int precision;
    private final int rowLayoutId;
    private final boolean colorValues;

    public FieldViewHolderAdapter(Context context, List<Field> data, int precision, int rowLayoutId, boolean colorValues) {
        super(context, data);
        this.precision = precision;
        this.rowLayoutId = rowLayoutId;
        this.colorValues = colorValues;
    }

    @Override
    public FieldViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FieldViewHolder(LayoutInflater.from(context).inflate(rowLayoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(FieldViewHolder holder, int position) {
        bind(context, dataList.get(position), holder.name, holder.value, precision, colorValues);
    }

    static void bind(Context context, Field field, TextView name, TextView value, int precision, boolean colorValues) {
        // A label resource of 0 means no label; the view is cleared so a recycled row does not
        // keep an old label.
        name.setText(field.getNameResId() != 0 ? context.getString(field.getNameResId()) : "");
        Object v = field.getValue();
        if (v instanceof Number) {
            // The field's own precision wins over the adapter's. With 2 from the adapter and null
            // from the field, the number is formatted with 2.
            v = FieldFormatUtil.getNumberFormatted(context, (Number) v, field.getPrecision() != null ? field.getPrecision() : precision);
        }
        // Non-numeric values show their toString; null shows the app's null placeholder text.
        value.setText(v != null ? v.toString() : FieldFormatUtil.getNullPrettyValue(context));
        if (colorValues && field.getBehavior() != null) {
            TypedValue color = new TypedValue();
            // The behaviour names a theme attribute; if the theme does not resolve it, the text
            // colour is left unchanged.
            if (context.getTheme().resolveAttribute(field.getBehavior().getColorId(), color, true)) {
                value.setTextColor(color.data);
            }
        }
    }

    public static class FieldViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView value;

        public FieldViewHolder(View itemView) {
            super(itemView);
            // The views are looked up once per holder, not on every bind.
            name = itemView.findViewById(R.id.fieldName);
            value = itemView.findViewById(R.id.fieldValue);
        }
    }
}
