/*
 * Creates a Nebula number formatter with thousands grouping and exactly two decimal places.
 */
package su.obvaza.widgets.factory;

import org.eclipse.nebula.widgets.formattedtext.NumberFormatter;

public class NumberFormatterFactory
{
	static public NumberFormatter createNumberFormatter()
	{
		return new NumberFormatter( "#,###,###,##0.00" );
	}
}
