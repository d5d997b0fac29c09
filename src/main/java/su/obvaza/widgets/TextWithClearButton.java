/*
 * Builds a bordered strip holding a single-line text field followed by up to three image labels
 * that act as clear, select and view buttons, in a four-column grid inside a margin-free outer
 * grid. The constructor stores the parent and editable flag, then init calls createControl, which
 * creates the strip, the text through the overridable doCreateText, and the buttons in column
 * order, before setting the initial message. The labels are created only when the text widget has
 * no native cancel icon; otherwise that icon's default-selection event clears the text. The clear
 * label calls clearText, while select and view forward a click to listeners taken from one
 * DualSelectionAdapter, and subclasses react to edits through the textChanged hook.
 */
package su.obvaza.widgets;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class TextWithClearButton extends Composite {
	
	/**
	 * Assigned in createText during construction; the null checks in setText and selectAll guard
	 * the time before that.
	 */
	private Text textField;

	/**
	 * Stays null when the text widget has its own cancel icon, as do the select and view controls.
	 */
	private Control clearButtonControl;

	private Control selectButtonControl;

	private Control viewButtonControl;
	
	private Composite textComposite;

	/**
	 * Last value given to setInitialText, used both as the hint message and as the text placed
	 * when the field has focus.
	 */
	private String initialText = "";//$NON-NLS-1$

	/**
	 * Registry keys in the global JFace image registry, which all instances share; the clear keys
	 * are the same strings TextWithClear uses.
	 */
	private static final String CLEAR_ICON = "org.eclipse.ui.internal.dialogs.CLEAR_ICON";	

	private static final String SELECT_ICON = "org.eclipse.ui.internal.dialogs.SELECT_ICON";	

	private static final String DISABLED_CLEAR_ICON = "org.eclipse.ui.internal.dialogs.DCLEAR_ICON";

	private static final String DISABLED_SELECT_ICON = "org.eclipse.ui.internal.dialogs.DSELECT_ICON";
	
	private static final String VIEW_ICON = "org.eclipse.ui.internal.dialogs.VIEW_ICON";

	private static final String DISABLED_VIEW_ICON = "org.eclipse.ui.internal.dialogs.DVIEW_ICON";	
	
	static {
		// Runs once when the class loads, before any instance asks the registry for these
		// descriptors; an icon that cannot be resolved is skipped and its key stays unregistered.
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
		
		descriptor = 
				AbstractUIPlugin.imageDescriptorFromPlugin("su.obvaza.widgets", 
						"$nl$/icons/widgets/16x16/plane/change_item_moved.png"); //$NON-NLS-1$
		if (descriptor != null) {
			JFaceResources.getImageRegistry().put(SELECT_ICON, descriptor);
		}
		descriptor =
				AbstractUIPlugin.imageDescriptorFromPlugin("su.obvaza.widgets", 
						"$nl$/icons/widgets/16x16/plane/change_item.png"); //$NON-NLS-1$
		if (descriptor != null) {
			JFaceResources.getImageRegistry().put(DISABLED_SELECT_ICON, descriptor);
		}
		
		descriptor =
				AbstractUIPlugin.imageDescriptorFromPlugin(PlatformUI.PLUGIN_ID, 
						"$nl$/icons/full/etool16/help_contents.png"); //$NON-NLS-1$
		if (descriptor != null) {
			JFaceResources.getImageRegistry().put(VIEW_ICON, descriptor);
		}
		descriptor =
				AbstractUIPlugin.imageDescriptorFromPlugin(PlatformUI.PLUGIN_ID, 
						"$nl$/icons/full/dtool16/help_contents.png"); //$NON-NLS-1$
		if (descriptor != null) {
			JFaceResources.getImageRegistry().put(DISABLED_VIEW_ICON, descriptor);
		}
	}

	/**
	 * Kept because init runs from the constructor and createControl and init read its display and
	 * font.
	 */
	private Composite parent;

	/**
	 * Set by the three-argument constructor before init, so createControl and createText see it;
	 * the two-argument constructor leaves it false, giving a read-only field with the widget
	 * background.
	 */
	private boolean editable;
	
	protected void init(int style) {
		// createControl must run first, because setInitialText dereferences the text field it
		// creates.
		createControl(parent, style);
		setInitialText(""); //$NON-NLS-1$
		setFont(parent.getFont());
	}
	
	public TextWithClearButton(Composite parent, int style) {
		super(parent, style);
		this.parent = parent; 
		// editable is still false here, so this constructor always builds a read-only field.
		init(style);
	}

  /**
   * 
   * @param parent A parent composite
   * @param style Style
   * @param editable True, if this control editable
   */
	public TextWithClearButton(Composite parent, int style, boolean editable) {
		super(parent, style);
		this.parent = parent;
		this.editable = editable;
		init(style);
	}

	/**
	 * Creates and initializes the control
	 */
	protected void createControl(Composite parent, int style) {
		// Zero margins let the bordered strip line up with neighbouring widgets.
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		setLayout(layout);
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		textComposite = new Composite(this, SWT.BORDER);
		// An editable field gets the list background of an input area; a read-only one gets the
		// plain widget background.
		if (editable) {
			textComposite.setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		} else {
			textComposite.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));			
		}
		// Four columns hold text, clear, select and view; with a native cancel icon the text spans
		// two columns and no labels are added.
		GridLayout filterLayout = new GridLayout(4, false);
		filterLayout.marginHeight = 0;
		filterLayout.marginWidth = 0;
		filterLayout.horizontalSpacing = 0;
		filterLayout.verticalSpacing = 0;
		textComposite.setLayout(filterLayout);
		textComposite.setFont(parent.getFont());
		createTextControls(textComposite);
		textComposite.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		
	}

	/**
	 * Create all texts
	 * @param parent a composite
	 */
	protected Composite createTextControls(Composite parent) {

		// Creation order fixes the column order, and the text must exist first because the button
		// factories read its style.
		Text textField = createText(parent);
		createClearText(parent, textField);
		createSelectText(parent);
		createViewText(parent);
		if (clearButtonControl != null) {
			clearButtonControl.setVisible(true);
		}
		return parent;
	}

	/**
	 * Create the text widget
	 * @param parent a composite
	 * @return a text widget
	 */
	protected Text createText(Composite parent) {
		textField = doCreateText(parent);
		// Editability is applied once here; a read-only field also gets the widget background.
		textField.setEditable(editable);
		if (!editable) {
			textField.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		}
		// The hook fires on every modification, including programmatic setText calls.
		textField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				textChanged();
			}
		});
		// The default doCreateText uses SWT.SINGLE only, so this branch applies only when an
		// override adds the cancel icon style.
		if ((textField.getStyle() & SWT.ICON_CANCEL) != 0) {
			textField.addSelectionListener(new SelectionAdapter() {
				public void widgetDefaultSelected(SelectionEvent e) {
					// A default selection whose detail is ICON_CANCEL means the native cancel icon
					// was clicked.
					if (e.detail == SWT.ICON_CANCEL) {
						clearText();
					}
				}
			});
		}
		//if the text has a native cancel icon then make it span two columns,
		// otherwise it shares the space with the buttons
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		if ((textField.getStyle() & SWT.ICON_CANCEL) != 0) {
			gridData.horizontalSpan = 2;
		}
		textField.setLayoutData(gridData);
		return textField;
	}

  /**
   * Hook for subclasses to override text creation
   * @param parent a composite
   * @return a text widget
   */
	protected Text doCreateText(Composite parent) {
		// Override to change the text style; adding SWT.ICON_CANCEL removes all three label
		// buttons.
		return new Text(parent, SWT.SINGLE);
	}

  /**
   * Sets the initial text which will be presented to the user
   * as stipulation on what to enter.
   *
   * @param text text string
   */
	public void setInitialText(String text) {
		initialText = text;
		// The message is the greyed hint shown while the field is empty.
		textField.setMessage(initialText);
		// If the field already has focus, the text is placed at once; otherwise the check is
		// deferred with asyncExec and repeated, re-testing disposal because the widget may be gone
		// by then.
		if (textField.isFocusControl()) {
			setText(initialText);
			textChanged();
		} else {
			getDisplay().asyncExec(new Runnable() {
				public void run() {
					if (!textField.isDisposed() && textField.isFocusControl()) {
						setText(initialText);
						textChanged();
					}
				}
			});
		}
	}
	
  /**
   * Add the button to clean the pattern in the filter text.
   * @param parent a composite
   * @param textField a text widget
   */
	private void createClearText(Composite parent, final Text textField) {
		//only create the button if the text widget doesn't support one
		//natively
		if ((textField.getStyle() & SWT.ICON_CANCEL) == 0) {
			// Each label creates its own images from the registry descriptors and frees them in
			// its dispose listener.
			final Image inactiveImage =
				JFaceResources.getImageRegistry().getDescriptor(DISABLED_CLEAR_ICON).createImage();
			final Image activeImage =
				JFaceResources.getImageRegistry().getDescriptor(CLEAR_ICON).createImage();
			final Image pressedImage = new Image(getDisplay(), activeImage, SWT.IMAGE_GRAY);
			final Label clearButton = new Label(parent, SWT.NONE);
			// Drag detection is off, so pressing and moving on the label is not treated as the
			// start of a drag.
			clearButton.setDragDetect(false);
			GridData data = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
			clearButton.setLayoutData(data);
			clearButton.setImage(inactiveImage);
			clearButton.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
			clearButton.setToolTipText("Очистить");
			textField.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					// The image follows content: empty text shows the inactive icon and any text
					// shows the active one.
					clearButton.setImage(textField.getText().isEmpty() ? inactiveImage : activeImage);
				}
			});
			clearButton.addMouseListener(new MouseAdapter() {
				public void mouseDown(MouseEvent e) {
					boolean mouseInButton = isMouseInButton(e);
					clearButton.setImage(mouseInButton ? activeImage : inactiveImage);
					if (mouseInButton) {
						clearText();
					}
				}

				private boolean isMouseInButton(MouseEvent e) {
					Point buttonSize = clearButton.getSize();
					// Coordinates are relative to the label, with the far edge excluded: for a
					// 16x16 label, (15,15) is inside and (16,3) is outside.
					if (0 <= e.x && e.x < buttonSize.x && 0 <= e.y && e.y < buttonSize.y) {
						return true;
					}
					return false;
				}
			});
			// The three images belong to this label and are disposed together with it.
			clearButton.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					inactiveImage.dispose();
					activeImage.dispose();
					pressedImage.dispose();
				}
			});
			// Reports the image label as a push button to assistive technology.
			clearButton.getAccessible().addAccessibleControlListener(new AccessibleControlAdapter() {
				public void getRole(AccessibleControlEvent e) {
					e.detail = ACC.ROLE_PUSHBUTTON;
				}
			});
			this.clearButtonControl = clearButton;
		}
	}
	
	/**
	 * Add the button that notifies the selection listener.
	 * @param parent a composite
	 */
	private void createSelectText(Composite parent) {
		//only create the button if the text widget doesn't support one
		//natively
		if ((textField.getStyle() & SWT.ICON_CANCEL) == 0) {
			final Image inactiveImage =
					JFaceResources.getImageRegistry().getDescriptor(DISABLED_SELECT_ICON).createImage();
			final Image activeImage =
					JFaceResources.getImageRegistry().getDescriptor(SELECT_ICON).createImage();
			final Image pressedImage = new Image(getDisplay(), activeImage, SWT.IMAGE_GRAY);
			final Label selectButton = new Label(parent, SWT.NONE);
			GridData data = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
			selectButton.setLayoutData(data);
			selectButton.setImage(inactiveImage);
			selectButton.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
			selectButton.setToolTipText("Выбрать");
			selectButton.setDragDetect(false);
			selectButton.addMouseListener(new MouseAdapter() {
				public void mouseDown(MouseEvent e) {
					boolean mouseInButton = isMouseInButton(e);
					selectButton.setImage(mouseInButton ? activeImage : inactiveImage);
					if (mouseInButton && listener != null) {
						// The listener receives a null event, so its handler must not read from
						// the event.
						listener.widgetSelected(null);
					}
				}

				private boolean isMouseInButton(MouseEvent e) {
					Point buttonSize = selectButton.getSize();
					if (0 <= e.x && e.x < buttonSize.x && 0 <= e.y && e.y < buttonSize.y) {
						return true;
					}
					return false;
				}
			});
			// Hovering swaps in the active image and leaving restores the inactive one.
			selectButton.addMouseTrackListener(new MouseTrackAdapter() {

				public void mouseEnter(MouseEvent e) {
					selectButton.setImage(activeImage);
				}

				@Override
				public void mouseExit(MouseEvent e) {
					selectButton.setImage(inactiveImage);
				}
			});

			selectButton.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					inactiveImage.dispose();
					activeImage.dispose();
					pressedImage.dispose();
				}
			});
			selectButton.getAccessible().addAccessibleControlListener(new AccessibleControlAdapter() {
				public void getRole(AccessibleControlEvent e) {
					e.detail = ACC.ROLE_PUSHBUTTON;
				}
			});
			this.selectButtonControl = selectButton;
		}
	}

	/**
	 * Same pattern as createSelectText, but notifies viewListener.
	 */
	private void createViewText(Composite parent) {
		//only create the button if the text widget doesn't support one
		//natively
		if ((textField.getStyle() & SWT.ICON_CANCEL) == 0) {
			final Image inactiveImage =
					JFaceResources.getImageRegistry().getDescriptor(DISABLED_VIEW_ICON).createImage();
			final Image activeImage =
					JFaceResources.getImageRegistry().getDescriptor(VIEW_ICON).createImage();
			final Image pressedImage = new Image(getDisplay(), activeImage, SWT.IMAGE_GRAY);
			final Label viewButton = new Label(parent, SWT.NONE);
			GridData data = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
			viewButton.setLayoutData(data);
			viewButton.setImage(inactiveImage);
			viewButton.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
			viewButton.setToolTipText("Просмотреть");
			viewButton.setDragDetect(false);
			viewButton.addMouseListener(new MouseAdapter() {
				public void mouseDown(MouseEvent e) {
					boolean mouseInButton = isMouseInButton(e);
					viewButton.setImage(mouseInButton ? activeImage : inactiveImage);
					// Same flow as the select label, but the click goes to the view listener.
					if (mouseInButton && viewListener != null) {
						viewListener.widgetSelected(null);
					}
				}

				private boolean isMouseInButton(MouseEvent e) {
					Point buttonSize = viewButton.getSize();
					if (0 <= e.x && e.x < buttonSize.x && 0 <= e.y && e.y < buttonSize.y) {
						return true;
					}
					return false;
				}
			});
			viewButton.addMouseTrackListener(new MouseTrackAdapter() {

				public void mouseEnter(MouseEvent e) {
					viewButton.setImage(activeImage);
				}

				@Override
				public void mouseExit(MouseEvent e) {
					viewButton.setImage(inactiveImage);
				}
			});

			viewButton.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					inactiveImage.dispose();
					activeImage.dispose();
					pressedImage.dispose();
				}
			});
			viewButton.getAccessible().addAccessibleControlListener(new AccessibleControlAdapter() {
				public void getRole(AccessibleControlEvent e) {
					e.detail = ACC.ROLE_PUSHBUTTON;
				}
			});
			this.viewButtonControl = viewButton;
		}
	}

	  /**
	   * Package-private and null until addSelectionListener runs; until then, select and view
	   * clicks only change the image.
	   */
	  SelectionListener listener;
	  SelectionListener viewListener;

	/**
	 * Add a listener
	 * @param dualSelectionAdapter listener
	 */
	public void addSelectionListener(DualSelectionAdapter dualSelectionAdapter) {
	  // One adapter supplies both listeners: itself for select and its detail adapter for view; a
	  // second call replaces both.
	  listener = dualSelectionAdapter;
	  viewListener = dualSelectionAdapter.getShowDetailAdapter();
	}

	/**
	 * Set a text string
	 * @param string text string
	 */
	protected void setText(String string) {
		if (textField != null) {
			textField.setText(string);
			// The whole new text is selected, so the next keystroke replaces it.
			selectAll();
		}
	}

  /**
   * Hook called whenever the text changes.
   */
	protected void textChanged() {
	}

	protected void clearText() {
		// Subclasses that override setText receive this empty string through their own version.
		setText(""); //$NON-NLS-1$
		// Subclasses override textChanged to react to the cleared text.
		textChanged();
		// With a native cancel icon there is no clear button.
		if (getClearButtonControl() != null) {
			getClearButtonControl().setData(null);
		}
	}

	protected void selectAll() {
		if (textField != null) {
			textField.selectAll();
		}
	}

	public Text getTextField() {
		return textField;
	}

	public Control getClearButtonControl() {
		return clearButtonControl;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		// Only the flag changes; the text widget and backgrounds keep what was set at
		// construction.
		this.editable = editable;
	}

	public Control getSelectButtonControl() {
		return selectButtonControl;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Widget#setEnabled(boolean)
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Propagates the state to each child of the strip, which covers the text and any button
		// labels.
		for(Control control : textComposite.getChildren()) {
			control.setEnabled(enabled);
		}
		
	}
	
	public Control getViewButtonControl() {
		return viewButtonControl;
	}
	
}
