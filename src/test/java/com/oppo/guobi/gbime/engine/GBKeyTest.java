/*
 * Checks GBKey.virtualToGBMMIKey. Digit and letter keys map to their characters, the phonetic and
 * separator keys pass through unchanged, Enter and Back map to fixed engine codes, and Menu maps
 * to 0.
 */
package com.oppo.guobi.gbime.engine;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GBKeyTest {

    @Test
    public void mapsImeKeysToEngineKeys() {
        assertEquals('7', GBKey.virtualToGBMMIKey(GBKey.KEY_7));
        assertEquals('a', GBKey.virtualToGBMMIKey(GBKey.KEY_LC_A));
        assertEquals('Z', GBKey.virtualToGBMMIKey(GBKey.KEY_UC_Z));
        assertEquals(GBKey.KEY_PHONETIC_26_10, GBKey.virtualToGBMMIKey(GBKey.KEY_PHONETIC_26_10));
        assertEquals(GBKey.KEY_SEPARATOR, GBKey.virtualToGBMMIKey(GBKey.KEY_SEPARATOR));
        assertEquals(0x8f, GBKey.virtualToGBMMIKey(GBKey.KEY_ENTER));
        assertEquals(9, GBKey.virtualToGBMMIKey(GBKey.KEY_BACK));
        assertEquals(0, GBKey.virtualToGBMMIKey(GBKey.KEY_MENU));
    }
}
