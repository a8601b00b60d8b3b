/*
 * Models a price alert of the user: an id, a lifecycle state, a creation time and a Trigger that
 * describes the condition on one security's last, bid or ask price. The trigger stores its field
 * and operator as enum names and its expiry as epoch milliseconds. It keeps the resolved Security
 * and Quote only in transient fields, which Java serialization leaves out. getDetailsFields turns
 * an alert into labelled rows for a screen, the Comparator orders alerts newest first, and
 * equality rests on the id alone.
 */
package com.daltatro.etnamobile.android.entities.alert;

import android.content.Context;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.entities.Field;
import com.daltatro.etnamobile.android.entities.enums.FieldBehavior;
import com.daltatro.etnamobile.android.utils.DateUtil;
import com.daltatro.etnamobile.android.utils.FieldFormatUtil;
import com.daltatro.etnamobile.android.entities.Quote;
import com.daltatro.etnamobile.android.entities.Security;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A price alert of the user: a trigger on one security and the alert's state.
 */
public class PriceAlert implements Serializable {
    /**
     * Lifecycle states of an alert; isActionAvailable treats only New and Stopped as live.
     */
    public enum Type {
        New, Stopped, Completed, Expired
    }

    private Long Id;
    private Type Type;
    private Trigger Trigger;
    private Long CreateDate;

    /**
     * Only the id is set; the type, trigger and creation date stay null.
     */
    public PriceAlert(Long id) {
        Id = id;
    }

    /** A copy of the alert in another state (start / stop). */
    public PriceAlert(PriceAlert alert, Type type) {
        // The copy shares the source alert's Trigger object rather than copying it, so changes to
        // one trigger show in both alerts.
        Id = alert.Id;
        Type = type;
        Trigger = alert.Trigger;
        CreateDate = alert.CreateDate;
    }

    public Long getId() {
        return Id;
    }

    public Type getType() {
        return Type;
    }

    public Trigger getTrigger() {
        return Trigger;
    }

    /** The rows of the alert's details screen: symbol, condition, state, created and expiry dates. */
    public List<Field> getDetailsFields(Context context) {
        List<Field> fields = new ArrayList<>();
        // Each row falls back to the formatter's null placeholder when its value is missing, so
        // the list always holds five rows in the same order.
        Security security = Trigger != null ? Trigger.getSecurity() : null;
        fields.add(new Field<>(security != null ? security.getSymbolDisplay() : FieldFormatUtil.getNullPrettyValue(context),
                R.string.fieldSymbolMobile, FieldBehavior.NEUTRAL));
        fields.add(new Field<>(Trigger != null ? FieldFormatUtil.getAlertTriggerFormatted(context, Trigger) : FieldFormatUtil.getNullPrettyValue(context),
                R.string.fieldConditionMobile, FieldBehavior.NEUTRAL));
        fields.add(new Field<>(Type != null ? Type.name() : FieldFormatUtil.getNullPrettyValue(context), R.string.fieldStatusMobile, FieldBehavior.NEUTRAL));
        fields.add(new Field<>(FieldFormatUtil.getAlertCreateDateFormatted(context, CreateDate), R.string.fieldDateMobile, FieldBehavior.NEUTRAL));
        // An ExpirationDate of 0 means no expiry, because the Trigger constructor stores 0 for a
        // null date; only positive values are formatted.
        fields.add(new Field<>(Trigger != null && Trigger.ExpirationDate > 0
                ? DateUtil.getAlertExpirationDateFormatter().format(new Date(Trigger.ExpirationDate)) : FieldFormatUtil.getNullPrettyValue(context),
                R.string.fieldExpirationMobile, FieldBehavior.NEUTRAL));
        return fields;
    }

    public void setTrigger(Trigger trigger) {
        Trigger = trigger;
    }

