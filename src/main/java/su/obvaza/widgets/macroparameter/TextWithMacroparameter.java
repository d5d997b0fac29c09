/*
 * Edits text in which each macroparameter is shown as a small bar widget embedded in a StyledText.
 * setText swaps each macroparameter's macro text for its id, and refresh then creates a
 * MacroparameterBar for every occurrence of an id, reserving room for it with a one-character
 * style range sized to the bar. The parallel offsets and controls arrays tie each bar to its
 * character: a verify listener keeps them in step with edits, and a paint-object listener moves
 * each bar onto its character. getText reverses the substitution, and each text edit fires a
 * "textControl" property change.
 */
package su.obvaza.widgets.macroparameter;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.PaintObjectEvent;
import org.eclipse.swt.custom.PaintObjectListener;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GlyphMetrics;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import su.obvaza.yuki.discount.macroparameter.domain.xml.Macroparameter;

public class TextWithMacroparameter extends Composite {

	private static Logger log = LoggerFactory
			.getLogger(TextWithMacroparameter.class);

	/**
	 * Read at each setText, getText and refresh, and by the insert dialog when it opens, so a list
	 * given to setMacroparameters takes effect from the next of these calls.
	 */
	private List<Macroparameter> macroparameters;

	private List<ToolItem> toolItems;

	/**
	 * Holds the internal form of the text, in which macroparameters appear as their ids.
	 */
	protected StyledText textControl;

	/** The controls in text. */
	protected Control[] controls;
	/** Offsets of objects in text. */
	protected int[] offsets;

	/**
	 * Gap in pixels kept around each bar: added to every side of its glyph metrics and to the x
	 * position at which it is painted.
	 */
	private static int MARGIN = 2;

	/**
	 * Minimum length of the offsets and controls arrays after a refresh.
	 */
	private static int DEFAULT_SIZE = 100;

	private static String MACROPARAMETER_ICON = "su.obvaza.widgets.macroparameter.macroparameter_icon";

	/**
	 * Background of the text at creation, restored by setEnabled(true) after disabling replaced
	 * it.
	 */
	private Color color;

	static {
		// Registers the toolbar icon once per class load; if the image is not found nothing is
		// registered and the insert item gets a null image.
		ImageDescriptor descriptor = AbstractUIPlugin.imageDescriptorFromPlugin(
				"su.obvaza.widgets", "$nl$/icons/widgets/16x16/plane/macroparameter.gif");
		if (descriptor != null)
			JFaceResources.getImageRegistry().put(MACROPARAMETER_ICON,
					descriptor);
	}

	public TextWithMacroparameter(Composite parent, int style) {
		this(parent, style, new ArrayList<Macroparameter>());
	}

	public TextWithMacroparameter(Composite parent, int style,
			List<Macroparameter> macroparameters) {
		super(parent, style);
		this.macroparameters = macroparameters;
		// Every slot starts with offset 0 and a null control until refresh reallocates both
		// arrays.
		controls = new Control[macroparameters.size()];
		offsets = new int[macroparameters.size()];
		createContents();
	}

	/**
	 * Create controls in text.
	 * 
	 * @param parent
	 *            - parent widget.
	 */
	private void createBarControls(Composite parent) {
		// The bars made before are disposed. Arrays are reset to at least 100 slots, and to no
		// fewer than the text has characters; unused slots keep offset 0 and a null control.
		for (Control control : controls)
			if (control != null)
				control.dispose();
		controls = new Control[Math.max(DEFAULT_SIZE, textControl.getCharCount())];
		offsets = new int[controls.length];
		int index = 0;
		// index runs across all macroparameters, so the bars for every id share one run of slots
		// counted up from 0.
		for (Macroparameter macro : macroparameters) {
			int lastOffset = -1;
			// Walks occurrences left to right; e.g. with id X in aXbX, lastIndexOf is 3, the
			// search from -1 finds 1, the search from 2 finds 3, and lastOffset 4 ends the loop;
			// an absent id gives lastIndexOf -1 and no bars.
			while (lastOffset < textControl.getText().lastIndexOf(
					macro.getId())) {
				int offset = textControl.getText().indexOf(
						macro.getId(), lastOffset);
				offsets[index] = offset;
				MacroparameterBar control = new MacroparameterBar(parent,
						SWT.BORDER);
				control.setTitle(macro.getTitle());
				control.setMacro(macro.getMacro());
				control.setDescription(macro.getDescription());
				controls[index] = control;
				lastOffset = offset + 1;
				index++;
			}
		}
	}

	/**
	 * Hook applied to the external text before macro texts are replaced by ids; returns it
	 * unchanged by default.
	 */
	protected String textToInternalText(String text) {
		return text;
	}

