/*
 * Checks that NumberFormatterFactory.createNumberFormatter() completes and returns a non-null
 * formatter.
 */
package su.obvaza.widgets.factory;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class NumberFormatterFactoryTest {

    @Test
    public void buildsFormatterFromItsMoneyPattern() {
        assertNotNull(NumberFormatterFactory.createNumberFormatter());
    }
}
