package com.daltatro.etnamobile.android.entities.responses;

import com.daltatro.etnamobile.android.entities.StrategySession;
import java.util.List;

/** GET_STRATEGIES reply. */
public class StrategyResponse extends Response<List<StrategySession>> {
}
