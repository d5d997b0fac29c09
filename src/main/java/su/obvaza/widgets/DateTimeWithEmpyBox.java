/*
 * Pairs one DateTime control with a check box in a two-column grid, with the box before or after
 * it as firstCheckBox says. The picker takes the spare width. setEnabled(true) enables the picker
 * only while the box is unticked.
 */
package su.obvaza.widgets;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;

public class DateTimeWithEmpyBox extends Composite {

    private DateTime dateTime;

    private Button checkBox;

    public DateTimeWithEmpyBox(final Composite parent, final int style) {
        this(parent, style, false);
        // Only this constructor sets the box text, and it puts the picker first.
        getCheckBox().setText("не указана");
    }

    public DateTimeWithEmpyBox(final Composite parent, final int style, boolean firstCheckBox) {
        // Defaults to a drop-down date picker; the four-argument constructor accepts any DateTime
        // style.
        this(parent, style, SWT.DATE | SWT.DROP_DOWN, firstCheckBox);
    }

    public DateTimeWithEmpyBox(final Composite parent,
            final int style, final int dateTimeStyle, final boolean firstCheckBox) {
        super(parent, style);

        GridLayoutFactory.swtDefaults().margins(0, 0).numColumns(2).applyTo(this);

        if (firstCheckBox) {
            checkBox = new Button(this, SWT.CHECK);
            dateTime = new DateTime(this, dateTimeStyle);
        } else {
            dateTime = new DateTime(this, dateTimeStyle);
            checkBox = new Button(this, SWT.CHECK);
        }

        GridDataFactory.fillDefaults().grab(true, false).applyTo(dateTime);
    }

    public DateTime getDateTime() {
        return dateTime;
    }

    public Button getCheckBox() {
        return checkBox;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        this.dateTime.setEnabled(enabled);
        this.checkBox.setEnabled(enabled);

        if (enabled) {
            // The box state is read only here, so ticking it later does not by itself disable the
            // picker.
            dateTime.setEnabled(!checkBox.getSelection());
        }
    }
}
