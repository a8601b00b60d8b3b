/*
 * Turns trading data (numbers, prices, percents, orders, new trades, quotes, expirations, alerts
 * and chart candles) into display strings and bold-styled spannables for Android views. Most
 * public methods follow one shape: check the context and the inputs, then fill a localized string
 * resource with formatted parts, or return the placeholder from getNullPrettyValue when something
 * required is missing. The helpers are layered. Label, bracket, slash and progress formatters
 * build on one another, and numbers go through NumberFormatter, often via getNumberFormatted and
 * its decoration modes. Precision that depends on a security is read from the quote the
 * DataManager singleton holds for it.
 */
package com.daltatro.etnamobile.android.utils;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.daltatro.etnamobile.android.ChartTimeFrameContainer;
import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.entities.Account;
import com.daltatro.etnamobile.android.entities.AdvancedLeg;
import com.daltatro.etnamobile.android.entities.BaseTradeInfo;
import com.daltatro.etnamobile.android.entities.Expiration;
import com.daltatro.etnamobile.android.entities.NewTrade;
import com.daltatro.etnamobile.android.entities.Order;
import com.daltatro.etnamobile.android.entities.Position;
import com.daltatro.etnamobile.android.entities.Quote;
import com.daltatro.etnamobile.android.entities.Security;
import com.daltatro.etnamobile.android.entities.WatchListSecurity;
import com.daltatro.etnamobile.android.entities.alert.PriceAlert;
import com.daltatro.etnamobile.android.entities.enums.EtnaSecurityType;
import com.daltatro.etnamobile.android.entities.enums.FieldBehavior;
import com.daltatro.etnamobile.android.entities.enums.OptionType;
import com.daltatro.etnamobile.android.entities.enums.OrderStatus;
import com.daltatro.etnamobile.android.entities.enums.OrderTrailingType;
import com.daltatro.etnamobile.android.entities.enums.OrderType;
import com.daltatro.etnamobile.android.entities.enums.PositionSide;
import com.daltatro.etnamobile.android.entities.enums.Side;
import com.daltatro.etnamobile.android.entities.enums.SignalStatus;
import com.daltatro.etnamobile.android.entities.enums.TimeInForce;
import com.daltatro.etnamobile.android.managers.DataManager;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.stockchart.points.StockPoint;

/**
 * The class declares no fields, so every method works only on its arguments and on what
 * DataManager and NumberFormatter return. Most formatters return the placeholder instead of
 * throwing when a nullable input is absent.
 */
public class FieldFormatUtil {

    /**
     * This is the placeholder for any absent value. With a null context it returns the literal
     * dash instead of the resource, so callers that have no context, such as the strike
     * formatters, still get text.
     */
    public static String getNullPrettyValue(final Context context) {
        return context != null ? context.getString(R.string.nullPrettyValue) : "-";
    }

    /**
     * A non-null string is returned unchanged, including an empty one. Only null maps to the
     * placeholder.
     */
    public static String getStringFormatted(final Context context, final String value) {
        String result;

        if (value != null) {
            result = value;
        } else {
            result = getNullPrettyValue(context);
        }

        return result;
    }

    /**
     * This is the central number formatter used by the overloads below. The decoration decides two
     * things: the value passed to formatWithNulls (signed or absolute) and the resource that wraps
     * the formatted text. Example with INVERT_SIGN: 5 keeps the value 5 and gets the negativeSign
     * wrapper; -5 becomes 5 with the positiveSign wrapper; 0 stays with withoutSign. A null
     * context, value or formatter gives the placeholder. The decoration itself must not be null,
     * because a switch on a null enum throws NullPointerException.
     */
    public static String getNumberFormatted(final Context context, final Number value, final TraderNumberFormat formatter, final NumberFormatDecorationType decoration) {
        String result;

        if (context != null && value != null && formatter != null) {
            // withoutSign is the wrapper unless a case below replaces it. newValue stays the
            // signed input unless a case strips the sign.
            int operationID = R.string.withoutSign;
            Number newValue = value;
            switch (decoration) {
                case DEFAULT:
                    break;
                case REMOVE_SIGN:
                    newValue = removeSign(value);
                    break;
                case OVERRIDE_WITH_POSITIVE_SIGN:
                    // Both OVERRIDE modes format the magnitude and force one sign wrapper,
                    // whatever the input's sign. For example, -3 with OVERRIDE_WITH_POSITIVE_SIGN
                    // is shown as 3 inside the positiveSign wrapper.
                    newValue = removeSign(value);
                    operationID = R.string.positiveSign;
                    break;
                case OVERRIDE_WITH_NEGATIVE_SIGN:
                    newValue = removeSign(value);
                    operationID = R.string.negativeSign;
                    break;
                case SHOW_POSITIVE_SIGN:
                    // Only values strictly above zero get the positiveSign wrapper. Zero and
                    // negatives keep withoutSign and their own value.
                    if (value.doubleValue() > 0) {
                        operationID = R.string.positiveSign;
                    }
                    break;
                case INVERT_SIGN:
                    if (value.doubleValue() > 0) {
                        operationID = R.string.negativeSign;
                    } else if (value.doubleValue() < 0) {
                        newValue = removeSign(value);
                        operationID = R.string.positiveSign;
                    }
                    break;
            }
            // removeSign goes through mathABS, which returns null for NaN. A NaN input under any
            // sign-stripping decoration therefore reaches formatWithNulls as null.
            result = context.getString(operationID, formatter.formatWithNulls(newValue));
        } else {
            result = getNullPrettyValue(context);
        }

        return result;
    }

    /**
     * Builds a fixed-precision formatter through NumberFormatter and delegates to the central
     * overload.
     */
    public static String getNumberFormatted(final Context context, final Number value, final int precision,
                                            final NumberFormatDecorationType decoration) {
        return getNumberFormatted(context, value, NumberFormatter.getNumberFormatter(precision), decoration);
    }

    /**
     * This overload uses a fixed precision and no sign decoration. The candle and alert formatters
     * below use it.
     */
    public static String getNumberFormatted(final Context context, final Number value, final int precision) {
        return getNumberFormatted(context, value, precision, NumberFormatDecorationType.DEFAULT);
    }

    public static String getNumberFormatted(final Context context, final Number value, final TraderNumberFormat formatter) {
        return getNumberFormatted(context, value, formatter, NumberFormatDecorationType.DEFAULT);
    }

    /**
     * Builds the colon suffix by formatting aValueWithColon with an empty string, and appends the
     * colon only if the value does not already end with that suffix. A label that already has its
     * colon does not get a second one.
     */
    public static String getValueWithColon(final Context context, final String value) {
        String result;

        if (context != null && value != null) {
            result = !value.endsWith(context.getString(R.string.aValueWithColon, "")) ? context.getString(R.string.aValueWithColon, value) : value;
        } else {
            result = getNullPrettyValue(context);
        }

        return result;
    }

