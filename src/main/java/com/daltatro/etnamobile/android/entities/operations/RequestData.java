package com.daltatro.etnamobile.android.entities.operations;

import java.io.Serializable;

/**
 * Base of every REST request body; on its own it is the empty body of the service address request.
 */
public class RequestData implements Serializable {
}
