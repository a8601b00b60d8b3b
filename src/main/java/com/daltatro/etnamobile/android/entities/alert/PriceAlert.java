package com.daltatro.etnamobile.android.entities.alert;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.entities.Quote;
import com.daltatro.etnamobile.android.entities.Security;

import java.io.Serializable;

/**
 * A price alert of the user: a trigger on one security and the alert's state.
 */
public class PriceAlert implements Serializable {
    public enum Type {
        New, Stopped, Completed, Expired
    }

    private Long Id;
    private Type Type;
    private Trigger Trigger;
    private Long CreateDate;

    public PriceAlert(Long id) {
        Id = id;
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

    @Override
    public boolean equals(Object o) {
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

    /**
     * "Field Operator Argument" on the security SecurityId, e.g. Last GreaterOrEqual 150, until
     * ExpirationDate (epoch ms). Field and Operator travel as FieldType and OperatorType names.
     */
    public static class Trigger implements Serializable {
        public enum FieldType {
            Last(R.string.alertFieldLastMobile), Bid(R.string.alertFieldBidMobile), Ask(R.string.alertFieldAskMobile);

            private final int nameResourceId;

            FieldType(int nameResourceId) {
                this.nameResourceId = nameResourceId;
            }

            public int getNameResourceId() {
                return nameResourceId;
            }
        }

        public enum OperatorType {
            GreaterOrEqual(R.string.alertOperatorGreaterOrEqualMobile), LessOrEqual(R.string.alertOperatorLessOrEqualMobile);

            private final int nameResourceId;

            OperatorType(int nameResourceId) {
                this.nameResourceId = nameResourceId;
            }

            public int getNameResourceId() {
                return nameResourceId;
            }
        }

        private Long SecurityId;
        private String Field;
        private String Operator;
        private Double Argument;
        private long ExpirationDate;
        private transient Security security;
        private transient Quote quote;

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

        @Override
        public String toString() {
            return SecurityId + " " + Field + " " + Operator + " " + Argument;
        }
    }
}
