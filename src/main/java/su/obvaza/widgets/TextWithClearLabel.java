/*
 * Supplies the clear control for the TextWithClear base as a plain Label that behaves like a push
 * button. The label swaps between three images on hover, press and release. It runs the given
 * clear action only when the mouse is released inside its bounds. All three images are created
 * here and freed when the label is disposed. Its accessible role is reported as a push button, so
 * assistive tools treat it as one.
 */
package su.obvaza.widgets;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

public class TextWithClearLabel extends TextWithClear
{

	public TextWithClearLabel( final Composite parent )
	{
		super( parent );
	}

	public TextWithClearLabel( final Composite parent, final String initText )
	{
		super( parent, initText );
	}

	@Override
	protected Control createClearText( final Composite parent, final Action clearTextAction )
	{
		final Image inactiveImage = JFaceResources.getImageRegistry()
				.getDescriptor(DISABLED_CLEAR_ICON).createImage();
		final Image activeImage = JFaceResources.getImageRegistry()
				.getDescriptor(CLEAR_ICON).createImage();
		// The pressed image is a gray copy of the active image, so it depends on activeImage
		// existing first and must still be disposed on its own.
		final Image pressedImage = new Image( getDisplay(), activeImage, SWT.IMAGE_GRAY );
		final Label clearButton = new Label( parent, SWT.NONE );
		clearButton.setDragDetect( false );
		GridData data = new GridData( SWT.BEGINNING, SWT.CENTER, false, false );
		clearButton.setLayoutData( data );
		clearButton.setImage( inactiveImage );
		// Uses the list background colour rather than the parent's default, so the icon area does
		// not show a differently coloured box.
		clearButton.setBackground( parent.getDisplay().getSystemColor( SWT.COLOR_LIST_BACKGROUND ) );
		clearButton.setToolTipText( "Очистить" );
		clearButton.addListener( SWT.MouseEnter, new Listener()
		{
			public void handleEvent( Event e )
			{
				clearButton.setImage( activeImage );
			}
		} );

		clearButton.addListener( SWT.MouseExit, new Listener()
		{
			public void handleEvent( Event e )
			{
				clearButton.setImage( inactiveImage );
			}
		} );

		clearButton.addMouseListener( new MouseAdapter()
		{
			@Override
			public void mouseUp( MouseEvent e )
			{
				// Release always restores the inactive image, whether or not the pointer is still
				// inside. Because the action runs only for an inside release, pressing and then
				// dragging off the label cancels the click.
				clearButton.setImage( inactiveImage );
				if (isMouseInButton( e ))
				{
					clearTextAction.run();
				}
			}

			@Override
			public void mouseDown( MouseEvent e )
			{
				// A press outside the bounds cannot normally reach here, but the check keeps the
				// pressed look tied to the same rule as the click.
				clearButton.setImage( isMouseInButton( e ) ? pressedImage : inactiveImage );
			}

			private boolean isMouseInButton( MouseEvent e )
			{
				// Event coordinates are relative to the label, so inside means 0 <= x < width and
				// 0 <= y < height; on a 16x16 label, x = 15 is inside and x = 16 is outside.
				Point buttonSize = clearButton.getSize();
				if (e.x >= 0 && e.x < buttonSize.x && e.y >= 0 && e.y < buttonSize.y)
				{
					return true;
				}
				return false;
			}
		} );

		clearButton.addDisposeListener( new DisposeListener()
		{
			public void widgetDisposed( DisposeEvent e )
			{
				// All three images come from createImage or the Image copy constructor, so they
				// hold native resources that would leak without these calls.
				inactiveImage.dispose();
				activeImage.dispose();
				pressedImage.dispose();
			}
		} );

		clearButton.getAccessible().addAccessibleControlListener( new AccessibleControlAdapter()
		{
			public void getRole( AccessibleControlEvent e )
			{
				e.detail = ACC.ROLE_PUSHBUTTON;
			}
		} );

		return clearButton;
	}
}