    /**
     * Wraps the value in the aValueInBrackets resource. The dollar formatter uses this to show
     * negative amounts when brackets are requested.
     */
    public static String getValueInBracketsFormatted(final Context context, final String value) {
        String result;

        if (context != null && value != null) {
            result = context.getString(R.string.aValueInBrackets, value);
        } else {
            result = getNullPrettyValue(context);
        }

        return result;
    }

    /**
     * The label resource comes first and the value second, joined by twoValuesWithSpace;
     * getValuedLabelFormatted uses the reverse order. Any null input collapses the whole result to
     * the placeholder, so the label is dropped too.
     */
    public static String getLabelWithValueFormatted(final Context context, final int labelId, final String value) {
        String result;

        if (context != null && value != null) {
            result = context.getString(R.string.twoValuesWithSpace, context.getString(labelId), value);
        } else {
            result = getNullPrettyValue(context);
        }

        return result;
    }

    /**
     * Formats the number at the given precision through NumberFormatter, then places it after the
     * label.
     */
    public static String getLabelWithValueFormatted(final Context context, final int labelId, final Number value, final int precision) {
        return getLabelWithValueFormatted(context, labelId, NumberFormatter.format(value, precision));
    }

    /**
     * Like getLabelWithValueFormatted, but the label and value are joined by the colon-and-space
     * resource. The account and mark formatters rely on it.
     */
    public static String getLabeledStringFormatted(final Context context, final int labelId, final String value) {
        String result;

        if (value != null && context != null) {
            result = context.getString(R.string.twoValuesWithColonAndSpace, context.getString(labelId), value);
        } else {
            result = getNullPrettyValue(context);
        }

        return result;
    }

    public static String getLabeledNumberFormatted(final Context context, final int labelId, final Number value, final int precision) {
        return getLabeledStringFormatted(context, labelId, NumberFormatter.format(value, precision));
    }

    /**
     * The value comes first and the label resource second. Examples are a security name followed
     * by the option or spread label in getOrderName, or a price followed by the debit, credit or
     * even label for a new trade.
     */
    public static String getValuedLabelFormatted(final Context context, final String value, final int labelId) {
        String result;

        if (value != null && context != null) {
            result = context.getString(R.string.twoValuesWithSpace, value, context.getString(labelId));
        } else {
            result = getNullPrettyValue(context);
        }

        return result;
    }

    public static String getValuedLabelFormatted(final Context context, final Number value, final int labelId, final int precision) {
        return getValuedLabelFormatted(context, NumberFormatter.format(value, precision), labelId);
    }

    /**
     * isWithSpaces selects between two slash resources. The time-frame formatter passes true and
     * the progress formatter passes false.
     */
    public static String getTwoValuesWithSlashFormatted(final Context context,
                                                        final String value1,
                                                        final String value2,
                                                        final boolean isWithSpaces) {
        String result;

        if (context != null && value1 != null && value2 != null) {
            result = context.getString(isWithSpaces ? R.string.twoValuesWithSlashWithSpaces : R.string.twoValuesWithSlash, value1, value2);
        } else {
            result = getNullPrettyValue(context);
        }

        return result;
    }

    /**
     * Each side gets its own quantity formatter, chosen from that side's own value, so the two
     * numbers can be formatted differently. A null context is not checked here. It flows into the
     * nested calls, which then return the dash placeholder.
     */
    public static String getProgressFormatted(final Context context, final Number value1, final Number value2) {
        String result;

        if (value1 != null && value2 != null) {
            TraderNumberFormat formatter = NumberFormatter.getQuantityNumberFormatter(value1);
            TraderNumberFormat secondFormatter = NumberFormatter.getQuantityNumberFormatter(value2);
            result = getTwoValuesWithSlashFormatted(context, getNumberFormatted(context, value1, formatter), getNumberFormatted(context, value2, secondFormatter), false);
        } else {
            result = getNullPrettyValue(context);
        }

        return result;
    }

    /**
     * Joins two strings through the twoValuesWithBrackets resource. The expiration formatter uses
     * it to add the type name after the date.
     */
    public static String getTwoValuesWithBracketsFormatted(final Context context, final String value1, final String value2) {
        String result;

        if (context != null && value1 != null && value2 != null) {
            result = context.getString(R.string.twoValuesWithBrackets, value1, value2);
        } else {
            result = getNullPrettyValue(context);
        }

        return result;
    }

    /**
     * Both numbers are formatted at the same precision before the join.
     */
    public static String getTwoValuesWithBracketsFormatted(final Context context, final Number value1, final Number value2, final int precision) {
        return getTwoValuesWithBracketsFormatted(context, NumberFormatter.format(value1, precision), NumberFormatter.format(value2, precision));
    }

    /**
     * The ids are boxed Integers, so a missing true or false id also gives the placeholder.
     * Otherwise the boolean picks which resource is read.
     */
    public static String getBooleanToYesNoFormatted(final Context context, final Boolean value, final Integer trueValueId, final Integer falseValueId) {
        String result;

        if (context != null && value != null && trueValueId != null && falseValueId != null) {
            result = context.getString(!value ? falseValueId : trueValueId);
        } else {
            result = getNullPrettyValue(context);
        }

        return result;
    }

    /**
     * maxLength must be non-negative whenever the value is longer than it, or substring throws.
     */
    public static String getShortennedValueFormatted(final Context context, final String value, final int maxLength) {
        String result;

        if (context != null && value != null) {
            if (value.length() > maxLength) {
                // The value is cut to its first maxLength characters and wrapped in
                // shortenedValue. For example, maxLength 5 on "ABCDEFG" fills the resource with
                // "ABCDE". Values at or under the limit pass through unchanged.
                result = context.getString(R.string.shortenedValue, value.substring(0, maxLength));
            } else {
                result = value;
            }
        } else {
            result = getNullPrettyValue(context);
        }

        return result;
    }

    /**
     * Nests the slash-joined progress text after a label. If the progress part has no context,
     * both calls return the placeholder and no label is shown.
     */
    public static String getLabeledProgressFormatted(final Context context, final int labelId, final Number value1, final Number value2) {
        return getLabelWithValueFormatted(context, labelId, getProgressFormatted(context, value1, value2));
    }

    /**
     * Only the sign of the value matters. A positive value maps to LONG and a negative one to
     * SHORT, while zero returns the placeholder early, as does a null input or context.
     */
    public static String getPositionSideFormatted(Context context, Number signValue) {
        String result = getNullPrettyValue(context);

        if (context != null && signValue != null) {
            PositionSide side = null;
            if (signValue.doubleValue() > 0) {
                side = PositionSide.LONG;
            } else if (signValue.doubleValue() < 0) {
                side = PositionSide.SHORT;
            } else {
                return result;
            }
            // side is always set when this line is reached, because the zero case returned above.
            result = context.getString(side.getNameID());
        }

        return result;
    }

