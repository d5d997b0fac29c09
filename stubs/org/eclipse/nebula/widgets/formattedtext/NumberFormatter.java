// Stand-in for Nebula FormattedText's NumberFormatter, which no registry here serves.
package org.eclipse.nebula.widgets.formattedtext;

import java.text.DecimalFormat;

/**
 * Number formatter for an edit pattern; the pattern is parsed by DecimalFormat, so an invalid
 * pattern throws IllegalArgumentException.
 */
public class NumberFormatter
{
	private final DecimalFormat editFormat;

	public NumberFormatter( String editPattern )
	{
		editFormat = new DecimalFormat( editPattern );
	}
}
