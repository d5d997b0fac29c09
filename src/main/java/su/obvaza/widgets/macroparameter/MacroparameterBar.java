/*
 * Shows one macroparameter as a bordered bar holding a centred CLabel, with the title as text and
 * the description as tooltip. A mouse press on the label calls doSelected, an empty hook for
 * subclasses. The macro string is only stored for callers. When enabled, the label has a gradient
 * with gray edges; when disabled, a flat widget background. The label font is one point smaller
 * than the system font and is freed when the label is disposed.
 */
package su.obvaza.widgets.macroparameter;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class MacroparameterBar extends Composite
{
	private String title = "<title>";
	private String macro;
	private String description = "<description>";
	private CLabel titleControl;

	public MacroparameterBar( Composite parent )
	{
		this( parent, SWT.BORDER );
	}

	public MacroparameterBar( Composite parent, int style )
	{
		super( parent, style );
		createContents();
	}

	private void setEnableBackground()
	{
		// Four colours need three percentages: the gradient goes gray to widget background by 20%,
		// stays flat until 80%, then returns to gray at 100%.
		titleControl.setBackground(
				new Color[]
						{
								getDisplay().getSystemColor( SWT.COLOR_GRAY ),
								getDisplay().getSystemColor( SWT.COLOR_WIDGET_BACKGROUND ),
								getDisplay().getSystemColor( SWT.COLOR_WIDGET_BACKGROUND ),
								getDisplay().getSystemColor( SWT.COLOR_GRAY )
						},
				new int[]
						{
								20, 80, 100
						} );
	}

	private void createContents()
	{
		GridLayoutFactory.swtDefaults().margins( 0, 0 ).applyTo( this );

		titleControl = new CLabel( this, SWT.CENTER );
		titleControl.setText( title );
		titleControl.setToolTipText( description );
		setEnableBackground();
		// Copies name and style from the first system FontData and lowers the height by one, so a
		// 9 pt system font gives 8 pt.
		titleControl.setFont(
				new Font(
						getDisplay(),
						getDisplay().getSystemFont().getFontData()[0].getName(),
						getDisplay().getSystemFont().getFontData()[0].getHeight() - 1,
						getDisplay().getSystemFont().getFontData()[0].getStyle() ) );
		// The font belongs to this bar and is freed with its label.
		titleControl.addListener( SWT.Dispose, new Listener()
		{
			@Override
			public void handleEvent( Event event )
			{
				// This font was created for the label, so disposing it here is needed; the shared
				// system font is never set on the label.
				titleControl.getFont().dispose();
			}
		} );
		titleControl.setMargins( 2, 0, 2, 0 );
		titleControl.addListener( SWT.MouseDown, new Listener()
		{
			@Override
			public void handleEvent( Event event )
			{
				doSelected();
			}
		} );
		GridDataFactory.fillDefaults().align( SWT.FILL, SWT.FILL ).grab( true, true ).applyTo( titleControl );
	}

	/**
	 * Called on every mouse press on the title; subclasses override it to react to selection.
	 */
	protected void doSelected()
	{}

	public String getTitle()
	{
		return title;
	}

	public void setTitle( String title )
	{
		this.title = title;
		titleControl.setText( title );
	}

	public String getMacro()
	{
		return macro;
	}

	public void setMacro( String macro )
	{
		this.macro = macro;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription( String description )
	{
		this.description = description;
		titleControl.setToolTipText( description );
	}

	@Override
	public void setEnabled( boolean enabled )
	{
		// Disabling flattens the background because a disabled CLabel keeps its gradient
		// otherwise.
		if (enabled)
			setEnableBackground();
		else
			titleControl.setBackground( getDisplay().getSystemColor( SWT.COLOR_WIDGET_BACKGROUND ) );
		super.setEnabled( enabled );
	}

}
