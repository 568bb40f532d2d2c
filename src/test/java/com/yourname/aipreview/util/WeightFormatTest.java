/*
 * Checks formatTons. Auto mode shows plain tons below 1000, kt from 1000 and Mt from a million,
 * with two decimals. A fixed mode forces its unit even when the number rounds to 0.00, and null
 * acts as auto. Zero or a negative value gives a dash, and Mode.next cycles through four modes
 * starting with T.
 */
package com.yourname.aipreview.util;

import static com.yourname.aipreview.util.WeightFormat.formatTons;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.yourname.aipreview.util.WeightFormat.Mode;

import org.junit.jupiter.api.Test;

class WeightFormatTest {
    @Test
    void autoThresholdsModesAndCycle() {
        assertEquals("999 t", formatTons(999));
        assertEquals("1.50 kt", formatTons(1_500));
        assertEquals("1.00 Mt", formatTons(1_000_000));
        assertEquals("2500 t", formatTons(2_500, Mode.T));
        assertEquals("0.50 kt", formatTons(500, Mode.KT));
        assertEquals("0.00 Mt", formatTons(500, Mode.MT));
        assertEquals("1.00 kt", formatTons(1_000, null));
        assertEquals("—", formatTons(0));
        assertEquals("—", formatTons(-5, Mode.T));
        assertEquals(Mode.T, Mode.AUTO.next());
        assertEquals(Mode.AUTO, Mode.AUTO.next().next().next().next());
    }
}
