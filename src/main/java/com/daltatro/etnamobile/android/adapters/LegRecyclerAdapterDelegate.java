package com.daltatro.etnamobile.android.adapters;

import com.daltatro.etnamobile.android.entities.Security;

/**
 * What the option ticket does for a leg row beyond editing it.
 */
public interface LegRecyclerAdapterDelegate {
    /**
     * Called from a leg row's alert button with that leg's security. The button is only shown when
     * the leg has a security.
     */
    void onCreateAlert(Security security);
}