    /**
     * A position quantity uses SHOW_POSITIVE_SIGN. A positive quantity gets the positiveSign
     * wrapper, and zero or negative quantities are formatted as they are. The order variant below
     * strips the sign instead.
     */
    public static String getQuantityFormatted(final Context context, final Position position) {
        String result;

        if (position != null) {
            TraderNumberFormat formatter = NumberFormatter.getQuantityNumberFormatter(position.getQuantity());
            result = getNumberFormatted(context, position.getQuantity(), formatter, NumberFormatDecorationType.SHOW_POSITIVE_SIGN);
        } else {
            result = getNullPrettyValue(context);
        }

        return result;
    }

    /**
     * An order quantity is shown as a magnitude (REMOVE_SIGN), so -100 is formatted as 100. The
     * formatter is still chosen from the signed quantity.
     */
    public static String getQuantityFormatted(final Context context, final Order order) {
        String result;

        if (order != null) {
            TraderNumberFormat formatter = NumberFormatter.getQuantityNumberFormatter(order.getQuantity());
            result = getNumberFormatted(context, order.getQuantity(), formatter, NumberFormatDecorationType.REMOVE_SIGN);
        } else {
            result = getNullPrettyValue(context);
        }

        return result;
    }

    /**
     * Wraps the unsigned quantity in multiLegContacts for options or multiLegStockContacts
     * otherwise. The NewTrade quantity formatter further down uses the same wording.
     */
    public static String getVerifyOrderQuantityFormatted(final Context context, final Order order) {
        String result;

        if (context != null && order != null) {
            TraderNumberFormat formatter = NumberFormatter.getQuantityNumberFormatter(order.getQuantity());
            String quantity = getNumberFormatted(context, order.getQuantity(), formatter, NumberFormatDecorationType.REMOVE_SIGN);

            result = context.getString(order.isOption() ? R.string.multiLegContacts : R.string.multiLegStockContacts, quantity);
        } else {
            result = getNullPrettyValue(context);
        }

        return result;
    }

    /**
     * The TimeInForce enum carries its own string resource id. A missing order or time in force
     * gives the placeholder.
     */
    public static String getTimeInForceFormatted(final Context context, final Order order) {
        String result;

        if (context != null && order != null && order.getTimeInForce() != null) {
            result = context.getString(order.getTimeInForce().getStringResourceId());
        } else {
            result = getNullPrettyValue(context);
        }

        return result;
    }

    /**
     * The extended-hours value is an object that supplies its own resource id, and it is read only
     * when non-null.
     */
    public static String getExtendedHoursFormatted(final Context context, final Order order) {
        String result;

        if (context != null && order != null && order.getExtendedHours() != null) {
            result = context.getString(order.getExtendedHours().getStringResourceId());
        } else {
            result = getNullPrettyValue(context);
        }

        return result;
    }

