/*
 * Numeric input screens built on the data-fragment base. A subclass lists its inputs, and losing
 * focus parses each one, clamps and rounds it to `precision` decimals and writes it back
 * formatted; gaining focus strips that formatting for editing. isWithError and getValueFrom read
 * the inputs when an order is built, and placeOrder sends it behind a progress dialog that
 * onMessageOk hides on a place or replace answer. RegexFilter limits what can be typed, and
 * DatePickerFragment picks a date not before a given minimum.
 */
package com.daltatro.etnamobile.android.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.entities.Quote;
import com.daltatro.etnamobile.android.entities.Security;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.operations.TradeData;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.managers.AccountInfoStoreManager;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.messaging.messages.rest.PlaceTradeMessage;
import com.daltatro.etnamobile.android.utils.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A data screen with numeric inputs: each input is formatted with a precision, kept in its bounds when it
 * loses focus, and refused (with an error shown) when it is visible but empty or not a number.
 */
public abstract class BaseInputFragment extends BaseDataFragment {

    /**
     * Decimal places used when an input loses focus; the value is read at that moment, so a
     * subclass may change it after the listeners are set.
     */
    protected int precision = 2;
    protected ViewHolderAdditional vha;

    public BaseInputFragment(List<ResponseType> responseTypes) {
        super(responseTypes);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // vha has to exist before initCommonControls, which loops over its inputs.
        vha = new ViewHolderAdditional(initAdditionalInputs());
        initCommonControls();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void onMessageOk(Response response) {
        super.onMessageOk(response);
        // Only place and replace answers close the alert; other answers get the base handling
        // alone.
        if (response.getResponseType() == ResponseType.PLACE_TRADE || response.getResponseType() == ResponseType.REPLACE_TRADE) {
            hideAlert();
        }
    }

    /**
     * Subclasses return the inputs to be treated as numeric; by default there are none, so no
     * listener is set.
     */
    protected List<EditText> initAdditionalInputs() {
        return new ArrayList<>();
    }

    protected void initCommonControls() {
        for (EditText et : vha.inputs) {
            // No bounds here: min and max are null, so values are only rounded and reformatted.
            et.setOnFocusChangeListener(numericFieldOnFocusChangeListener(et, null, null));
        }
    }

    protected int getPrecisionFor(Security security) {
        return Quote.getPrecisionFor(DataManager.getInstance().getQuoteFor(security));
    }

    protected EditText getEdit(int id) {
        return (EditText) getView().findViewById(id);
    }

    /** Sends the verified trade: a replace of the order for MODIFY, a new order otherwise. */
    protected void placeOrder(TradeData tradeData) {
        // The dialog is opened before sending, so it is already up when the answer arrives and
        // onMessageOk calls hideAlert.
        showProgressDialog(R.string.placingOrderMobile);
        sendMessage(PlaceTradeMessage.of(tradeData));
    }

    protected boolean showAccountID() {
        return false;
    }

    protected void initAccountIdSubtitle(Toolbar toolbar) {
        // The subtitle stays off unless a subclass overrides showAccountID to return true.
        if (toolbar == null || !showAccountID()) {
            return;
        }
        try {
            toolbar.setSubtitle(getString(R.string.accountSubtitleMobile, AccountInfoStoreManager.getActiveAccount().toString()));
        } catch (Exception e) {
            Logger.printToLog(e);
        }
    }

    protected View.OnFocusChangeListener numericFieldOnFocusChangeListener(final EditText et, final Double min, final Double max) {
        return new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On losing focus the value is clamped, rounded and reformatted before the
                // subclass hook sees it; clearFormattingOnFocus does nothing in this case.
                if (!hasFocus) {
                    processBoundsGetValue(et, min, max, precision);
                    customOnFocusChangeProcessing(et);
                }
                clearFormattingOnFocus(et, hasFocus);
            }
        };
    }

    protected void customOnFocusChangeProcessing(EditText et) {
    }

    /** A visible input that is empty or not a number is an error; the error is shown on it. */
    protected boolean isWithError(EditText et) {
        // Hidden or absent inputs never block the order.
        if (et == null || !et.isShown()) {
            return false;
        }
        if (parse(et) == null) {
            et.setError(getString(R.string.invalidValueMobile));
            et.requestFocus();
            return true;
        }
        // A valid number still counts as an error while an error set elsewhere is on the input;
        // setFieldValue clears it.
        return et.getError() != null;
    }

    /** The value of the input, 0 when it is empty. */
    protected Double getFieldValue(Resources resources, EditText et) {
        // parse drops commas, so "1,250.5" reads as 1250.5; text that is not a number also gives 0
        // here.
        Double value = parse(et);
        return value != null ? value : 0d;
    }

    protected Double getValueFrom(EditText et, int precision) {
        // Example: "2.675" with precision 2 gives 2.68, since BigDecimal.valueOf works from the
        // decimal text of the double and rounds half up.
        return round(getFieldValue(getResources(), et), precision);
    }

    /** Keeps the input's value within [min, max] (either may be null) and returns it; null when empty. */
    protected Double processBoundsGetValue(EditText et, Double min, Number max, int precision) {
        Double value = parse(et);
        // Empty or unparsable text is left untouched so the user can see it.
        if (value == null) {
            return null;
        }
        if (min != null && value < min) {
            value = min;
        }
        if (max != null && value > max.doubleValue()) {
            value = max.doubleValue();
        }
        // Example: "1,234.567" with max 1000 and precision 2 is clamped to 1000.0 and written back
        // as "1000.00".
        value = round(value, precision);
        setFieldValue(et, value, precision);
        return value;
    }

    protected void setFieldValue(EditText et, Double value, int precision) {
        et.setError(null);
        // Locale.US gives a dot as decimal mark and no grouping, so parse can read the text back;
        // a negative precision counts as 0.
        et.setText(value == null ? "" : String.format(Locale.US, "%." + Math.max(precision, 0) + "f", value));
    }

    /** On focus the input shows its bare number (no trailing zeros), with the cursor at the end. */
    protected void clearFormattingOnFocus(EditText et, boolean hasFocus) {
        if (hasFocus) {
            Double value = parse(et);
            if (value != null) {
                // Example: "100.00" gives 100.0, then 1E+2 after stripping, and toPlainString
                // shows "100"; "12.50" shows "12.5".
                String text = java.math.BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
                et.setText(text);
            }
            et.setSelection(et.getText().length());
        }
    }

    protected void showDatePickerDialog(View v, DatePickerFragment.OnDateSelectedListener listener, Date minDate) {
        DatePickerFragment picker = new DatePickerFragment();
        // Both fields are set directly before show; onCreateDialog and onDateSet read them later.
        picker.listener = listener;
        picker.minDate = minDate;
        picker.show(getActivity().getSupportFragmentManager(), "datePicker");
    }

    private static Double parse(EditText et) {
        // Commas are dropped as thousands separators, and surrounding spaces are ignored.
        String text = et.getText().toString().replace(",", "").trim();
        if (text.isEmpty()) {
            return null;
        }
        try {
            return Double.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Double round(Double value, int precision) {
        return java.math.BigDecimal.valueOf(value).setScale(Math.max(precision, 0), java.math.RoundingMode.HALF_UP).doubleValue();
    }

    public class ViewHolderAdditional {
        public final List<EditText> inputs;

        ViewHolderAdditional(List<EditText> inputs) {
            this.inputs = inputs;
        }
    }

    /** Accepts an edit only when the whole resulting text matches the regex. */
    public static class RegexFilter implements InputFilter {
        private final String regex;

        public RegexFilter(String regex) {
            this.regex = regex;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Builds the text the edit would produce: the kept start of dest, the new characters,
            // then the kept end.
            String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
            // Returning null keeps the edit, and "" replaces the new characters with nothing; a
            // pure deletion has no new characters, so it always goes through. Example with the
            // regex \d*\.?\d{0,2}: typing 5 after "12.34" gives "12.345", which fails and is
            // refused.
            return regex == null || result.matches(regex) ? null : "";
        }
    }

    /** A date picker that starts at the minimum date and reports the chosen day. */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        public interface OnDateSelectedListener {
            void onDateSelected(Date date);
        }

        private OnDateSelectedListener listener;
        private Date minDate;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Calendar c = Calendar.getInstance();
            // Without a minimum the picker opens at today.
            if (minDate != null) {
                c.setTime(minDate);
            }
            DatePickerDialog dialog = new DatePickerDialog(requireContext(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            if (minDate != null) {
                dialog.getDatePicker().setMinDate(minDate.getTime());
            }
            return dialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            Calendar c = Calendar.getInstance();
            if (minDate != null) {
                // Starting from minDate keeps its time of day on the chosen date; without a
                // minimum, the current time is kept.
                c.setTime(minDate);
            }
            // DatePicker months start at 0, as Calendar's do, so they are passed on unchanged.
            c.set(year, month, dayOfMonth);
            if (listener != null) {
                listener.onDateSelected(c.getTime());
            }
        }
    }
}
