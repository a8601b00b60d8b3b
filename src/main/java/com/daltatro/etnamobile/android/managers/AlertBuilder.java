/*
 * Builds the app's AlertDialogs and shows short toasts: plain notices, yes/no questions, a
 * progress dialog that cannot be cancelled, and order verification and cancellation popups. The
 * two order popups build their text in a StringBuilder from order fields and formatting helpers.
 * They declare SessionData.NotFoundException and pass it up without handling it. Each dialog
 * builder returns its dialog without calling show, so the caller can add buttons or listeners
 * first. The two toast methods show their toast at once.
 */
package com.daltatro.etnamobile.android.managers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.entities.AdvancedTrade;
import com.daltatro.etnamobile.android.entities.Order;
import com.daltatro.etnamobile.android.entities.Security;
import com.daltatro.etnamobile.android.entities.VerifyOrderInfo;
import com.daltatro.etnamobile.android.entities.WatchList;
import com.daltatro.etnamobile.android.entities.alert.PriceAlert;
import com.daltatro.etnamobile.android.entities.enums.EtnaSecurityType;
import com.daltatro.etnamobile.android.entities.operations.TradeData;
import com.daltatro.etnamobile.android.utils.FieldFormatUtil;
import com.daltatro.etnamobile.android.utils.NumberFormatter;

import java.util.List;

/**
 * Builds the app's dialogs. The dialogs are returned unshown.
 */
public class AlertBuilder {

    /**
     * Resolves both resources to strings and delegates to the String overload, which builds the
     * dialog.
     */
    public static AlertDialog createSimpleAlert(Context context, int titleRes, int messageRes) {
        return createSimpleAlert(context, context.getString(titleRes), context.getString(messageRes));
    }

    public static AlertDialog createSimpleAlert(Context context, int titleRes, String message) {
        return createSimpleAlert(context, context.getString(titleRes), message);
    }