	/**
	 * Hook applied to the internal text before ids are turned back into macro texts; returns it
	 * unchanged by default.
	 */
	protected String textToExternalText(String text) {
		return text;
	}

	/**
	 * Lets subclasses add items to the toolbar; they are kept in toolItems so setEnabled reaches
	 * them.
	 */
	protected List<ToolItem> createOtherToolItems(ToolBar toolBar) {
		return Collections.emptyList();
	}

	/**
	 * Called on each text modification, before the property change is fired.
	 */
	protected void textModified() {
	}

	private final transient PropertyChangeSupport changeSupport = new PropertyChangeSupport(
			this);

	/**
	 * An old value of null makes PropertyChangeSupport fire every time, since it only suppresses
	 * events whose old and new values are equal and non-null.
	 */
	protected void setChanged() {
		firePropertyChange("textControl", null, this);
	}

	private String textReplaceMacroparameterToChar(String text) {
		String str = textToInternalText(text);
		for (Macroparameter macro : macroparameters) {
			log.trace("char : {}, to macroparameter : {}", macro.getId(),
					macro.getMacro());
			// Replacements run in list order, so when one macro text contains another, which comes
			// first decides the result.
			str = str.replace(macro.getMacro(), macro.getId()
					.toString());
		}
		return str;
	}

	/**
	 * Inverse of textReplaceMacroparameterToChar: each id in the text becomes its macro text.
	 */
	private String textReplaceCharToMacroparameter(String text) {
		String str = textToExternalText(text);
		for (Macroparameter macro : macroparameters) {
			log.trace("macroparameter : {} to char : {}", macro.getMacro(),
					macro.getId());
			str = str.replace(macro.getId().toString(), macro.getMacro()
					.toString());
		}
		return str;
	}

