package com.daltatro.etnamobile.android.entities.enums;

import com.daltatro.etnamobile.android.R;

/** Security type. Securities carry it as the declaration index (Type), so the order is the server's numbering. */
public enum EtnaSecurityType {
    /**
     * Securities carry the declaration index as Type, so inserting, removing or reordering
     * constants changes the meaning of every later Type.
     */
    CommonStock(R.string.securityTypeCommonStock),
    ExchangeTradedFund(R.string.securityTypeExchangeTradedFund),
    Option(R.string.securityTypeOption),
    Index(R.string.securityTypeIndex),
    Future(R.string.securityTypeFuture),
    ForeignExchangeContract(R.string.securityTypeForeignExchangeContract);

    private final int nameResId;

    EtnaSecurityType(int nameResId) {
        this.nameResId = nameResId;
    }

    public int getNameResId() {
        return nameResId;
    }
}
