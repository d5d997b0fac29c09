/*
 * Enumerates six format codes numbered 1 to 6, with int conversions both ways and toString giving
 * the bare number.
 */
package su.obvaza.widgets.macroparameter;

public enum Format
{
	NORMAL(1),
	ENLARGE(2),
	COMPRESSED(3),
	SMALLER(4),
	DOUBLEWIDTH(5),
	DOUBLEHEIGHT(6);

	private final int value;

	private Format( int value )
	{
		this.value = value;
	}

	public int toInt()
	{
		return value;
	}

	@Override
	public String toString()
	{
		return String.valueOf( value );
	}

	static public boolean isFormat( int value )
	{
		// Relies on the codes being contiguous from NORMAL to DOUBLEHEIGHT.
		if (value >= NORMAL.toInt() && value <= DOUBLEHEIGHT.toInt())
			return true;
		return false;
	}

	static public Format valueOf( int value )
	{
		switch (value)
		{
			case 1:
				return NORMAL;
			case 2:
				return ENLARGE;
			case 3:
				return COMPRESSED;
			case 4:
				return SMALLER;
			case 5:
				return DOUBLEWIDTH;
			case 6:
				return DOUBLEHEIGHT;
			// Unknown codes such as 0 or 7 fall back to NORMAL instead of failing; use isFormat
			// first to tell them apart.
			default:
				return NORMAL;
		}
	}
}