    /**
     * Builds the bold order title. An order without legs goes to the trade-info formatter, which
     * bolds only the first word. A complex order joins the names of its legs with the order type's
     * delimiter, spaced on both sides, and bolds everything except the first delimiter. Other
     * orders with legs get a fully bold name. The order must be non-null, because its legs are
     * read before any check.
     */
    public static SpannableString getOrderNameFormatted(final Context context, final Order order) {
        String orderName;

        if (order.getLegs().isEmpty()) {
            return getTradeInfoNameFormatted(context, order);
        }

        // -1 means no delimiter was placed, which selects the fully bold span below.
        int boldFrom = -1;
        int boldTo = -1;

        final SpannableString result;
        if (order.isComplex()) {
            final StringBuilder orderNameBuilder = new StringBuilder(getOrderName(context, order.getLegs().get(0)));
            final String delimiter = getOrderComplexDelimiter(context, order);
            for (int i = 1; i < order.getLegs().size(); ++i) {
                // For leg names A and B with delimiter X the text is "A X B". boldFrom is then 2
                // and boldTo is 3, so "A " and " B" are bold and X is not.
                orderNameBuilder.append(" ").append(delimiter).append(" ").append(getOrderName(context, order.getLegs().get(i)));
            }
            orderName = orderNameBuilder.toString();

            // indexOf finds the first occurrence of the delimiter text. With three or more legs,
            // the later delimiters fall inside the second bold span.
            boldFrom = orderName.indexOf(delimiter);
            boldTo = boldFrom + delimiter.length();
        } else {
            orderName = getOrderName(context, order);
        }
        result = new SpannableString(orderName);
        if (boldFrom > -1) {
            result.setSpan(new StyleSpan(Typeface.BOLD), 0, boldFrom, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            result.setSpan(new StyleSpan(Typeface.BOLD), boldTo, orderName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            result.setSpan(new StyleSpan(Typeface.BOLD), 0, orderName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return result;
    }

    /**
     * Names one order or leg. A non-option uses its own name value, an option without legs gets
     * the option label after its security name, and an option with legs gets the spread label.
     */
    private static String getOrderName(Context context, Order order) {

        if (order == null) {
            return getNullPrettyValue(context);
        }

        String result;

        if (!order.isOption()) {
            result = order.getNameValue();
        } else if (order.getLegs().isEmpty()) {
            result = getValuedLabelFormatted(context, order.getSecurityName(), R.string.optionMobile);
        } else {
            result = getValuedLabelFormatted(context, order.getSecurityName(), R.string.spreadOrderMobile);
        }

        return result;
    }

    /**
     * The delimiter text comes from the order type's description resource. Only complex orders
     * have one; other orders get the placeholder. The context is read without a null check.
     */
    private static String getOrderComplexDelimiter(final Context context, final Order order) {
        String result;

        if (order != null && order.isComplex()) {
            result = context.getString(order.getType().getOrderDescriptionResId());
        } else {
            result = getNullPrettyValue(context);
        }

        return result;
    }

    /**
     * Fills the order type's short price template at a fixed precision. The normal and full
     * variants below differ only in which template id they read from the type.
     */
    private static String getShortPriceStringFormatted(Context context, OrderType type, List<Pair<OrderTrailingType, Double>> prices, int precision, EtnaSecurityType securityType) {
        return getPriceStringFormatted(context, type.getShortPriceStringId(), prices, precision, securityType);
    }

    private static String getNormalPriceStringFormatted(Context context, OrderType type, List<Pair<OrderTrailingType, Double>> prices, int precision, EtnaSecurityType securityType) {
        return getPriceStringFormatted(context, type.getNormalPriceStringId(), prices, precision, securityType);
    }

    private static String getFullPriceStringFormatted(Context context, OrderType type, List<Pair<OrderTrailingType, Double>> prices, int precision, EtnaSecurityType securityType) {
        return getPriceStringFormatted(context, type.getFullPriceStringId(), prices, precision, securityType);
    }

    /**
     * Each (trailing type, amount) pair is rendered by the Security-based getPriceFormatted, which
     * reads precision from the security's quote. The results fill the template's placeholders in
     * list order, for example stop then limit for StopLimit.
     */
    private static String getPriceStringFormatted(Context context, int priceStringId, List<Pair<OrderTrailingType, Double>> prices, Security security) {
        List<String> pricesFormatted = new ArrayList<>();

        for (Pair<OrderTrailingType, Double> price : prices) {
            pricesFormatted.add(getPriceFormatted(context, price, security));
        }

        // The list becomes a String array so that it spreads as the varargs of getString. The
        // template needs no more placeholders than the list has entries, because String.format
        // throws on a missing argument.
        return context.getString(priceStringId, pricesFormatted.toArray(new String[pricesFormatted.size()]));
    }

    /**
     * Same as the Security overload, but each price uses an explicit precision and security type.
     */
    private static String getPriceStringFormatted(Context context, int priceStringId, List<Pair<OrderTrailingType, Double>> prices, int precision, EtnaSecurityType securityType) {
        List<String> pricesFormatted = new ArrayList<>();

        for (Pair<OrderTrailingType, Double> price : prices) {
            pricesFormatted.add(getPriceFormatted(context, price, precision, securityType));
        }

        return context.getString(priceStringId, pricesFormatted.toArray(new String[pricesFormatted.size()]));
    }

    /**
     * The order type decides which prices feed the template. Stop uses the stop price, Limit the
     * limit price and StopLimit both. The trailing types pass their amounts tagged with the amount
     * type, so a percentage trail can be shown as a percent. Any other type fills the template
     * with no arguments.
     */
    private static String getOrderPriceStringFormatted(Context context, final Order order, int priceStringId) {
        String result;

        if (context != null && order != null && order.getType() != null) {
            final OrderType orderType = order.getType();
            final Security security = order.getSecurity();
            switch (orderType) {
                case Stop:
                    // A plain price carries a null trailing type, which getPriceFormatted renders
                    // in the dollar form.
                    result = getPriceStringFormatted(context, priceStringId, Arrays.asList(new Pair<OrderTrailingType, Double>(null, order.getStopPrice())), security);
                    break;
                case StopLimit:
                    result = getPriceStringFormatted(context, priceStringId, Arrays.asList(
                            new Pair<OrderTrailingType, Double>(null, order.getStopPrice()),
                            new Pair<OrderTrailingType, Double>(null, order.getPrice())), security);
                    break;
                case Limit:
                    result = getPriceStringFormatted(context, priceStringId, Arrays.asList(new Pair<OrderTrailingType, Double>(null, order.getPrice())), security);
                    break;
                case TrailingStop:
                    result = getPriceStringFormatted(context, priceStringId, Arrays.asList(new Pair<>(order.getTrailingStopAmountType(), order.getTrailingStopAmount())), security);
                    break;
                case TrailingStopLimit:
                    result = getPriceStringFormatted(context, priceStringId, Arrays.asList(
                            new Pair<>(order.getTrailingStopAmountType(), order.getTrailingStopAmount()),
                            new Pair<>(order.getTrailingLimitAmountType(), order.getTrailingLimitAmount())), security);
                    break;
                default:
                    result = context.getString(priceStringId);
                    break;
            }
        } else {
            result = getNullPrettyValue(context);
        }

        return result;
    }

    /**
     * These public entry points repeat the null checks because they read the template id from the
     * order type before delegating.
     */
    public static String getOrderShortPriceStringFormatted(Context context, final Order order) {
        if (context != null && order != null && order.getType() != null) {
            return getOrderPriceStringFormatted(context, order, order.getType().getShortPriceStringId());
        } else {
            return getNullPrettyValue(context);
        }
    }

    public static String getOrderNormalPriceStringFormatted(Context context, final Order order) {
        if (context != null && order != null && order.getType() != null) {
            return getOrderPriceStringFormatted(context, order, order.getType().getNormalPriceStringId());
        } else {
            return getNullPrettyValue(context);
        }
    }

    public static String getOrderFullPriceStringFormatted(Context context, final Order order) {
        if (context != null && order != null && order.getType() != null) {
            return getOrderPriceStringFormatted(context, order, order.getType().getFullPriceStringId());
        } else {
            return getNullPrettyValue(context);
        }
    }

    /**
     * Renders a price in the dollar form unless the pair is tagged PERCENTAGE_ORDER_TRAILING.
     * Precision comes from the quote DataManager holds for the security. For the percent form, a
     * security type is found only when the security is a WatchListSecurity.
     */
    public static String getPriceFormatted(final Context context,
                                           final Pair<OrderTrailingType, Double> price,
                                           final Security security) {
        // Both renderings are built before the type is checked. The stored fraction is scaled by
        // 100 for the percent form, e.g. 0.025 becomes 2.5%; a missing price shows the placeholder.
        final String percentsStr = getPercentsFormatted(context, price.second != null ? price.second * 100.0 : null, security);
        // count 1 only satisfies the non-zero count check. Brackets are off, so a negative price
        // is shown as its absolute value.
        final String dollarsStr = getDollarsFormatted(context, 1, price.second, security, false);
        String result = null;
        if (price.first == null || !OrderTrailingType.PERCENTAGE_ORDER_TRAILING.equals(price.first)) {
            result = dollarsStr;
        } else {
            result = percentsStr;
        }
        return result;
    }

    /**
     * The explicit-precision variant builds only the form it returns. A percentage-tagged amount
     * is scaled by 100 here as well, so 0.05 is shown as 5.
     */
    public static String getPriceFormatted(final Context context,
                                           final Pair<OrderTrailingType, Double> price,
                                           final int precision,
                                           final EtnaSecurityType securityType) {
        String result = null;
        if (price.first == null || !OrderTrailingType.PERCENTAGE_ORDER_TRAILING.equals(price.first)) {
            result = getDollarsFormatted(context, 1, price.second, precision, false);
        } else {
            result = getPercentsFormatted(context, 1, price.second != null ? price.second * 100.0 : null, securityType, false);
        }
        return result;
    }

    /**
     * The pair has no trailing type, so this Security overload and the precision overload below
     * always give the dollar form.
     */
    public static String getPriceFormatted(final Context context, final Double price, final Security security) {
        return getPriceFormatted(context, new Pair<OrderTrailingType, Double>(null, price), security);
    }

    public static String getPriceFormatted(final Context context, final Double price, final int precision, final EtnaSecurityType securityType) {
        return getPriceFormatted(context, new Pair<OrderTrailingType, Double>(null, price), precision, securityType);
    }

    /**
     * The value is read as epoch milliseconds and formatted with the shared order date formatter
     * from DateUtil.
     */
    public static String getOrderDateFormatted(final Context context, final Long value) {
        String result;

        if (context != null && value != null) {
            result = DateUtil.getOrderDateFormatter().format(new Date(value));
        } else {
            result = getNullPrettyValue(context);
        }

        return result;
    }

    /**
     * The order type supplies its display-name resource id. A null type gives the placeholder.
     */
    public static String getOrderTypeFormatted(final Context context, final OrderType value) {
        String result;

        if (context != null && value != null) {
            result = context.getString(value.getDisplayNameCode());
        } else {
            result = getNullPrettyValue(context);
        }

        return result;
    }

    /**
     * The order status supplies its text resource id. A null status gives the placeholder.
     */
    public static String getOrderStatusFormatted(final Context context, final OrderStatus value) {
        String result;

        if (context != null && value != null) {
            result = context.getString(value.getTextCode());
        } else {
            result = getNullPrettyValue(context);
        }

        return result;
    }

    /**
     * The average price is shown only once something has executed: for Filled or PartiallyFilled
     * orders, or for Canceled orders whose executed quantity is above zero. Any other status,
     * including null, gives the placeholder.
     */
    public static String getAveragePriceFormatted(final Context context, final Order order, final int precision) {
        String result;

        if (context != null && order != null) {
            final boolean isFilledOrderStatus =
                    OrderStatus.Filled.equals(order.getStatus()) ||
                            OrderStatus.PartiallyFilled.equals(order.getStatus());
            final boolean isCanceledOrderWithNonZeroExecutedQuantity =
                    OrderStatus.Canceled.equals(order.getStatus()) && order.getExecutedQuantity().doubleValue() > 0;
            if (!isFilledOrderStatus && !isCanceledOrderWithNonZeroExecutedQuantity) {
                result = getNullPrettyValue(context);
            } else {
                result = NumberFormatter.format(order.getAveragePrice(), precision);
            }
        } else {
            result = getNullPrettyValue(context);
        }

        return result;
    }

    /**
     * Builds the price line of a NewTrade, always with the type's normal price template. The trade
     * stores its order type as an int ordinal. Its trailing amount types are turned into strings
     * and converted to OrderTrailingType.
     */
    public static String getVerifyTradePriceStringFormatted(final Context context,
                                                            final NewTrade newTrade,
                                                            final int precision,
                                                            final EtnaSecurityType securityType,
                                                            final boolean isIncludingLabel) {
        String result;

        if (context != null && newTrade != null) {
            // The int type indexes OrderType.values(). A value outside 0 to length-1 throws
            // ArrayIndexOutOfBoundsException.
            final OrderType orderType = OrderType.values()[newTrade.getType()];
            switch (orderType) {
                case Stop:
                    result = getNormalPriceStringFormatted(context, orderType, Arrays.asList(
                            new Pair<OrderTrailingType, Double>(null, newTrade.getStopPrice())), precision, securityType);
                    break;
                case StopLimit:
                    result = getNormalPriceStringFormatted(context, orderType, Arrays.asList(
                            new Pair<OrderTrailingType, Double>(null, newTrade.getStopPrice()),
                            new Pair<OrderTrailingType, Double>(null, newTrade.getPrice())), precision, securityType);
                    break;
                case Limit:
                    // getPrice is unboxed here, so a limit trade needs a non-null price.
                    final double price = newTrade.getPrice();
                    result = getNormalPriceStringFormatted(context, orderType, Arrays.asList(
                            new Pair<OrderTrailingType, Double>(null, newTrade.getPrice())
                    ), precision, securityType);
                    // With isIncludingLabel, the sign of the raw price picks the label appended
                    // after the price text: above zero is debit, below zero is credit and zero is
                    // even. For example, -0.80 goes through the dollar form as its absolute value
                    // and is followed by the credit label.
                    if (isIncludingLabel) {
                        int label;
                        if (price > 0) {
                            label = R.string.debitMobile;
                        } else if (price < 0) {
                            label = R.string.creditMobile;
                        } else {
                            label = R.string.evenMobile;
                        }
                        result = getValuedLabelFormatted(context, result, label);
                    }
                    break;
                case TrailingStop:
                    // Converting the stored amount type tags a percentage trail, so
                    // getPriceFormatted renders that amount as a percent rather than dollars.
                    result = getNormalPriceStringFormatted(context, orderType, Arrays.asList(
                            new Pair<>(OrderTrailingType.getTrailingAmountTypeConverted(String.valueOf(newTrade.getTrailingStopAmountType())), newTrade.getTrailingStopAmount())
                    ), precision, securityType);
                    break;
                case TrailingStopLimit:
                    result = getNormalPriceStringFormatted(context, orderType, Arrays.asList(
                            new Pair<>(OrderTrailingType.getTrailingAmountTypeConverted(String.valueOf(newTrade.getTrailingStopAmountType())), newTrade.getTrailingStopAmount()),
                            new Pair<>(OrderTrailingType.getTrailingAmountTypeConverted(String.valueOf(newTrade.getTrailingLimitAmountType())), newTrade.getTrailingLimitAmount())
                    ), precision, securityType);
                    break;
                default:
                    result = context.getString(orderType.getNormalPriceStringId());
                    break;
            }
        } else {
            result = getNullPrettyValue(context);
        }

        return result;
    }

    /**
     * The time in force is an ordinal here, unlike the Order variant. It is range-checked against
     * TimeInForce.values() before the lookup, and out-of-range values give the placeholder.
     */
    public static String getTimeInForceFormatted(final Context context, final NewTrade newTrade) {
        String result;

        if (context != null && newTrade != null && newTrade.getTimeInForce() >= 0 && newTrade.getTimeInForce() < TimeInForce.values().length) {
            result = context.getString(TimeInForce.values()[newTrade.getTimeInForce()].getStringResourceId());
        } else {
            result = getNullPrettyValue(context);
        }

        return result;
    }

    /**
     * Reads the extended-hours value in its object form from getExtendedHoursObj, which supplies
     * the resource id.
     */
    public static String getExtendedHoursFormatted(final Context context, final NewTrade newTrade) {
        String result;

        if (context != null && newTrade != null && newTrade.getExtendedHoursObj() != null) {
            result = context.getString(newTrade.getExtendedHoursObj().getStringResourceId());
        } else {
            result = getNullPrettyValue(context);
        }

        return result;
    }

    /**
     * The quantity is shown without its sign inside the contracts resource for options, or the
     * stock variant otherwise. This matches getVerifyOrderQuantityFormatted.
     */
    public static String getQuantityFormatted(final Context context, final NewTrade newTrade) {
        String result;

        if (context != null && newTrade != null) {
            String quantity = getNumberFormatted(context, newTrade.getQuantity(),
                    NumberFormatter.getQuantityNumberFormatter(newTrade.getQuantity()),
                    NumberFormatDecorationType.REMOVE_SIGN);

            result = context.getString(newTrade.isOption() ? R.string.multiLegContacts : R.string.multiLegStockContacts, quantity);
        } else {
            result = getNullPrettyValue(context);
        }

        return result;
    }

    /**
     * Uses the trade's full name without styling. Only a null trade gives the placeholder, and
     * that works even with a null context.
     */
    public static String getNewTradeNameFormatted(final Context context, final NewTrade newTrade) {
        String result;

        if (newTrade != null) {
            result = newTrade.getFullName();
        } else {
            result = getNullPrettyValue(context);
        }

        return result;
    }

    /**
     * Absolute value that tolerates null: both null and NaN map to null. removeSign and the dollar
     * formatter therefore pass a NaN on as null.
     */
    public static Double mathABS(final Double value) {
        Double result = null;

        if ((value != null) && (!value.isNaN())) {
            result = Math.abs(value);
        }

        return result;
    }

    /**
     * Precision is read from the quote DataManager currently holds for the security. This lookup
     * runs even when the value is null, because arguments are evaluated before the call.
     */
    public static String getDollarsFormatted(final Context context, final Number count, final Number value, final Security security, final boolean isUsingBrackets) {
        return getDollarsFormatted(context, count, value, Quote.getPrecisionFor(DataManager.getInstance().getQuoteFor(security)), isUsingBrackets);
    }

    public static String getDollarsFormatted(final Context context, final Number count, final Number value, final Quote quote, final boolean isUsingBrackets) {
        return getDollarsFormatted(context, count, value, Quote.getPrecisionFor(quote), isUsingBrackets);
    }

    /**
     * The count acts only as a guard: a null or zero count gives the placeholder, as does a null
     * value or context. The magnitude is formatted into the dollars resource. A negative value is
     * put in brackets only when isUsingBrackets is set; for example, -12.5 at precision 2 becomes
     * the bracket resource around the dollar text of 12.5.
     */
    public static String getDollarsFormatted(final Context context, final Number count, final Number value, final int precision, final boolean isUsingBrackets) {
        String result;

        if ((value == null) || (count == null || count.doubleValue() == 0) || (context == null)) {
            result = getNullPrettyValue(context);
        } else {
            // mathABS drops the sign here, so the sign of a negative amount is shown only through
            // the optional brackets.
            result = context.getString(R.string.dollars, NumberFormatter.format(mathABS(value.doubleValue()), precision));
            if (value.doubleValue() < 0 && isUsingBrackets) {
                result = getValueInBracketsFormatted(context, result);
            }
        }

        return result;
    }

    public static String getPercentsFormatted(final Context context,
                                              final Double percents,
                                              final Security security) {
        return getPercentsFormatted(context, 1, percents, security, false);
    }

    /**
     * Fills gainPercents with the sign-wrapped percent text and the percents resource. The value
     * must already be in percent units; callers holding a fraction scale it by 100 first. The
     * count is only a non-zero guard, as in the dollar formatter.
     */
    public static String getPercentsFormatted(final Context context,
                                              final Number count,
                                              final Double percents,
                                              final EtnaSecurityType securityType,
                                              final boolean showSign) {
        String result;

        if (percents == null || count == null || count.doubleValue() == 0 || context == null) {
            result = getNullPrettyValue(context);
        } else {
            // With showSign, only values above zero get the positiveSign wrapper. Zero and
            // negatives use withoutSign.
            final int signId = showSign && percents.doubleValue() > 0
                    ? R.string.positiveSign
                    : R.string.withoutSign;
            result = context.getString(R.string.gainPercents,
                    context.getString(signId, NumberFormatter.formatPercents(percents, securityType)),
                    context.getString(R.string.percents));
        }

        return result;
    }

    /**
     * Resolves the security type from a Security (only a WatchListSecurity has one) and delegates.
     */
    public static String getPercentsFormatted(final Context context,
                                              final Number count,
                                              final Double percents,
                                              final Security security,
                                              final boolean showSign) {
        return getPercentsFormatted(context, count, percents, getEtnaSecurityType(security), showSign);
    }

    /**
     * Resolves the security type from the trade info and delegates. A null trade info gives a null
     * type.
     */
    public static String getPercentsFormatted(final Context context,
                                              final Number count,
                                              final Double percents,
                                              final BaseTradeInfo tradeInfo,
                                              final boolean showSign) {
        return getPercentsFormatted(context, count, percents, getEtnaSecurityType(tradeInfo), showSign);
    }

    /**
     * Combines the value and the percent through gainPercentsDetails. The count is checked only
     * for null, so zero is accepted, unlike in the dollar and percent formatters.
     */
    public static String getValueAndPercentsFormatted(final Context context,
                                                      final Number count,
                                                      final Double value,
                                                      final int precision,
                                                      final Double percents,
                                                      final EtnaSecurityType securityType) {
        String result;

        if (count == null || value == null || percents == null || context == null) {
            result = getNullPrettyValue(context);
        } else {
            // The sign of the value, not of the percent, decides the percent wrapper. Value 3.2
            // with percent 1.5 wraps the 1.5 in positiveSign, while value -3.2 leaves it with
            // withoutSign.
            final int signId = value > 0
                    ? R.string.positiveSign
                    : R.string.withoutSign;
            result = context.getString(R.string.gainPercentsDetails, NumberFormatter.format(value, precision),
                    context.getString(signId, NumberFormatter.formatPercents(percents, securityType)),
                    context.getString(R.string.percents));
        }

        return result;
    }

    public static String getValueAndPercentsFormatted(final Context context,
                                                      final Number count,
                                                      final Double value,
                                                      final int precision,
                                                      final Double percents,
                                                      final Security security) {
        return getValueAndPercentsFormatted(context, count, value, precision, percents, getEtnaSecurityType(security));
    }

    public static String getValueAndPercentsFormatted(final Context context,
                                                      final Number count,
                                                      final Double value,
                                                      final int precision,
                                                      final Double percents,
                                                      final BaseTradeInfo tradeInfo) {
        return getValueAndPercentsFormatted(context, count, value, precision, percents, getEtnaSecurityType(tradeInfo));
    }

    private static EtnaSecurityType getEtnaSecurityType(final Security security) {
        // Only a WatchListSecurity exposes a security type. Any other Security, or null, gives
        // null, which is then passed on to NumberFormatter.formatPercents.
        return security != null && security instanceof WatchListSecurity
                ? ((WatchListSecurity) security).getSecurityType()
                : null;
    }

    private static EtnaSecurityType getEtnaSecurityType(final BaseTradeInfo tradeInfo) {
        return tradeInfo != null
                ? tradeInfo.getEtnaSecurityType()
                : null;
    }

    /**
     * Maps the sign to RISE or FALL. Both null and zero give NEUTRAL.
     */
    public static FieldBehavior getFieldBehaviorFormatted(final Number value) {
        FieldBehavior result;

        if (value != null) {
            if (value.doubleValue() > 0) {
                result = FieldBehavior.RISE;
            } else if (value.doubleValue() < 0) {
                result = FieldBehavior.FALL;
            } else {
                result = FieldBehavior.NEUTRAL;
            }
        } else {
            result = FieldBehavior.NEUTRAL;
        }

        return result;
    }

    /**
     * A null bid or ask always gives the placeholder, even when the last price would be used.
     * Without isUsePrice, the last price must be present too. Precision comes from the quote
     * itself.
     */
    public static String getMarkFormatted(final Context context, final Quote quote, final boolean isUsePrice) {
        String result;

        if ((context == null) || (quote == null || quote.getBid() == null || quote.getAsk() == null)
                || (!isUsePrice && quote.getLast() == null)) {
            result = getNullPrettyValue(context);
        } else {
            // With isUsePrice the mark is the bid/ask midpoint, e.g. bid 10.00 and ask 10.10 give
            // 10.05. Otherwise the last price is used.
            double value = isUsePrice ? (quote.getBid().doubleValue() + quote.getAsk().doubleValue()) / 2 : quote.getLast().doubleValue();
            result = getLabeledNumberFormatted(context, R.string.markFieldMobile, value, quote.getPrecision());
        }

        return result;
    }

    /**
     * Bolds the leading word of the name, up to the first space. For example, "XYZ 150 Call" bolds
     * "XYZ". The name value must be non-null, because it is read without a check.
     */
    public static SpannableString getTradeInfoNameFormatted(final Context context, final BaseTradeInfo tradeInfo) {
        String nameStr;
        int startBold;

        if (tradeInfo == null) {
            return new SpannableString(getNullPrettyValue(context));
        }

        nameStr = tradeInfo.getNameValue();
        startBold = tradeInfo.getNameValue().indexOf(" ");
        // A name with no space (index -1) or one that starts with a space (index 0) is bolded
        // whole. An empty name gives an empty span.
        if (startBold <= 0) startBold = tradeInfo.getNameValue().length();

        SpannableString result = new SpannableString(nameStr);
        result.setSpan(new StyleSpan(Typeface.BOLD), 0, startBold, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return result;
    }

    /**
     * Position variant of the trade-info name. For a Position the first space becomes a line
     * break, which moves the rest of the name to a second line. Other trade infos are styled as in
     * getTradeInfoNameFormatted.
     */
    public static SpannableString getTradeInfoNameFormattedForPositions(final Context context, final BaseTradeInfo tradeInfo) {
        String nameStr;
        int startBold;

        if (tradeInfo == null) {
            return new SpannableString(getNullPrettyValue(context));
        }

        nameStr = tradeInfo.getNameValue();
        startBold = tradeInfo.getNameValue().indexOf(" ");
        // replaceFirst swaps one character for one, so startBold still points at the break and the
        // bold span still covers exactly the first word.
        if ((startBold > 0) && (tradeInfo instanceof Position))
            nameStr = nameStr.replaceFirst(" ", "\n");
        if (startBold <= 0)
            startBold = nameStr.length();

        SpannableString result = new SpannableString(nameStr);
        result.setSpan(new StyleSpan(Typeface.BOLD), 0, startBold, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return result;
    }

    /**
     * Goes through mathABS, so a NaN becomes null instead of a number.
     */
    private static Number removeSign(final Number value) {
        return mathABS(value.doubleValue());
    }

    /**
     * Wraps the average price in the avgPriceAdding resource. Unlike the Order overload, it does
     * not look at the order status.
     */
    public static String getAveragePriceFormatted(final Context context, final Double avgPrice, final int precision) {
        String result;

        if ((context == null) || (avgPrice == null)) {
            result = getNullPrettyValue(context);
        } else {
            result = context.getString(R.string.avgPriceAdding, NumberFormatter.format(avgPrice, precision));
        }

        return result;
    }

    /**
     * The side supplies a short or full label resource id, depending on isFullName.
     */
    public static String getSideFormatted(final Context context, final Side side, final boolean isFullName) {
        String result;

        if (side == null || context == null) {
            result = getNullPrettyValue(context);
        } else {
            result = context.getString(side.getLabelResourceCode(isFullName));
        }

        return result;
    }

    public static String getSecurityTypeFormatted(final Context context, final EtnaSecurityType securityType) {
        String result;

        if (securityType == null || context == null) {
            result = getNullPrettyValue(context);
        } else {
            result = context.getString(securityType.getNameResId());
        }

        return result;
    }

    public static String getSignalStatusFormatted(final Context context, final SignalStatus signalStatus) {
        String result;

        if (signalStatus == null || context == null) {
            result = getNullPrettyValue(context);
        } else {
            result = context.getString(signalStatus.getDisplayNameResId());
        }

        return result;
    }

    /**
     * Shorthand for the long date without the type name.
     */
    public static String getExpirationFormatted(final Context context, final Expiration expiration) {
        return getExpirationFormatted(context, expiration, false, false);
    }

    public static String getExpirationFormatted(final Context context, final Expiration expiration, final boolean isShort) {
        // The type name is shown exactly when the long form is used.
        return getExpirationFormatted(context, expiration, isShort, !isShort);
    }

    /**
     * The expiration date is in epoch milliseconds, and zero or negative counts as missing.
     * isShort picks the short or long DateUtil formatter, and the output is trimmed before use.
     */
    public static String getExpirationFormatted(final Context context, final Expiration expiration, final boolean isShort, final boolean isTypeShowed) {
        String result;

        if (expiration == null || expiration.getDate() <= 0) {
            result = getNullPrettyValue(context);
        } else {
            String dateStr = (isShort ? DateUtil.getOptionExpirationShortFormatter() : DateUtil.getOptionExpirationLongFormatter())
                    .format(new Date(expiration.getDate()));
            result = dateStr.trim();

            // The type name is added in brackets only when requested, when a context exists and
            // when the type code is non-negative. Otherwise the bare date is returned.
            if (isTypeShowed && context != null && expiration.getType() >= 0) {
                result = getTwoValuesWithBracketsFormatted(context, result, context.getString(expiration.getTypeNameCode()));
            }
        }

        return result;
    }

    /**
     * The option type supplies its name resource id. A null type or context gives the placeholder.
     */
    public static String getOptionTypeFormatted(final Context context, final OptionType optionType) {
        String result;

        if (context == null || optionType == null) {
            result = getNullPrettyValue(context);
        } else {
            result = context.getString(optionType.getNameResId());
        }

        return result;
    }

    /**
     * Places the account's toString value after the account label with a colon. A null context
     * makes the inner call return the placeholder.
     */
    public static String getAccountFormatted(Context context, Account account) {
        String result;

        if (account == null) {
            result = getNullPrettyValue(context);
        } else {
            result = getLabeledStringFormatted(context, R.string.accountMobile, account.toString());
        }

        return result;
    }

    /**
     * Joins the period and interval names with the spaced slash resource. A missing part gives the
     * placeholder.
     */
    public static String getTimeFrameFormatted(final Context context, final ChartTimeFrameContainer chartTimeFrame) {
        String result;

        if (context == null || chartTimeFrame == null || chartTimeFrame.getChartPeriod() == null || chartTimeFrame.getChartInterval() == null) {
            result = getNullPrettyValue(context);
        } else {
            final String period = context.getString(chartTimeFrame.getChartPeriod().getNameResId());
            final String interval = context.getString(chartTimeFrame.getChartInterval().getNameResId());
            result = getTwoValuesWithSlashFormatted(context, period, interval, true);
        }

        return result;
    }

    /**
     * These modes are read by getNumberFormatted. DEFAULT formats the value as given, REMOVE_SIGN
     * shows the magnitude, the two OVERRIDE modes show the magnitude with a forced sign,
     * SHOW_POSITIVE_SIGN marks positives only, and INVERT_SIGN swaps the shown sign.
     */
    public enum NumberFormatDecorationType {DEFAULT, REMOVE_SIGN, OVERRIDE_WITH_POSITIVE_SIGN, OVERRIDE_WITH_NEGATIVE_SIGN, SHOW_POSITIVE_SIGN, INVERT_SIGN}

    /**
     * Recolors a NumberPicker. At the first EditText child where the reflection steps succeed, the
     * picker's wheel paint and that child's text color are set and the picker is redrawn. If
     * reflection throws for a child, the exception is swallowed and the loop moves on. The method
     * returns false when no child succeeded.
     */
    public static boolean setNumberPickerTextColor(NumberPicker numberPicker, int color) {
        final int count = numberPicker.getChildCount();

        for (int i = 0; i < count; i++) {
            View child = numberPicker.getChildAt(i);

            if (child instanceof EditText) {
                try {
                    // The selector wheel paint is private, so it is reached via reflection
                    Field selectorWheelPaintField = numberPicker.getClass()
                            .getDeclaredField("mSelectorWheelPaint");
                    // The field is private, so it must be made accessible before get can read the
                    // Paint instance.
                    selectorWheelPaintField.setAccessible(true);
                    ((Paint) selectorWheelPaintField.get(numberPicker)).setColor(color);
                    ((EditText) child).setTextColor(color);
                    numberPicker.invalidate();
                    // Returns at the first success, so later EditText children are not touched.
                    return true;
                } catch (Exception e) {
                    /* NOP */
                }
            }
        }

        return false;
    }

    /**
     * Compacts a volume. Above one million it shows whole millions through mega, above one
     * thousand whole thousands through kilo, and otherwise the integer part. The int cast
     * truncates, so 2,750,000 gives 2 with mega and 1,999 gives 1 with kilo. Exactly 1,000,000 is
     * not above 1E6 and lands in the kilo branch as 1000. Without a context only the integer part
     * is shown.
     */
    public static String getVolumeFormatted(final Context context, final Double volume) {
        String result;

        if (volume != null) {
            if (context != null && volume > 1E6) {
                result = context.getString(R.string.mega, (int) (volume / 1E6));
            } else if (context != null && volume > 1000) {
                result = context.getString(R.string.kilo, (int) (volume / 1000));
            } else {
                result = String.valueOf(volume.intValue());
            }
        } else {
            result = getNullPrettyValue(context);
        }

        return result;
    }

    /**
     * Formats the leg's strike with the automatic precision of getStrikeFormatted. A null context
     * or leg gives the placeholder.
     */
    public static String getLegStrikeFormatted(final Context context, final AdvancedLeg leg) {
        String result;

        if (context == null || leg == null) {
            result = getNullPrettyValue(context);
        } else {
            result = getStrikeFormatted(leg.getStrike());
        }

        return result;
    }

    /**
     * A zero, negative or null strike gives the dash, because no context is passed to the
     * placeholder.
     */
    public static String getStrikeFormatted(final Double strike) {
        String result;

        if (strike == null || strike <= 0) {
            result = getNullPrettyValue(null);
        } else {
            // Whole strikes print without decimals and others with two. For example, 50.0 is
            // formatted at precision 0 and 52.5 at precision 2.
            result = NumberFormatter.format(strike, Math.floor(strike) == strike ? 0 : 2);
        }

        return result;
    }

    /**
     * Uses the same guard as above, but with the caller's precision.
     */
    public static String getStrikeFormatted(final Double strike, final int precision) {
        String result;

        if (strike == null || strike <= 0) {
            result = getNullPrettyValue(null);
        } else {
            result = NumberFormatter.format(strike, precision);
        }

        return result;
    }

    /**
     * Renders an alert condition as the field name, the operator name and the argument, joined by
     * single spaces. The argument uses the precision of the trigger's quote. Any missing part
     * gives the placeholder.
     */
    public static String getAlertTriggerFormatted(final Context context, final PriceAlert.Trigger trigger) {
        String result;

        if (context == null || trigger == null ||
                trigger.getField() == null || trigger.getOperator() == null || trigger.getArgument() == null) {
            result = getNullPrettyValue(context);
        } else {
            String field = context.getString(trigger.getField().getNameResourceId());
            String operator = context.getString(trigger.getOperator().getNameResourceId());

            result = field + " " + operator + " " + getNumberFormatted(context, trigger.getArgument(), Quote.getPrecisionFor(trigger.getQuote()));
        }

        return result;
    }

    /**
     * The value is read as epoch milliseconds and formatted with DateUtil's alert creation
     * formatter.
     */
    public static String getAlertCreateDateFormatted(final Context context, final Long value) {
        String result;

        if (context != null && value != null) {
            result = DateUtil.getAlertCreateDateFormatter().format(new Date(value));
        } else {
            result = getNullPrettyValue(context);
        }

        return result;
    }

    /**
     * Fills ohlcvMobile with open, high, low and close at the given precision, plus the compact
     * volume. A null volume puts the placeholder in its slot while the prices still render.
     */
    public static String getCandleOHLCVFormatted(final Context context, final StockPoint candlePoint, final Double volume, final int precision) {
        String result;

        if (context != null && candlePoint != null) {
            result = context.getString(R.string.ohlcvMobile,
                    getNumberFormatted(context, candlePoint.getOpen(), precision),
                    getNumberFormatted(context, candlePoint.getHigh(), precision),
                    getNumberFormatted(context, candlePoint.getLow(), precision),
                    getNumberFormatted(context, candlePoint.getClose(), precision),
                    getVolumeFormatted(context, volume));
        } else {
            result = getNullPrettyValue(context);
        }

        return result;
    }

    /**
     * Divides by 1000 until the value is below 1000, counting the steps to pick a suffix from the
     * seven-entry array. The result is printed with at most one decimal, with the separator taken
     * from the default locale. For example, 1,530,000 divides twice to 1.53 and becomes "1.5M",
     * and 999 stays "999".
     */
    public static String getCompactNumber(Double size) {
        int pow = 0;
        String[] suffixes = {"", "K", "M", "B", "T", "P", "E"};

        while (size / 1e3 >= 1) {
            size /= 1e3;
            ++pow;
        }

        DecimalFormat format = new DecimalFormat("#.#");
        return String.format("%s%s", format.format(size), suffixes[pow]);
    }

    public static String getDollarsFormattedWithSign() {
        return null;
    }
}