    public static AlertDialog createSimpleAlert(Context context, String title, String message) {
        // The OK button has a null listener, so pressing it only closes the dialog.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    /** A question: the positive button runs the listener, the negative one only closes it. */
    public static AlertDialog createAlertWithButtons(Context context, int titleRes, int messageRes, int positiveRes,
                                                     int negativeRes, DialogInterface.OnClickListener positiveListener) {
        return new AlertDialog.Builder(context)
                .setTitle(titleRes)
                .setMessage(messageRes)
                .setPositiveButton(positiveRes, positiveListener)
                .setNegativeButton(negativeRes, null)
                .create();
    }

    public static AlertDialog createProgressDialog(Context context, String message) {
        // The ProgressBar is the whole content view, placed below the message.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setView(new ProgressBar(context))
                .create();
        // With cancelable off, the back button and taps outside do not close the dialog, so the
        // caller has to dismiss it.
        dialog.setCancelable(false);
        return dialog;
    }

    public static AlertDialog createAlertWithoutMessage(Activity activity, int titleRes) {
        return new AlertDialog.Builder(activity).setTitle(titleRes).create();
    }

    public static AlertDialog createAlertFromViewWithoutButtons(Activity activity, String title, View content) {
        return new AlertDialog.Builder(activity).setTitle(title).setView(content).create();
    }

    /**
     * The order summary and the server's verification: one line per leg ("Buy 100 ACME"), the type and price, the
     * duration, then the estimated cost and commission, or why the order was refused. The caller adds the place
     * button; Cancel closes it.
     */
    public static AlertDialog createVerifyOrderPopup(Activity activity, TradeData tradeData, VerifyOrderInfo info,
                                                     boolean isDebitCreditShown, int precision, EtnaSecurityType securityType) throws SessionData.NotFoundException {
        StringBuilder text = new StringBuilder();
        AdvancedTrade order = tradeData.getOrder();
        for (AdvancedTrade.TradeLeg leg : order.getLegs()) {
            // Each leg line shows the leg's quantity multiplied by the spread count: 100 with 2
            // spreads reads as 200. A null quantity passes null to the formatter.
            text.append(FieldFormatUtil.getSideFormatted(activity, leg.getSide(), true)).append(' ')
                    .append(NumberFormatter.format(leg.getQuantity() != null ? leg.getQuantity() * tradeData.getSpreads() : null, 0))
                    .append(' ').append(leg.getSymbol()).append('\n');
        }
        text.append(FieldFormatUtil.getOrderTypeFormatted(activity, order.getType()));
        if (order.getPrice() != null) {
            // With debit/credit shown, the sign becomes a word: a price of -1.5 prints its
            // absolute value followed by the credit label, and 1.5 prints with the debit label.
            double price = isDebitCreditShown ? Math.abs(order.getPrice()) : order.getPrice();
            text.append(' ').append(NumberFormatter.format(price, precision));
            if (isDebitCreditShown) {
                text.append(' ').append(activity.getString(order.getPrice() < 0 ? R.string.creditMobile : R.string.debitMobile));
            }
        }
        // The stop price uses the same precision, with no sign handling.
        if (order.getStopPrice() != null) {
            text.append(' ').append(NumberFormatter.format(order.getStopPrice(), precision));
        }
        if (order.getTimeInForce() != null) {
            text.append(", ").append(activity.getString(order.getTimeInForce().getStringResourceId()));
        }
        // Estimated cost and commission are added only when verification succeeded, always with
        // two decimals.
        if (info.isResult()) {
            text.append("\n\n").append(activity.getString(R.string.estimatedCostMobile, NumberFormatter.format(info.getEstimatedCost(), 2)));
            text.append('\n').append(activity.getString(R.string.commissionMobile, NumberFormatter.format(info.getCommission(), 2)));
        }
        // The server's message is appended whenever it is non-empty, both on success and on
        // refusal.
        if (info.getMessage() != null && !info.getMessage().isEmpty()) {
            text.append("\n\n").append(info.getMessage());
        }
        // The title tells success from refusal; only Cancel is set here.
        return new AlertDialog.Builder(activity)
                .setTitle(info.isResult() ? R.string.verifyOrderTitleMobile : R.string.orderRefusedTitleMobile)
                .setMessage(text.toString())
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    /** "Cancel these orders?" with the orders' names; the caller sets the positive button. */
    public static AlertDialog createCancelOrderPopupEx(Activity activity, List<Order> orders) throws SessionData.NotFoundException {
        // The question comes first, then one line per order, formatted by its name.
        StringBuilder text = new StringBuilder(activity.getString(R.string.cancelOrdersQuestionMobile));
        for (Order order : orders) {
            text.append('\n').append(FieldFormatUtil.getOrderNameFormatted(activity, order));
        }
        // The OK button has a null listener, so it only closes the dialog unless the caller
        // replaces the positive button.
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.alertTitle)
                .setMessage(text.toString())
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    /** "Added to <list>" or "Removed from <list>". */
    public static void showWatchListUpdatedToast(Activity activity, WatchList watchList, Boolean added) {
        // A null list gives an empty name in the message.
        String name = watchList != null ? watchList.getName() : "";
        // Boolean.TRUE.equals treats a null flag as false, so a null flag shows the removed
        // message.
        Toast.makeText(activity, activity.getString(Boolean.TRUE.equals(added) ? R.string.addedToWatchListMobile : R.string.removedFromWatchListMobile, name),
                Toast.LENGTH_SHORT).show();
    }

    /** The message (created / modified) with the alert's symbol and trigger. */
    public static void showPriceAlertToast(Activity activity, int messageRes, Security security, PriceAlert.Trigger trigger) {
        // A missing security or trigger is skipped along with its leading space.
        String text = activity.getString(messageRes) + (security != null ? " " + security.getSymbolDisplay() : "")
                + (trigger != null ? " " + FieldFormatUtil.getAlertTriggerFormatted(activity, trigger) : "");
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }
}
