/*
 * Pairs a DateTime field, time-only and short with a drop-down by default, with a check box in a
 * two-column grid without margins. The flag decides whether the check box comes before or after
 * the time field. setEnabled keeps the time field disabled while the box is ticked.
 */
package su.obvaza.widgets;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;

public class TimeWithEmpyBox extends Composite
{

	private DateTime dateTime;
	private Button checkBox;

	public TimeWithEmpyBox( Composite parent, int style )
	{
		this( parent, style, false );
		// Only this constructor gives the check box a text; the other two leave it blank.
		getCheckBox().setText("не указана");
	}

	public TimeWithEmpyBox( Composite parent, int style, boolean firstCheckBox )
	{
		this( parent, style, SWT.TIME | SWT.SHORT | SWT.DROP_DOWN, firstCheckBox );
	}

	public TimeWithEmpyBox( Composite parent, int style, int dateTimeStyle, boolean firstCheckBox )
	{
		super( parent, style );
		GridLayoutFactory.swtDefaults().margins( 0, 0 ).numColumns( 2 ).applyTo( this );
		if (firstCheckBox)
		{
			checkBox = new Button( this, SWT.CHECK );
			dateTime = new DateTime( this, dateTimeStyle );
		}
		else
		{
			dateTime = new DateTime( this, dateTimeStyle );
			checkBox = new Button( this, SWT.CHECK );
		}
		// Only the time field grabs spare width; the check box keeps its preferred size.
		GridDataFactory.fillDefaults().grab( true, false ).applyTo( dateTime );
	}

	public DateTime getDateTime()
	{
		return dateTime;
	}

	public Button getCheckBox()
	{
		return checkBox;
	}

	@Override
	public void setEnabled( boolean enabled )
	{
		super.setEnabled( enabled );
		dateTime.setEnabled( enabled );
		checkBox.setEnabled( enabled );
		// On enabling, the time field follows the check box: ticked means disabled. The rule is
		// applied only at this call.
		if (enabled)
			dateTime.setEnabled( !checkBox.getSelection() );
	}
}
