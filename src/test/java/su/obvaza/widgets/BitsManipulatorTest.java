/*
 * Checks the static bit helpers: a null value counts as 0, bit 31 is the int sign bit, and the
 * three-argument setBit sets or clears by its flag.
 */
package su.obvaza.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BitsManipulatorTest {

    @Test
    public void nullCountsAsZero() {
        assertEquals(4, BitsManipulator.setBit(null, 2));
        assertEquals(0, BitsManipulator.clearBit(null, 2));
        assertFalse(BitsManipulator.testBit(null, 0));
    }

    @Test
    public void bit31IsTheSignBit() {
        int value = BitsManipulator.setBit(0, 31);
        assertEquals(Integer.MIN_VALUE, value);
        assertTrue(BitsManipulator.testBit(value, 31));
        assertEquals(0, BitsManipulator.clearBit(value, 31));
    }

    @Test
    public void setBitWithFlagSetsOrClears() {
        // 9 is binary 1001; setting bit 2, worth 4, gives 13, and clearing it from 13 gives 9
        // back.
        assertEquals(13, BitsManipulator.setBit(9, 2, true));
        assertEquals(9, BitsManipulator.setBit(13, 2, false));
    }
}
