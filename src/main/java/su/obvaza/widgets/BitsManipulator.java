/*
 * Static helpers that set, clear or test a single bit of an Integer, reading null as 0.
 */
package su.obvaza.widgets;

public class BitsManipulator {

    public static int clearBit(Integer value, int index) {
        value = value == null ? 0 : value;
        // Example: clearBit(7, 0) gives 7 & ~1 = 6. Java shifts use only the low five bits of
        // index.
        int mask = ~(1 << index);
        return value & mask;
    }

    public static int setBit(Integer value, int index) {
        value = value == null ? 0 : value;
        int mask = 1 << index;
        return value | mask;
    }

    public static int setBit(Integer value, int index, boolean bit) {
        if (bit) {
            return setBit(value, index);
        } else {
            return clearBit(value, index);
        }
    }

    /**
     * True only when that bit is 1, so testBit(null, n) is false.
     */
    public static boolean testBit(Integer value, int index) {
        value = value == null ? 0 : value;
        int mask = 1 << index;

        if ((mask & value) == mask) {
            return true;
        } else {
            return false;
        }
    }
}
