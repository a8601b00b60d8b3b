/*
 * Shows a read-only list of a price alert's detail fields and offers toolbar actions to modify,
 * stop or start it. onActivityCreated needs both the selected security and the alert; the alert is
 * reread from DataManager, and the screen closes if either is missing. The menu depends on the
 * alert's state. Modify opens QuoteDetailsActivity with CreatePriceAlertFragment and the same
 * extras, while stop and start send a modify message carrying the new type. When
 * ALERT_DATA_UPDATED_INTERNAL arrives, the alert is looked up again, and the list and menu are
 * rebuilt, or the screen closes if the alert is gone.
 */
package com.daltatro.etnamobile.android.fragment.alert;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.activity.Base.BaseToolbarActivity;
import com.daltatro.etnamobile.android.activity.QuoteDetailsActivity;
import com.daltatro.etnamobile.android.adapters.BaseViewHolderAdapter;
import com.daltatro.etnamobile.android.adapters.FieldViewHolderAdapter;
import com.daltatro.etnamobile.android.entities.Field;
import com.daltatro.etnamobile.android.entities.Quote;
import com.daltatro.etnamobile.android.entities.Security;
import com.daltatro.etnamobile.android.entities.alert.PriceAlert;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.operations.PriceAlertOperation;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.fragment.BaseFragment;
import com.daltatro.etnamobile.android.interfaces.DataProcessor;
import com.daltatro.etnamobile.android.managers.AccountInfoStoreManager;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.managers.SessionData;
import com.daltatro.etnamobile.android.messaging.messages.rest.ModifyPriceAlertMessage;
import com.daltatro.etnamobile.android.utils.Logger;

import java.util.Arrays;

/**
 * Fragment to show {@link PriceAlert}
 */
public class PriceAlertDetailsFragment extends BaseFragment implements DataProcessor<PriceAlert> {

    // price
    private PriceAlert priceAlert;
    /**
     * Comes only from the "selectedSecurity" extra; without it this screen closes, whereas
     * CreatePriceAlertFragment can take the security from the alert.
     */
    private Security security;

    // Adapters
    private BaseViewHolderAdapter<FieldViewHolderAdapter.FieldViewHolder, Field> mDetailsAdapter;

    public PriceAlertDetailsFragment() {
        // onMessageOk handles only ALERT_DATA_UPDATED_INTERNAL; the create and modify types reach
        // the switch without a matching case.
        super(Arrays.asList(ResponseType.ALERT_DATA_UPDATED_INTERNAL, ResponseType.CREATE_PRICE_ALERT, ResponseType.MODIFY_PRICE_ALERT));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.order_position_details_layout, container, false);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getActivity().setTitle(R.string.alertMobile);

        // get intent parameters
        final Intent intent = getActivity().getIntent();
        if (intent.hasExtra("selectedSecurity")) {
            security = (Security) intent.getSerializableExtra("selectedSecurity");
        }

        if (intent.hasExtra("PRICE_ALERT_DATA")) {
            priceAlert = (PriceAlert) intent.getSerializableExtra("PRICE_ALERT_DATA");
            if (priceAlert != null) {
                // use the Price Alert version stored in DataManager
                priceAlert = DataManager.getInstance().getPriceAlertByID(priceAlert.getId());
            }
        }

        // The return stops the list and menu from being built around a missing alert or security.
        if ((priceAlert == null) || (security == null)) {
            getActivity().finish();
            return;
        }

        // The quote's precision sets how many digits the detail values show.
        final Quote quote = DataManager.getInstance().getQuoteFor(security);
        // init details list
        initRecyclerView(
                R.id.dataList,
                mDetailsAdapter = new FieldViewHolderAdapter(
                        getActivity(),
                        priceAlert.getDetailsFields(getActivity()),
                        quote.getPrecision(),
                        R.layout.order_position_detailed_field_row,
                        true
                )
        );

