/*
 * Models an order and its legs as read from the server, plus a nested Update for streamed frames.
 * After reading, processDates converts CreateDate to milliseconds, and processLeg ties a leg to
 * its parent, fills in its account and runs the same preparation. updateOrder and updateLeg merge
 * a fresh copy with a stored one. Identity is the id: equals, hashCode, isAssignableId and the
 * list operations in the merges all rely on it, while NEWEST_FIRST and sortLegs order by date and
 * id. getDetailsFields turns the order into labelled rows for a details screen.
 */
package com.daltatro.etnamobile.android.entities;

import android.content.Context;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.entities.enums.EtnaSecurityType;
import com.daltatro.etnamobile.android.entities.enums.FieldBehavior;
import com.daltatro.etnamobile.android.entities.enums.ExtendedHours;
import com.daltatro.etnamobile.android.entities.enums.OrderStatus;
import com.daltatro.etnamobile.android.entities.enums.OrderTrailingType;
import com.daltatro.etnamobile.android.entities.enums.OrderType;
import com.daltatro.etnamobile.android.entities.enums.Side;
import com.daltatro.etnamobile.android.entities.enums.TimeInForce;
import com.daltatro.etnamobile.android.utils.FieldFormatUtil;
import com.daltatro.etnamobile.android.utils.JsonUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * An order. A leg is an order whose ParentId names its parent; enums travel by constant name.
 */
public class Order extends BaseTradeInfo {
    private Long ParentId;
    private Integer AccountId;
    private Side Side;
    private OrderType Type;
    private OrderStatus Status;
    private Double Quantity;
    private Double ExecutedQuantity;
    private Double Price;
    private Double StopPrice;
    private Double AveragePrice;
    private OrderTrailingType TrailingStopAmountType;
    private Double TrailingStopAmount;
    private OrderTrailingType TrailingLimitAmountType;
    private Double TrailingLimitAmount;
    private TimeInForce TimeInForce;
    private ExtendedHours ExtendedHours;
    private String CreateDate;
    private List<Order> Legs = new ArrayList<>();
    private Long createDateMillis;
    private boolean activeStatusChanged;
    private Boolean Locate;

    public boolean hasParent() {
        // A zero or negative ParentId counts as no parent, the same as null.
        return ParentId != null && ParentId > 0;
    }

    public Long getParentId() {
        return ParentId;
    }

    /** A request to borrow shares for a short sale; the orders list leaves these out. */
    public boolean isLocateOrder() {
        return Boolean.TRUE.equals(Locate);
    }

    /** An order the server has not numbered yet: there is nothing to cancel. */
    public boolean isGhostOrder() {
        return getId() == null || getId() <= 0;
    }

    public Integer getAccountId() {
        return AccountId;
    }

    public Side getSide() {
        return Side;
    }

    @Override
    public List<Field> getDetailsFields(Quote quote, Context context) {
        // The quote's precision is used only for the average price row; FieldFormatUtil formats
        // the other rows by its own rules.
        int precision = Quote.getPrecisionFor(quote);
        List<Field> fields = new ArrayList<>();
        fields.add(new Field<>(FieldFormatUtil.getTradeInfoNameFormatted(context, this).toString(), R.string.fieldSymbolMobile, FieldBehavior.NEUTRAL));
        // The Side row, and later the ExtendedHours row, appear only when set, so the list has
        // between 9 and 11 rows.
        if (Side != null) {
            fields.add(new Field<>(FieldFormatUtil.getSideFormatted(context, Side, true), R.string.fieldSideMobile, FieldBehavior.NEUTRAL));
        }
        fields.add(new Field<>(FieldFormatUtil.getQuantityFormatted(context, this), R.string.fieldQuantityMobile, FieldBehavior.NEUTRAL));
        fields.add(new Field<>(FieldFormatUtil.getOrderTypeFormatted(context, Type), R.string.orderTypeMobile, FieldBehavior.NEUTRAL));
        fields.add(new Field<>(FieldFormatUtil.getOrderFullPriceStringFormatted(context, this), R.string.fieldPriceMobile, FieldBehavior.NEUTRAL));
        fields.add(new Field<>(FieldFormatUtil.getTimeInForceFormatted(context, this), R.string.durationFieldMobile, FieldBehavior.NEUTRAL));
        if (ExtendedHours != null) {
            fields.add(new Field<>(FieldFormatUtil.getExtendedHoursFormatted(context, this), R.string.fieldExtendedHoursMobile, FieldBehavior.NEUTRAL));
        }
        fields.add(new Field<>(FieldFormatUtil.getOrderStatusFormatted(context, Status), R.string.fieldStatusMobile, FieldBehavior.NEUTRAL));
        // Filled quantity is passed with precision 0.
        fields.add(new Field<>(FieldFormatUtil.getNumberFormatted(context, ExecutedQuantity, 0), R.string.fieldFilledMobile, FieldBehavior.NEUTRAL));
        fields.add(new Field<>(FieldFormatUtil.getAveragePriceFormatted(context, this, precision), R.string.fieldAveragePriceMobile, FieldBehavior.NEUTRAL));
        // createDateMillis stays null until processDates runs, so call that first or the date row
        // receives null.
        fields.add(new Field<>(FieldFormatUtil.getOrderDateFormatted(context, createDateMillis), R.string.fieldDateMobile, FieldBehavior.NEUTRAL));
        return fields;
    }

