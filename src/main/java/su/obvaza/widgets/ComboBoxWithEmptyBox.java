/*
 * Pairs a read-only combo viewer with a check box in a two-column grid; firstCheckBox decides
 * which of them comes first. When the composite is enabled, a ticked box keeps the combo disabled.
 * This rule is applied only inside setEnabled, not on each click of the box.
 */
package su.obvaza.widgets;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class ComboBoxWithEmptyBox extends Composite {

    private Button checkBox;
    private ComboViewer comboBox;

    public ComboBoxWithEmptyBox(final Composite parent, final int style) {
        this(parent, style, false);
        // Only this constructor sets the box text, and it puts the combo first; callers of the
        // three-argument constructor set the text through getCheckBox.
        getCheckBox().setText("не указано");
    }

    public ComboBoxWithEmptyBox(final Composite parent, final int style, boolean firstCheckBox) {
        super(parent, style);

        GridLayoutFactory.swtDefaults().margins(0, 0).numColumns(2).applyTo(this);

        if (firstCheckBox) {
            checkBox = new Button(this, SWT.CHECK);
            comboBox = new ComboViewer(this, SWT.READ_ONLY);
        } else {
            comboBox = new ComboViewer(this, SWT.READ_ONLY);
            checkBox = new Button(this, SWT.CHECK);
        }

        GridDataFactory.fillDefaults().grab(true, false).applyTo(comboBox.getControl());
    }

    public ComboViewer getComboBox() {
        return comboBox;
    }

    public Button getCheckBox() {
        return checkBox;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        this.comboBox.getControl().setEnabled(enabled);
        this.checkBox.setEnabled(enabled);

        if (enabled) {
            // Example: setEnabled(true) with the box ticked leaves the box enabled and the combo
            // disabled.
            comboBox.getControl().setEnabled(!checkBox.getSelection());
        }
    }
}
