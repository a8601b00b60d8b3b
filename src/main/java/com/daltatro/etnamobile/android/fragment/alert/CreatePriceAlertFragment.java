/*
 * Lets the user create a new price alert for a security or edit an existing one, with the trigger
 * field, operator, price argument and expiration date chosen on one form. onActivityCreated reads
 * the security and alert from the launching intent, replaces the alert with the copy held by
 * DataManager, and works out the price precision. It then wires the listeners and fills the form.
 * Checking a field radio button copies the live Ask, Bid or Last quote into the argument.
 * sendAlert sends a create or a modify message, and onMessageOk shows a toast and closes the
 * activity once the server confirms.
 */
package com.daltatro.etnamobile.android.fragment.alert;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.activity.Base.BaseToolbarActivity;
import com.daltatro.etnamobile.android.entities.Quote;
import com.daltatro.etnamobile.android.entities.Security;
import com.daltatro.etnamobile.android.entities.alert.PriceAlert;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.operations.PriceAlertOperation;
import com.daltatro.etnamobile.android.entities.operations.TriggerOperation;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.fragment.BaseInputFragment;
import com.daltatro.etnamobile.android.managers.AccountInfoStoreManager;
import com.daltatro.etnamobile.android.managers.AlertBuilder;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.managers.SessionData;
import com.daltatro.etnamobile.android.messaging.messages.rest.CreateUserPriceAlertMessage;
import com.daltatro.etnamobile.android.messaging.messages.rest.ModifyPriceAlertMessage;
import com.daltatro.etnamobile.android.utils.DateUtil;
import com.daltatro.etnamobile.android.utils.FieldFormatUtil;
import com.daltatro.etnamobile.android.utils.Logger;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Fragment to create/modify {@link PriceAlert} object
 */
public class CreatePriceAlertFragment extends BaseInputFragment implements BaseInputFragment.DatePickerFragment.OnDateSelectedListener {

    /**
     * Created in onActivityCreated and null before it, so every method that touches views must run
     * after that point.
     */
    private ScreenViewHolder vh;

    // price data
    private Security security;
    /**
     * Null means create mode; non-null means modify mode and holds the instance returned by
     * DataManager.getPriceAlertByID rather than the deserialized extra.
     */
    private PriceAlert priceAlert;
    /**
     * Set by the date picker or seeded by setupAlert; sendAlert refuses to send while it is null.
     */
    private Date expirationDate;
    /**
     * The earliest date the picker offers: one day after the screen was created, with the time of
     * day kept.
     */
    private Date minDate;

    public CreatePriceAlertFragment() {
        // onMessageOk switches on these response types; quote updates are listed so precision can
        // follow the live quote.
        super(Arrays.asList(
                ResponseType.CREATE_PRICE_ALERT,
                ResponseType.MODIFY_PRICE_ALERT,
                ResponseType.QUOTE_UPDATE));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.create_price_alert_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        vh = new ScreenViewHolder(getView());

        // get intent parameters
        final Intent intent = getActivity().getIntent();
        if (intent.hasExtra("selectedSecurity")) {
            security = (Security) intent.getSerializableExtra("selectedSecurity");
            precision = getPrecisionFor(security);
        }

        // PriceAlertDetailsFragment writes these same extra keys when it opens this screen for
        // modification.
        if (intent.hasExtra("PRICE_ALERT_DATA")) {
            priceAlert = (PriceAlert) intent.getSerializableExtra("PRICE_ALERT_DATA");
            // Only the id of the extra is used; if the lookup returns null, priceAlert stays null
            // and the form behaves as create mode for the selected security.
            if (priceAlert != null) {
                // use the Price Alert version stored in DataManager
                priceAlert = DataManager.getInstance().getPriceAlertByID(priceAlert.getId());
            }
        }

        // Without a selected security, the alert's own security is the one edited.
        if (security == null && priceAlert != null) {
            security = priceAlert.getTrigger().getSecurity();
            precision = getPrecisionFor(security);
        }

        if ((priceAlert == null) && (security == null)) {
            getActivity().finish();
        }

        getActivity().setTitle((priceAlert == null) ? R.string.newAlertTitleMobile : R.string.modifyAlertMobile);

        // call super after setting parameters
        super.onActivityCreated(savedInstanceState);

        // set minimum date from Calendar
        final Calendar minDateCalendar = Calendar.getInstance();
        // Calendar is lenient by default, so a day past the month end rolls over: on January 31
        // the day becomes 32 and normalizes to February 1.
        minDateCalendar.set(Calendar.DAY_OF_MONTH, minDateCalendar.get(Calendar.DAY_OF_MONTH) + 1);
        minDate = minDateCalendar.getTime();

        // Listeners must be attached before setupAlert, because setupAlert checks radio buttons
        // and relies on the checked-change listener to fill the argument.
        initControls();
        setupAlert();
    }