    /** Several legs traded as one order (a spread). */
    public boolean isMultileg() {
        // Needs at least two legs. A single leg, or a null list, does not count as multileg.
        return Legs != null && Legs.size() > 1;
    }

    /** Whether an id names this order or one of its legs. */
    public boolean isAssignableId(Long id) {
        // A null id never matches, so callers can pass an unknown id without checking it first.
        if (id == null) {
            return false;
        }
        if (id.equals(getId())) {
            return true;
        }
        // Checks direct legs only, not legs of legs. It expects Legs to be non-null, as the field
        // initializer and parseOptionFields provide.
        for (Order leg : Legs) {
            if (id.equals(leg.getId())) {
                return true;
            }
        }
        return false;
    }

    public OrderStatus getStatus() {
        return Status;
    }

    public OrderType getType() {
        return Type;
    }

    public Double getQuantity() {
        return Quantity;
    }

    public Double getExecutedQuantity() {
        return ExecutedQuantity;
    }

    public Double getPrice() {
        return Price;
    }

    public Double getStopPrice() {
        return StopPrice;
    }

    public Double getAveragePrice() {
        return AveragePrice;
    }

    public OrderTrailingType getTrailingStopAmountType() {
        return TrailingStopAmountType;
    }

    public Double getTrailingStopAmount() {
        return TrailingStopAmount;
    }

    public OrderTrailingType getTrailingLimitAmountType() {
        return TrailingLimitAmountType;
    }

    public Double getTrailingLimitAmount() {
        return TrailingLimitAmount;
    }

    public TimeInForce getTimeInForce() {
        return TimeInForce;
    }

    public ExtendedHours getExtendedHours() {
        return ExtendedHours;
    }

    public List<Order> getLegs() {
        return Legs;
    }

    public void setActiveStatusChanged(boolean activeStatusChanged) {
        this.activeStatusChanged = activeStatusChanged;
    }

    public boolean isOption() {
        return getEtnaSecurityType() == EtnaSecurityType.Option;
    }

    /**
     * Linked orders of a non-option type (e.g. one-cancels-other); option legs make a spread instead.
     */
    public boolean isComplex() {
        // Unlike isMultileg, a single leg is enough here, as long as the order is not an option.
        return !Legs.isEmpty() && !isOption();
    }

    public String getSecurityName() {
        return getSecurity() instanceof WatchListSecurity ? ((WatchListSecurity) getSecurity()).getName() : getSecurity() != null ? getSecurity().getSymbol() : null;
    }

    /**
     * Open orders can still be cancelled or replaced.
     */
    @Override
    public boolean isActionAvailable() {
        // Compares the status code with the codes built from ACTIVE_STATUSES. A null status gives
        // false.
        return Status != null && OrderStatus.getOrderStatusesFromList(OrderStatus.ACTIVE_STATUSES).contains(Status.getOrderStatusCode());
    }

    public void processDates() {
        createDateMillis = parseDate(CreateDate);
    }

    /**
     * An option order takes what it shows from its legs when it has no security of its own.
     */
    public void parseOptionFields() {
        // Replaces a null Legs list with an empty one, so that isComplex, updateLeg and the leg
        // loops can use it.
        if (Legs == null) {
            Legs = new ArrayList<>();
        }
        if (Quantity == null && !Legs.isEmpty()) {
            // Takes the quantity from the first leg only; for example, legs of 5 and 3 give 5. A
            // quantity already set is kept.
            Quantity = Legs.get(0).Quantity;
        }
    }

