package com.daltatro.etnamobile.android.entities;

import java.io.Serializable;

/**
 * Base of the addresses kept in the session: the REST service address and the streaming ones.
 */
public abstract class AddressData implements Serializable {
}
