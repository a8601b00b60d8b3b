package com.daltatro.etnamobile.android.entities;

import com.daltatro.etnamobile.android.entities.responses.SignalsPage;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The signals of a strategy session loaded so far, and how many the server has in all. Pages and
 * streamed signals are added on the messaging thread while the screen reads the list, so it is copied on write.
 */
public class SignalsBook implements Serializable {
    private final List<StrategySignal> signals = new CopyOnWriteArrayList<>();
    private int signalsCount;

    public List<StrategySignal> getSignals() {
        return signals;
    }

    /**
     * Adds the page's signals, each replacing a loaded one with the same id.
     */
    public void update(SignalsPage page) {
        // A page without a signal list still updates the total below.
        if (page.getSignals() != null) {
            for (StrategySignal signal : page.getSignals()) {
                // Each replacement moves the signal to the end of the list. On a copy-on-write
                // list, every remove and add copies the array.
                for (int i = 0; i < signals.size(); i++) {
                    if (signals.get(i).getId().equals(signal.getId())) {
                        signals.remove(i);
                        break;
                    }
                }
                signals.add(signal);
            }
        }
        // The page's total overwrites any count raised by incSignalsCount.
        signalsCount = page.getTotalCount();
    }

    /** How many signals the server has in all. */
    public int getSignalsCount() {
        return signalsCount;
    }

    /**
     * Raises the total by one; the next page's total replaces it.
     */
    public void incSignalsCount() {
        signalsCount++;
    }

    public void clear() {
        signals.clear();
        signalsCount = 0;
    }
}
