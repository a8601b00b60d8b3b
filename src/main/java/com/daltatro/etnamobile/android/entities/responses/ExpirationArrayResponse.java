package com.daltatro.etnamobile.android.entities.responses;

import com.daltatro.etnamobile.android.entities.Expiration;
import java.util.List;

/** GET_EXPIRATIONS reply. */
public class ExpirationArrayResponse extends Response<List<Expiration>> {
}
