/*
 * Abstract single-line text field whose clear control is supplied by subclasses. init builds a
 * two-column grid, places the text, then asks createClearText for the second widget, passing it an
 * action that calls clearText. The clear control is shown only while the text is non-empty, and
 * releasing Enter calls the doSearch hook. clearText empties the field and then runs any action
 * given to setClearAction. Because init runs inside the constructor, subclass overrides of
 * createMainPanel and createClearText execute before the subclass's own fields are initialised.
 */
package su.obvaza.widgets;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public abstract class TextWithClear extends Composite {
	
	public static final String CLEAR_ICON = "org.eclipse.ui.internal.dialogs.CLEAR_ICON"; //$NON-NLS-1$
	
	public static final String DISABLED_CLEAR_ICON = "org.eclipse.ui.internal.dialogs.DCLEAR_ICON"; //$NON-NLS-1$
	
	static {
		// Registers the enabled and disabled clear icons from the workbench plugin under the
		// public keys once per class load; a descriptor that cannot be resolved is skipped,
		// leaving its key unregistered.
		ImageDescriptor descriptor = 
				AbstractUIPlugin.imageDescriptorFromPlugin(PlatformUI.PLUGIN_ID,
						"$nl$/icons/full/etool16/clear_co.png"); //$NON-NLS-1$
		if (descriptor != null) {
			JFaceResources.getImageRegistry().put(CLEAR_ICON, descriptor);
		}
		descriptor = 
				AbstractUIPlugin.imageDescriptorFromPlugin(PlatformUI.PLUGIN_ID,
						"$nl$/icons/full/dtool16/clear_co.png"); //$NON-NLS-1$
		if (descriptor != null) {
			JFaceResources.getImageRegistry().put(DISABLED_CLEAR_ICON, descriptor);
		}
	}
	
	
	
	private Text text;
	
	private Control clearControl;
	
	private String initText;
	
	private Action clearAction;
	

	public TextWithClear(Composite parent) {
		// null can only match the String overload, so this ends up with SWT.BORDER and no initial
		// text.
		this(parent, null);
	}

	public TextWithClear(Composite parent, int style) {
		// Uses the caller's style with no initial text.
		this(parent, style, null);
	}

	public TextWithClear(Composite parent, String string) {
		this(parent, SWT.BORDER, string);
	}

	public TextWithClear(Composite parent, int style, String string) {
		super(parent, style);
		this.initText = string;
		init();
	}

	/**
	 * Must return the control for the panel's second column; running the given action clears the
	 * text.
	 */
	protected abstract Control createClearText(final Composite parent, final Action action);

	protected void doSearch() {
		
	}

	/**
	 * Hook for placing the widgets in a different composite; the default lays them out directly in
	 * this one.
	 */
	protected Composite createMainPanel() {
		return this;
		
	}

	private void init() {
		Composite panel = createMainPanel();
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(panel);
		text = new Text(panel, SWT.SINGLE);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(text);
		
		clearControl = createClearText(panel, new Action() {

			/* (non-Javadoc)
			 * @see org.eclipse.jface.action.Action#run()
			 */
			@Override
			public void run() {
				clearText();
			}
			
			
		});
		
		text.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				
				// Visibility tracks content: "" hides the clear control and "a" shows it.
				clearControl.setVisible(!text.getText().isEmpty());
			}
		});
		
		text.addKeyListener(new KeyListener() {
			
			@Override
			public void keyReleased(KeyEvent e) {
				// Reacts on key release of Enter only; all other keys are ignored.
				if (e.keyCode == SWT.CR) {
					doSearch();
				}
			}
			
			@Override
			public void keyPressed(KeyEvent e) {
				
			}
		});
		// A null or empty initial text leaves the field empty.
		if (initText != null && !initText.isEmpty()) {
			text.setText(initText);
		}
		// Panel and clear control take the field's background, so the three appear as one input.
		panel.setBackground(text.getBackground());
		clearControl.setBackground(text.getBackground());
		clearControl.setVisible(false);
	}
	
	public void setEditable(boolean state) {
		text.setEditable(state);
		if (state) {
			setBackground(text.getBackground());
			clearControl.setBackground(text.getBackground());
		} else {
			// A read-only field switches the composite and the clear control to the system widget
			// background; editable restores the text's own background.
			Color color = Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
			setBackground(color);
			clearControl.setBackground(color);
		}
	}

	public void clearText() {
		text.setText("");
		// The optional action runs after the text is emptied, so it already sees "".
		if (clearAction != null) {
			clearAction.run();
		}
	}

	public String getText() {
		return text.getText();
	}

	public void setText(String string) {
		text.setText(string);
	}
	
	public void append(String string) {
		text.append(string);
	}

	public Text getTextField() {
		return text;
	}

	public Action getClearAction() {
		return clearAction;
	}

	public void setClearAction(Action clearAction) {
		this.clearAction = clearAction;
	}
	
	

}