    @Override
    protected List<EditText> initAdditionalInputs() {
        // Hands the argument field to the base input fragment; sendAlert later asks isWithError
        // about this same field.
        return Arrays.asList(vh.alertArgumentInput);
    }

    private void initControls() {
        // setup listeners
        vh.alertFieldGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Fires for user taps, for the check calls in setupAlert, and for the
                // clearCheck/check pair in onMessageOk.
                setupAlertFieldGroup(checkedId);
            }
        });

        vh.alertExpirationDatePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog(v, CreatePriceAlertFragment.this, minDate);
            }
        });

        vh.createAlertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendAlert();
            }
        });
    }

    private void setupAlert() {
        if (priceAlert == null) {
            // price: last, operator: >=, expiration: min date
            vh.alertFieldGroup.check(R.id.alertFieldLastBtn);
            vh.alertOperatorGroup.check(R.id.alertOperatorGTEQBtn);
            // Going through onDateSelected sets the expirationDate field and the button label
            // together.
            onDateSelected(minDate);
        } else {
            // Checking the stored field runs setupAlertFieldGroup, which writes the current quote
            // value into the argument; the setFieldValue two lines below then overwrites it with
            // the saved argument, so this order must stay.
            vh.alertFieldGroup.check(priceAlert.getTrigger().getField().getButtonID());
            vh.alertOperatorGroup.check(priceAlert.getTrigger().getOperator().getButtonID());
            setFieldValue(vh.alertArgumentInput, priceAlert.getTrigger().getArgument(), getPrecisionFor(security));
            onDateSelected(new Date(priceAlert.getTrigger().getExpirationDate()));

            vh.createAlertButton.setText(R.string.modifyMobile);
        }
    }

    /**
     * Copies the live Ask, Bid or Last value of the security's quote into the argument input and
     * adopts the quote's precision. For example, with Bid checked the input receives q.getBid()
     * formatted to q.getPrecision() digits. Nothing changes when no quote is cached yet or the
     * button id maps to no field type.
     */
    protected void setupAlertFieldGroup(int buttonId) {
        final Quote q = DataManager.getInstance().getQuoteFor(security);
        final PriceAlert.Trigger.FieldType field = PriceAlert.Trigger.FieldType.getByButtonId(buttonId);
        if ((q != null) && (field != null)) {
            precision = q.getPrecision();
            // Stays null for any field type outside the three cases below.
            Double val = null;
            switch (field) {
                case Ask:
                    val = q.getAsk();
                    break;
                case Bid:
                    val = q.getBid();
                    break;
                case Last:
                    val = q.getLast();
                    break;
            }

            setFieldValue(vh.alertArgumentInput, val, precision);
        }
    }

    /**
     * Sends only when the argument has no input error and an expiration is set. It reads the field
     * and operator from the checked buttons, parses the argument with the security's precision and
     * wraps a new Trigger in a create or modify operation. Returns true once the message is handed
     * to sendMessage and false on failed validation or any exception. The screen stays open until
     * the response reaches onMessageOk.
     */
    private boolean sendAlert()   {
        boolean res = false;
        hideKeyboard();

        if (!isWithError(vh.alertArgumentInput) &&
                (expirationDate != null)) {
            try {
                final String ticket = AccountInfoStoreManager.getTicket();
                final long userId = AccountInfoStoreManager.getUserId();

                final String field = PriceAlert.Trigger.FieldType.getByButtonId(vh.alertFieldGroup.getCheckedRadioButtonId()).name();
                final String operator = PriceAlert.Trigger.OperatorType.getByButtonId(vh.alertOperatorGroup.getCheckedRadioButtonId()).name();
                final Double argument = getValueFrom(vh.alertArgumentInput, getPrecisionFor(security));

                final PriceAlert.Trigger trigger = new PriceAlert.Trigger(security, field, operator, argument, expirationDate);

                if (priceAlert == null) {
                    sendMessage(new CreateUserPriceAlertMessage(new TriggerOperation(ticket, userId, trigger)), true);
                } else {
                    // In modify mode the existing alert object keeps its id and carries the new
                    // trigger into the modify operation.
                    priceAlert.setTrigger(trigger);
                    sendMessage(new ModifyPriceAlertMessage(new PriceAlertOperation(ticket, userId, priceAlert)), true);
                }

                res = true;

            } catch (SessionData.NotFoundException e) {
                DataManager.getInstance().notifySessionDataNotFound(e);
            } catch (Exception e) {
                Logger.printToLog(e);
            }
        }

        return res;
    }

    @Override
    protected void requestData() {
        // no data needed
    }

    @Override
    protected void onMessageOk(Response message) {
        switch (message.getResponseType()) {
            case QUOTE_UPDATE: {
                final Quote quote = (Quote) message.getResult();
                // Quotes for other subscribed symbols are ignored.
                if ((security != null) && security.equals(quote.getSecurity())) {
                    final int newPrecision = Quote.getPrecisionFor(DataManager.getInstance().getQuoteFor(security));
                    // update precision - if changed - update Alert Argument max digits
                    if (precision != newPrecision) {
                        precision = newPrecision;
                        // simulate click on Field button
                        final int id = vh.alertFieldGroup.getCheckedRadioButtonId();
                        vh.alertFieldGroup.clearCheck();
                        vh.alertFieldGroup.check(id);
                    }
                }
            } break;

            case CREATE_PRICE_ALERT: {
                try {
                    final TriggerOperation to = (TriggerOperation) message.getMessage().getData();
                    // A failed toast is only logged; the screen still closes below.
                    AlertBuilder.showPriceAlertToast((BaseToolbarActivity) getActivity(), R.string.priceAlertCreatedMobile, security, to.getTrigger());
                } catch (Exception e) {
                    Logger.printToLog(e);
                }

                // finish creation
                if (isAdded()) {
                    hideAlert();
                    getActivity().finish();
                }
            } break;

            case MODIFY_PRICE_ALERT: {
                try {
                    final PriceAlertOperation pao = (PriceAlertOperation) message.getMessage().getData();
                    AlertBuilder.showPriceAlertToast((BaseToolbarActivity) getActivity(), R.string.priceAlertModifiedMobile, security, pao.getPriceAlert().getTrigger());
                } catch (Exception e) {
                    Logger.printToLog(e);
                }

                // finish modification
                if (isAdded()) {
                    hideAlert();
                    getActivity().finish();
                }
            } break;
        }
    }

    @Override
    protected void subscribeToQuotes() {
        // With no security known there is nothing to subscribe to.
        if (security != null) {
            DataManager.getInstance().subscribeSymbols(Arrays.asList(security));
        }
    }

    @Override
    protected void unsubscribeFromQuotes() {
        if (security != null) {
            DataManager.getInstance().unsubscribeSymbols(Arrays.asList(security));
        }
    }

    @Override
    public void onDateSelected(Date expirationDate) {
        // Stored first because sendAlert checks it for null and reads it when building the trigger.
        CreatePriceAlertFragment.this.expirationDate = expirationDate;
        // The button doubles as the label showing the chosen expiration.
        vh.alertExpirationDatePicker.setText(FieldFormatUtil.getLabeledStringFormatted(
                getContext(),
                R.string.expirationMobile,
                DateUtil.getAlertExpirationDateFormatter().format(CreatePriceAlertFragment.this.expirationDate)
        ));
    }

    /**
     * Holds the form's views, looked up once from the inflated layout; the layout must contain
     * every id used here.
     */
    private class ScreenViewHolder {
        private RadioGroup alertFieldGroup;
        private RadioGroup alertOperatorGroup;
        private EditText alertArgumentInput;
        private Button alertExpirationDatePicker;
        private Button createAlertButton;

        public ScreenViewHolder(View v) {

            alertFieldGroup = (RadioGroup) v.findViewById(R.id.alertFieldGroup);
            alertOperatorGroup = (RadioGroup) v.findViewById(R.id.alertOperatorGroup);
            alertArgumentInput = (EditText) v.findViewById(R.id.alertArgumentInput);

            createAlertButton = (Button) v.findViewById(R.id.createAlertButton);

            alertExpirationDatePicker = (Button) v.findViewById(R.id.alertExpirationDatePicker);
        }
    }
}
