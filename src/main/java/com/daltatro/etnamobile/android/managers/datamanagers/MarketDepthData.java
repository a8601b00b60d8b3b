/*
 * Declares market depth reads: the trades patch as a list of Quote, and the depth entries of one
 * SideType, beside BaseData's lifecycle.
 */
package com.daltatro.etnamobile.android.managers.datamanagers;

import com.daltatro.etnamobile.android.entities.MarketDepthUpdateEntity;
import com.daltatro.etnamobile.android.entities.Quote;

import java.util.List;

public interface MarketDepthData extends BaseData {
    List<Quote> getTradesDataPatch();

    List<MarketDepthUpdateEntity> getDataFor(MarketDepthUpdateEntity.SideType side);
}