	protected void createContents() {
		GridLayoutFactory.swtDefaults().margins(0, 0).numColumns(1)
				.applyTo(this);
		// The toolbar is created before the StyledText, so in the one-column grid it sits above
		// it.
		final ToolBar toolBar = new ToolBar(this, SWT.FLAT | SWT.WRAP);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(toolBar);
		toolItems = new ArrayList<ToolItem>();

		final ToolItem insertItem = new ToolItem(toolBar, SWT.PUSH);
		insertItem.setToolTipText("Вставить макропараметр");

		insertItem
				.setImage(JFaceResources.getImageRegistry()
						.get(MACROPARAMETER_ICON));
		insertItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				SelectMacroparameterDialog dialog = new SelectMacroparameterDialog(
						getShell(), macroparameters, toolBar.getDisplay()
								.getCursorLocation());
				if (dialog.open() == Window.OK) {
					Macroparameter macro = dialog.getMacroparameter();
					// Insert the text
					int offset = textControl.getCaretOffset();
					// Inserting fires the verify listener, which shifts existing offsets at or
					// after the caret; the new offset is recorded only afterwards, so it is not
					// shifted itself.
					textControl.replaceTextRange(offset, 0, macro.getId()
							.toString());
					// Look for an empty offset
					int index = 0;
					// A free slot is one cleared by the verify listener, with offset -1 and a null
					// control.
					for (; index < offsets.length; index++) {
						if (offsets[index] == -1 && controls[index] == null) {
							break;
						}
					}
					// Grows both arrays by one slot, which becomes the new entry.
					if (index == offsets.length) {
						/* grow */
						int[] tmpOffsets = new int[index + 1];
						System.arraycopy(offsets, 0, tmpOffsets, 0,
								offsets.length);
						offsets = tmpOffsets;
						Control[] tmpControls = new Control[index + 1];
						System.arraycopy(controls, 0, tmpControls, 0,
								controls.length);
						controls = tmpControls;
					}
					offsets[index] = offset;
					// Create a bar control

					MacroparameterBar control = new MacroparameterBar(
							textControl, SWT.BORDER);
					control.setTitle(macro.getTitle());
					control.setMacro(macro.getMacro());
					control.setDescription(macro.getDescription());

					controls[index] = control;

					// Reserves space for the bar at its character; the paint listener then
					// positions it there.
					addControl(control, offset);
					textControl.forceFocus();
					// Moves the caret one position past the current selection start.
					textControl.setSelection(
							textControl.getSelection().x + 1);
				}
			}
		});
		toolItems.add(insertItem);

		toolItems.addAll(createOtherToolItems(toolBar));

		textControl = new StyledText(this, SWT.BORDER | SWT.MULTI | SWT.WRAP
				| SWT.H_SCROLL | SWT.V_SCROLL);
		color = textControl.getBackground();
		/*
		 * When a verify event happens, shift all the offets that are effected
		 * and dispose the controls whose text is replaced.
		 */
		textControl.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				int start = e.start;
				int replaceCharCount = e.end - e.start;
				int newCharCount = e.text.length();
				for (int i = 0; i < offsets.length; i++) {
					int offset = offsets[i];
					// A slot whose character lies in the replaced range from start up to
					// start+replaceCharCount loses its bar and is marked free with -1; e.g.
					// deleting 4..6 clears offset 5.
					if (start <= offset && offset < start + replaceCharCount) {
						if (controls[i] != null && !controls[i].isDisposed()) {
							controls[i].dispose();
							controls[i] = null;
						}
						offset = -1;
					}
					// Remaining offsets at or after start move by the length change; e.g.
					// inserting 2 characters at 3 moves offset 5 to 7, and an insertion exactly at
					// an offset pushes it right as well.
					if (offset != -1 && offset >= start) {
						offset += newCharCount - replaceCharCount;
					}
					offsets[i] = offset;
				}
			}
		});
		/*
		 * On each paint event, move the control to the position of the
		 * character it belongs to.
		 */
		textControl.addPaintObjectListener(new PaintObjectListener() {
			public void paintObject(PaintObjectEvent event) {
				StyleRange style = event.style;
				int start = style.start;
				// Only the first slot whose offset equals the style range start is moved.
				for (int i = 0; i < offsets.length; i++) {
					int offset = offsets[i];
					if (start == offset) {
						Point pt = controls[i].getSize();
						int x = event.x + MARGIN;
						// Places two thirds of the bar's height above the baseline, matching the
						// ascent that addControl reserved.
						int y = event.y + event.ascent - 2 * pt.y / 3;
						controls[i].setLocation(x, y);
						break;
					}
				}
			}
		});
		textControl.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				textModified();
				setChanged();
			}
		});

		GridDataFactory.fillDefaults().grab(true, true).applyTo(textControl);
	}

	private void addControl(Control control, int offset) {
		StyleRange style = new StyleRange();
		style.start = offset;
		style.length = 1;
		// Packing first gives the bar its preferred size, from which the metrics are computed.
		control.pack();
		Rectangle rect = control.getBounds();
		// E.g. a bar 21 high and 40 wide gives ascent 14 and descent 7, so with MARGIN 2 the
		// metrics are 16, 9 and width 44.
		int ascent = 2 * rect.height / 3;
		int descent = rect.height - ascent;
		style.metrics = new GlyphMetrics(ascent + MARGIN, descent + MARGIN,
				rect.width + 2 * MARGIN);
		textControl.setStyleRange(style);
	}

	public void refresh() {
		createBarControls(textControl);
		// Rebuilds every bar from the current text, then reserves space for each slot that holds
		// one.
		for (int i = 0; i < controls.length; ++i) {
			if (controls[i] != null)
				addControl(controls[i], offsets[i]);
		}
	}

	public String getText() {
		return textReplaceCharToMacroparameter(textControl.getText());
	}

	/**
	 * Converts macro texts to ids, sets the text, which fires the verify and modify listeners,
	 * then rebuilds the bars for the new text.
	 */
	public void setText(String text) {
		textControl.setText(textReplaceMacroparameterToChar(text));
		refresh();
	}

	public List<Macroparameter> getMacroparameters() {
		return macroparameters;
	}

	public void setMacroparameters(List<Macroparameter> macroparameters) {
		this.macroparameters = macroparameters;
	}

	@Override
	public void addListener(int eventType, Listener listener) {
		// Modify listeners are registered on the StyledText, so listeners on this composite hear
		// its text edits.
		if (eventType == SWT.Modify) {
			textControl.addListener(eventType, listener);
		} else {
			super.addListener(eventType, listener);
		}
	}

	@Override
	public void removeListener(int eventType, Listener listener) {
		if (eventType == SWT.Modify) {
			textControl.removeListener(eventType, listener);
		} else {
			super.removeListener(eventType, listener);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		for (ToolItem toolItem : toolItems) {
			toolItem.setEnabled(enabled);
		}
		textControl.setEnabled(enabled);
		// When disabled, the text takes the composite's own background.
		if (enabled) {
			textControl.setBackground(color);
		} else {
			textControl.setBackground(getBackground());
		}

		for (Control control : controls) {
			if (control != null)
				control.setEnabled(enabled);
		}
		super.setEnabled(enabled);
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(listener);
	}

	public void addPropertyChangeListener(String propertyName,
			PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(propertyName, listener);
	}

	public void removePropertyChangeListener(String propertyName,
			PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(propertyName, listener);
	}

	protected void firePropertyChange(String propertyName, Object oldValue,
			Object newValue) {
		changeSupport.firePropertyChange(propertyName, oldValue, newValue);
	}

}
