package com.daltatro.etnamobile.android.entities.responses;

import com.daltatro.etnamobile.android.entities.Option;
import java.util.List;

/** GET_OPTIONS reply. */
public class OptionsArrayResponse extends Response<List<Option>> {
}
