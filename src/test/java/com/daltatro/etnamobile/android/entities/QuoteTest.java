/*
 * Checks two Quote behaviours: the rise, fall or neutral marker that updateQuote derives from the
 * change percent, and that the copy constructor keeps the key and signature of a quote read
 * straight from stream JSON.
 */
package com.daltatro.etnamobile.android.entities;

import static org.junit.Assert.assertEquals;

import com.daltatro.etnamobile.android.entities.enums.FieldBehavior;
import com.daltatro.etnamobile.android.utils.JsonUtils;

import org.junit.Test;

public class QuoteTest {

    @Test
    public void theChangePercentMarkerFollowsItsSign() {
        // A change of 0.0 gives NEUTRAL, 0.5 gives RISE and -0.5 gives FALL.
        assertEquals(FieldBehavior.NEUTRAL, updated("0.0").getChangePcChangeValue());
        assertEquals(FieldBehavior.RISE, updated("0.5").getChangePcChangeValue());
        assertEquals(FieldBehavior.FALL, updated("-0.5").getChangePcChangeValue());
    }

    @Test
    public void aCopyKeepsTheKeyOfAStreamedQuoteWhoseSecurityIsNotBuiltYet() {
        // The JSON holds only key, signature and last price, so no security object is built for
        // it.
        Quote streamed = JsonUtils.readObject("{\"Key\":7,\"Signature\":\"ACME\",\"Last\":10.0}", Quote.class);
        Quote copy = new Quote(streamed);
        assertEquals(Long.valueOf(7L), copy.getKey());
        assertEquals("ACME", copy.getSignature());
    }

    /**
     * Updates an empty Quote from a parsed one carrying key 1, last 10.0 and the given ChangePc,
     * so the marker comes from updateQuote itself.
     */
    private static Quote updated(String changePc) {
        Quote quote = new Quote();
        quote.updateQuote(JsonUtils.readObject("{\"Key\":1,\"Last\":10.0,\"ChangePc\":" + changePc + "}", Quote.class));
        return quote;
    }
}