    public void processLeg(Order parent) {
        // The parent must be non-null; its id is copied even when that id is null.
        ParentId = parent.getId();
        if (AccountId == null) {
            // The leg's own account wins; the parent's account only fills a gap.
            AccountId = parent.AccountId;
        }
        processDates();
        parseOptionFields();
    }

    /**
     * Replaces the leg with the same id, or adds it.
     */
    public void updateLeg(Order child) {
        // Because equals compares ids, remove drops the stored leg with the child's id and add
        // appends the new copy at the end, which moves it; sortLegs restores id order. A child
        // with a null id matches nothing, so it is only appended.
        Legs.remove(child);
        Legs.add(child);
    }

    /**
     * Takes over what the stored version of this order knows and this one does not: its legs and its security.
     */
    public void updateOrder(Order previous) {
        // Keeps this order's current legs and adds only those from previous whose ids it lacks, so
        // fresh leg data wins over stored data.
        for (Order leg : previous.Legs) {
            if (!Legs.contains(leg)) {
                Legs.add(leg);
            }
        }
        // Takes over only a WatchListSecurity; a plain Security on previous is ignored.
        if (getSecurity() == null && previous.getSecurity() instanceof WatchListSecurity) {
            setSecurity((WatchListSecurity) previous.getSecurity());
        }
        // The stored date is used only when this copy has not parsed one of its own.
        if (createDateMillis == null) {
            createDateMillis = previous.createDateMillis;
        }
    }

    /** Newest first, as the server pages orders: the later creation date, then the higher id. */
    public static final Comparator<Order> NEWEST_FIRST = new Comparator<Order>() {
        @Override
        public int compare(Order a, Order b) {
            // Arguments are reversed for descending order, and null dates count as 0, so undated
            // orders come last. For example, with a dated 100 and b dated 200, Long.compare(200,
            // 100) is 1, so b comes first.
            int byDate = Long.compare(b.createDateMillis != null ? b.createDateMillis : 0, a.createDateMillis != null ? a.createDateMillis : 0);
            // On equal dates the higher id comes first, with a null id counting as 0.
            return byDate != 0 ? byDate : Long.compare(b.getId() != null ? b.getId() : 0, a.getId() != null ? a.getId() : 0);
        }
    };

    public void sortLegs() {
        Collections.sort(Legs, new Comparator<Order>() {
            @Override
            public int compare(Order a, Order b) {
                // Sorts by id ascending, with a null id counting as 0 and so sorting first.
                return Long.compare(a.getId() != null ? a.getId() : 0, b.getId() != null ? b.getId() : 0);
            }
        });
    }

    @Override
    public boolean equals(Object o) {
        // An order without an id equals nothing, not even itself, so contains and remove never
        // match it.
        return o instanceof Order && getId() != null && getId().equals(((Order) o).getId());
    }

    @Override
    public int hashCode() {
        // Equal ids give equal hashes, matching equals.
        return getId() != null ? getId().hashCode() : 0;
    }

    /**
     * The streamed order. Its legs come as JSON text in LegsStr (the frame's "Legs" renamed).
     */
    public static class Update extends Order {
        /**
         * Holds the raw JSON text of the legs until processStreamerFormat parses it.
         */
        private String LegsStr;
        private List<Order> initialLegs = new ArrayList<>();

        public void processStreamerFormat() {
            // When the text is null or empty nothing is parsed, and initialLegs stays the empty
            // list.
            if (LegsStr != null && !LegsStr.isEmpty()) {
                List<Order> legs = JsonUtils.readObject(LegsStr, new TypeToken<List<Order>>() {
                });
                if (legs != null) {
                    // Legs without a ParentId get this update's id, so hasParent is true for them;
                    // a ParentId already present is kept.
                    for (Iterator<Order> it = legs.iterator(); it.hasNext(); ) {
                        Order leg = it.next();
                        if (leg.ParentId == null) {
                            leg.ParentId = getId();
                        }
                    }
                    // Parsed legs go to initialLegs, not to Legs, so the order's own leg list is
                    // left untouched.
                    initialLegs = legs;
                }
                // The text is cleared whether or not parsing produced a list, so a second call
                // does nothing.
                LegsStr = null;
            }
        }

        public List<Order> getInitialLegs() {
            return initialLegs;
        }
    }
}
