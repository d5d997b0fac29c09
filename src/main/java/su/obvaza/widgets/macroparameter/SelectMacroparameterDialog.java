/*
 * Popup dialog opened at a given point that lists one MacroparameterBar per entry inside a
 * vertically scrolling area. Pressing a bar stores its macroparameter and closes with OK. Losing
 * activation closes with CANCEL. Callers read the choice through getMacroparameter after open
 * returns; it stays null if nothing was picked.
 */
package su.obvaza.widgets.macroparameter;

import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

import su.obvaza.yuki.discount.macroparameter.domain.xml.Macroparameter;

public class SelectMacroparameterDialog extends Dialog
{
	private List<Macroparameter> macroparameters;
	private Macroparameter macroparameter;
	private Point location;

	protected SelectMacroparameterDialog( Shell parentShell, List<Macroparameter> macroparameters, Point location )
	{
		super( parentShell );
		this.macroparameters = macroparameters;
		this.location = location;
	}

	@Override
	protected void setShellStyle( int newShellStyle )
	{
		// The requested style is ignored and the same fixed style value is always used.
		super.setShellStyle( 47 );
	}

	@Override
	protected Point getInitialLocation( Point initialSize )
	{
		// Places the dialog at the point given by the caller instead of centring it on the parent.
		return location;
	}

	@Override
	protected void configureShell( Shell newShell )
	{
		// closing the dialog as soon as it loses focus
		newShell.addListener( SWT.Deactivate, new Listener()
		{

			@Override
			public void handleEvent( Event event )
			{
				// The return code is set before close, so open reports CANCEL when the user clicks
				// elsewhere.
				setReturnCode( Dialog.CANCEL );
				close();
			}
		} );
		super.configureShell( newShell );
		newShell.setText( "Макропараметры" );
	}

	@Override
	protected Control createContents( Composite parent )
	{
		final ScrolledComposite scrolledComposite = new ScrolledComposite( parent, SWT.BORDER | SWT.V_SCROLL );
		GridDataFactory.fillDefaults().grab( true, true ).applyTo( scrolledComposite );
		final Composite composite = new Composite( scrolledComposite, SWT.BORDER );
		GridLayoutFactory.swtDefaults().applyTo( composite );
		GridDataFactory.fillDefaults().grab( true, true ).applyTo( composite );
		// An empty list leaves an empty scroll area; no bars are created.
		for (final Macroparameter macro : macroparameters)
		{
			MacroparameterBar bar = new MacroparameterBar( composite, SWT.BORDER )
			{
				@Override
				protected void doSelected()
				{
					// The field is set before okPressed closes the dialog, so it already holds the
					// choice when open returns OK.
					macroparameter = macro;
					okPressed();
				}
			};
			bar.setTitle( macro.getTitle() );
			bar.setMacro( macro.getMacro() );
			bar.setDescription( macro.getDescription() );
			GridDataFactory.fillDefaults().grab( true, false ).applyTo( bar );
		}

		scrolledComposite.setContent( composite );
		scrolledComposite.setExpandVertical( true );
		scrolledComposite.setExpandHorizontal( true );

		// The minimum size is recomputed from the current client width on each resize, so bars
		// fill the width and the vertical scroll bar appears only when their total height exceeds
		// the area.
		scrolledComposite.addControlListener( new ControlAdapter()
		{
			public void controlResized( ControlEvent e )
			{
				Rectangle r = scrolledComposite.getClientArea();
				scrolledComposite.setMinSize( composite.computeSize( r.width, SWT.DEFAULT ) );
			}
		} );

		return composite;
	}

	public Macroparameter getMacroparameter()
	{
		return macroparameter;
	}
}
