package com.daltatro.etnamobile.android.entities;

import com.daltatro.etnamobile.android.entities.enums.TimeInForce;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The durations the tickets offer (application setting "TimeInForceSettings"); every value by default. */
public class TimeInForceSettings implements Serializable {
    /**
     * A mutable copy of every TimeInForce value, so the list can be changed without touching the
     * enum.
     */
    private List<TimeInForce> TimeInForceValues = new ArrayList<>(Arrays.asList(TimeInForce.values()));

    public List<TimeInForce> getTimeInForceValues() {
        // When the field is null, a new empty list is returned and not stored, so additions to it
        // are lost.
        return TimeInForceValues != null ? TimeInForceValues : new ArrayList<TimeInForce>();
    }
}