        // Built after priceAlert is loaded, because setupAlertMenu reads its state.
        updateMenu();
    }

    @Override
    protected void onMessageOk(Response message) {
        switch (message.getResponseType()) {
            case ALERT_DATA_UPDATED_INTERNAL: {
                Logger.printToLog("ALERT_DATA_UPDATED_INTERNAL");
                // get Alert
                if (priceAlert != null) {
                    // The alert is reread by id so the details and menu reflect the copy
                    // DataManager holds now.
                    priceAlert = DataManager.getInstance().getPriceAlertByID(priceAlert.getId());
                }

                if (priceAlert != null) {
                    updateAdapter(mDetailsAdapter, priceAlert.getDetailsFields(getContext()));
                    updateMenu();

                } else { // price alert was removed - close
                    getActivity().finish();
                }
            } break;
        }
    }

    /**
     * Hosts that are not toolbar activities get no menu.
     */
    private void updateMenu() {
        if (getActivity() instanceof BaseToolbarActivity) {
            initMenu(((BaseToolbarActivity) getActivity()).getToolbar());
        }
    }

    @Override
    public void initMenu(Toolbar toolbar) {
        setupAlertMenu(toolbar);
    }

    private void setupAlertMenu(Toolbar toolbar) {
        // Clearing first keeps repeated calls from stacking duplicate items and leaves the menu
        // empty when there is no alert.
        toolbar.getMenu().clear();
        if (priceAlert == null) {
            return;
        }

        toolbar.setOnMenuItemClickListener(new AlertsMenuClickListener());
        // Define action toolbarButtons  Menu.

        if (priceAlert.isActionAvailable()) {
            // modify button on all states if action available
            toolbar.inflateMenu(R.menu.modify_alert_menu);
            // For example, a New alert gets modify plus stop, a Stopped alert gets modify plus
            // start, and any other type gets modify only; without an available action the menu
            // stays empty.
            switch (priceAlert.getType()) {
                case New:
                    toolbar.inflateMenu(R.menu.stop_alert_menu);
                    break;

                case Stopped:
                    toolbar.inflateMenu(R.menu.start_alert_menu);
                    break;

                default:
                    // no more options
                    break;
            }
        }
    }

    private class AlertsMenuClickListener implements Toolbar.OnMenuItemClickListener {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.modifyAlertBtn: {
                    launchModifyAlertScreen();
                }
                return true;

                case R.id.startAlertBtn: {
                    // The priceAlert field is not changed here, so the details and menu change
                    // only after ALERT_DATA_UPDATED_INTERNAL rereads the alert.
                    final PriceAlert pa = new PriceAlert(priceAlert, PriceAlert.Type.New);
                    sendModifyAlert(pa);
                }
                return true;

                case R.id.stopAlertBtn: {
                    final PriceAlert pa = new PriceAlert(priceAlert, PriceAlert.Type.Stopped);
                    sendModifyAlert(pa);
                }
                return true;

            }

            return false;
        }
    }

    private void launchModifyAlertScreen() {
        // The extra keys must match the ones CreatePriceAlertFragment reads; the fragment class is
        // passed to the activity under its own key.
        final Intent i = new Intent(getActivity(), QuoteDetailsActivity.class);
        i.putExtra("selectedSecurity", security);
        i.putExtra("PRICE_ALERT_DATA", priceAlert);
        i.putExtra("fragmentClassData", CreatePriceAlertFragment.class);
        startActivity(i);
    }

    /**
     * Wraps the given alert in a PriceAlertOperation and sends it as a modify message. Returns
     * true once it is handed to sendMessage and false when session data is missing or anything
     * else throws.
     */
    private boolean sendModifyAlert(PriceAlert priceAlert) {
        boolean res = false;
        try {
            final String ticket = AccountInfoStoreManager.getTicket();
            final long userId = AccountInfoStoreManager.getUserId();

            // form message to send
            final PriceAlertOperation pao = new PriceAlertOperation(ticket, userId, priceAlert);

            // send message
            sendMessage(new ModifyPriceAlertMessage(pao));
            res = true;
        } catch (SessionData.NotFoundException e) {
            DataManager.getInstance().notifySessionDataNotFound(e);
        } catch (Exception e) {
            Logger.printToLog(e);
        }
        return res;
    }

    /**
     * Left empty; updates reach this screen through onMessageOk instead.
     */
    @Override
    public void processData(ResponseType responseType, PriceAlert data) {
    }

}
