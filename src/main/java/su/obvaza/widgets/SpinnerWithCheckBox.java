/*
 * Pairs a check box with a bordered spinner in a two-column grid with no margins, where the
 * spinner stretches horizontally. Both widgets are exposed through getters, so callers attach
 * their own behaviour.
 */
package su.obvaza.widgets;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Spinner;

public class SpinnerWithCheckBox extends Composite {

	private Button checkBox;

	private Spinner control;

	public SpinnerWithCheckBox(Composite parent, int style) {
		super(parent, style);
		if (parent ==  null) {
			throw new IllegalArgumentException("parent can't be null");
		}
		
		GridLayoutFactory.swtDefaults().margins(0, 0).numColumns(2).applyTo(this);
		checkBox = new Button(this, SWT.CHECK);
		control = new Spinner(this, SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(control);
		
	}

	public Button getCheckBox() {
		return checkBox;
	}

	public Spinner getControl() {
		return control;
	}
	
	

	/* (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Widget#setEnabled(boolean)
	 */
	@Override
	public void setEnabled(boolean enabled) {
		// Only the spinner is enabled or disabled; the check box and the composite keep their
		// state, so the box stays usable while the spinner is off.
		control.setEnabled(enabled);
	}

	

}
