package com.daltatro.etnamobile.android.entities.operations;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SecurityListOperation extends RequestData {

    private String Ticket;
    private List<Long> SecurityIds;

    /**
     * The collection's order is kept, and a null collection throws.
     */
    public SecurityListOperation(String ticket, Collection<Long> securityIds) {
        Ticket = ticket;
        // copied: a map's key set view is not Serializable
        SecurityIds = new ArrayList<>(securityIds);
    }
}