    /** Only a live alert (New or Stopped) can be changed, stopped or started. */
    public boolean isActionAvailable() {
        // A null state counts as not live.
        if (Type == null) {
            return false;
        }
        switch (Type) {
            case New:
            case Stopped:
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean equals(Object o) {
        // Equality depends only on the id, and an alert whose id is null equals no alert; hashCode
        // gives such an alert 0.
        return o instanceof PriceAlert && Id != null && Id.equals(((PriceAlert) o).Id);
    }

    @Override
    public int hashCode() {
        return Id != null ? Id.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "PriceAlert{" + Id + ", " + Type + ", " + Trigger + "}";
    }

    /** Newest first (by creation date, then id); alerts with no date last. */
    public static class Comparator implements java.util.Comparator<PriceAlert> {
        @Override
        public int compare(PriceAlert a, PriceAlert b) {
            // A missing creation date becomes Long.MIN_VALUE, so it sorts after every dated alert.
            // For example, with dates 100 for a and 200 for b, Long.compare(200, 100) returns 1,
            // which puts the alert dated 200 first.
            long da = a.CreateDate != null ? a.CreateDate : Long.MIN_VALUE, db = b.CreateDate != null ? b.CreateDate : Long.MIN_VALUE;
            // Equal dates fall back to the id, larger first, with a null id treated as 0: ids 7
            // and 3 with the same date put 7 first.
            return da != db ? Long.compare(db, da) : Long.compare(b.Id != null ? b.Id : 0, a.Id != null ? a.Id : 0);
        }
    }

    /**
     * "Field Operator Argument" on the security SecurityId, e.g. Last GreaterOrEqual 150, until
     * ExpirationDate (epoch ms). Field and Operator travel as FieldType and OperatorType names.
     */
    public static class Trigger implements Serializable {
        /**
         * Each field pairs the string resource of its label with the id of the radio button that
         * selects it; getByButtonId maps a checked button back to its field.
         */
        public enum FieldType {
            Last(R.string.alertFieldLastMobile, R.id.alertFieldLastBtn), Bid(R.string.alertFieldBidMobile, R.id.alertFieldBidBtn),
            Ask(R.string.alertFieldAskMobile, R.id.alertFieldAskBtn);

            private final int nameResourceId;
            private final int buttonId;

            FieldType(int nameResourceId, int buttonId) {
                this.nameResourceId = nameResourceId;
                this.buttonId = buttonId;
            }

            public int getButtonID() {
                return buttonId;
            }

            /** The field of a field radio button; null for any other id. */
            public static FieldType getByButtonId(int buttonId) {
                // Scans the three constants in order and returns the first whose button id
                // matches.
                for (FieldType type : values()) {
                    if (type.buttonId == buttonId) {
                        return type;
                    }
                }
                return null;
            }

            public int getNameResourceId() {
                return nameResourceId;
            }
        }

        /**
         * Pairs a label and a radio button for each comparison, in the same way as FieldType.
         */
        public enum OperatorType {
            GreaterOrEqual(R.string.alertOperatorGreaterOrEqualMobile, R.id.alertOperatorGTEQBtn),
            LessOrEqual(R.string.alertOperatorLessOrEqualMobile, R.id.alertOperatorLTEQBtn);

            private final int nameResourceId;
            private final int buttonId;

            OperatorType(int nameResourceId, int buttonId) {
                this.nameResourceId = nameResourceId;
                this.buttonId = buttonId;
            }

            public int getButtonID() {
                return buttonId;
            }

            /** The operator of an operator radio button; null for any other id. */
            public static OperatorType getByButtonId(int buttonId) {
                for (OperatorType type : values()) {
                    if (type.buttonId == buttonId) {
                        return type;
                    }
                }
                return null;
            }

            public int getNameResourceId() {
                return nameResourceId;
            }
        }

        private Long SecurityId;
        private String Field;
        private String Operator;
        private Double Argument;
        /**
         * Epoch milliseconds, or 0 when no expiry was given; the field is a primitive, so it is
         * never null.
         */
        private long ExpirationDate;
        /**
         * Both fields are transient, so they are null after deserialization until the setters fill
         * them again; SecurityId keeps the link to the security.
         */
        private transient Security security;
        private transient Quote quote;

        public Trigger(Security security, String field, String operator, Double argument, Date expirationDate) {
            this.security = security;
            // The id is copied out of the security so that it survives when the transient security
            // is dropped.
            SecurityId = security != null ? security.getId() : null;
            Field = field;
            Operator = operator;
            Argument = argument;
            ExpirationDate = expirationDate != null ? expirationDate.getTime() : 0;
        }

        public long getExpirationDate() {
            return ExpirationDate;
        }

        public Long getSecurityId() {
            return SecurityId;
        }

        public Security getSecurity() {
            return security;
        }

        public void setSecurity(Security security) {
            this.security = security;
        }

        public FieldType getField() {
            // Enum valueOf throws IllegalArgumentException when the stored name matches no
            // constant; a null name gives null.
            return Field != null ? FieldType.valueOf(Field) : null;
        }

        public OperatorType getOperator() {
            return Operator != null ? OperatorType.valueOf(Operator) : null;
        }

        public Double getArgument() {
            return Argument;
        }

        public Quote getQuote() {
            return quote;
        }

        public void setQuote(Quote quote) {
            this.quote = quote;
        }

        @Override
        public String toString() {
            // Prints the raw stored strings and the security id, not the transient security.
            return SecurityId + " " + Field + " " + Operator + " " + Argument;
        }
    }
}
