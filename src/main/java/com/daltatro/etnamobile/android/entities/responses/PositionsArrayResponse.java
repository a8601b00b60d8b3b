package com.daltatro.etnamobile.android.entities.responses;

import com.daltatro.etnamobile.android.entities.Position;
import java.util.List;

/** GET_POSITIONS reply. */
public class PositionsArrayResponse extends Response<List<Position>> {
}
