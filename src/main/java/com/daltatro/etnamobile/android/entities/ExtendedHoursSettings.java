package com.daltatro.etnamobile.android.entities;

import com.daltatro.etnamobile.android.entities.enums.ExtendedHours;
import com.daltatro.etnamobile.android.entities.enums.TimeInForce;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extended hours choices (application setting "ExtendedHoursSettings"): the security types they apply to
 * (EtnaSecurityType names, "Spread" for a stock and option order), the choices per time in force name, and
 * whether a choice shows only in the market states it belongs to.
 */
public class ExtendedHoursSettings implements Serializable {
    private List<String> SecurityTypes = new ArrayList<>();
    private Map<String, List<ExtendedHours>> ByTimeInForce = new HashMap<>();
    private boolean ByMarketStatus;

    public Collection<String> getSecurityTypes() {
        // A setting without the list reads as empty. The new list is not stored, so adding to it
        // changes nothing.
        return SecurityTypes != null ? SecurityTypes : new ArrayList<String>();
    }

    public Iterable<ExtendedHours> getByTimeInForce(TimeInForce timeInForce) {
        // Keys are TimeInForce constant names. A null time in force, or a name with no entry,
        // gives an empty result, never null.
        List<ExtendedHours> values = timeInForce != null && ByTimeInForce != null ? ByTimeInForce.get(timeInForce.name()) : null;
        return values != null ? values : new ArrayList<ExtendedHours>();
    }

    public boolean isByMarketStatus() {
        return ByMarketStatus;
    }
}
