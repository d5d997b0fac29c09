/*
 * Supplies the clear control for the TextWithClear base as a one-item toolbar. Its push item shows
 * the clear icon and runs the given clear action when selected. The item's image is created here
 * and disposed together with the item.
 */
package su.obvaza.widgets;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class TextWithClearToolbar extends TextWithClear
{

	public TextWithClearToolbar( final Composite parent )
	{
		super( parent );
	}

	public TextWithClearToolbar( final Composite parent, final String initText )
	{
		super( parent, initText );
	}

	@Override
	protected Control createClearText( final Composite parent, final Action clearTextAction )
	{
		ToolBar toolbar = new ToolBar( parent, SWT.NONE );
		// Left and centre alignment without grabbing keeps the toolbar at its preferred size next
		// to the text.
		GridDataFactory.fillDefaults().align( SWT.LEFT, SWT.CENTER ).applyTo( toolbar );
		final ToolItem item = new ToolItem( toolbar, SWT.PUSH );
		item.setImage( JFaceResources.getImageRegistry()
				.getDescriptor(CLEAR_ICON).createImage() );
		// The image is owned by this item and freed with it.
		item.addDisposeListener( new DisposeListener()
		{
			@Override
			public void widgetDisposed( DisposeEvent e )
			{
				// The image is read back from the item, so replacing it later with a shared image
				// would dispose that shared image instead.
				item.getImage().dispose();
			}
		} );
		item.addSelectionListener( new SelectionAdapter()
		{
			@Override
			public void widgetSelected( SelectionEvent e )
			{
				clearTextAction.run();
			}
		} );
		return toolbar;
	}
}
