/*
 * Lays out a drop-down date picker, a time picker and a check box in three columns with no
 * margins. The box text comes from the four-argument constructor, and the shorter constructors
 * supply a default. setEnabled(true) enables the pickers only while the box is unticked.
 */
package su.obvaza.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;

public class DateTimeAndTimeWithEmpyBox extends Composite {

    private DateTime date;
    private DateTime time;

    private Button checkBox;

    public DateTimeAndTimeWithEmpyBox(final Composite parent,
            final int style) {
        this(parent, style, true);
    }

    public DateTimeAndTimeWithEmpyBox(Composite parent, int style,
            boolean isVisibleCheckBox) {
        this(parent, style, isVisibleCheckBox, "не указана");
    }

    public DateTimeAndTimeWithEmpyBox(Composite parent, int style,
            boolean isVisibleCheckBox, String checkBoxText) {
        super(parent, style);

        GridLayout gridLayout = new GridLayout(3, false);
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        setLayout(gridLayout);

        date = new DateTime(this, SWT.DROP_DOWN);
        // The strings stored as data tag each picker; nothing in this class reads them.
        date.setData("Calendar");

        time = new DateTime(this, SWT.TIME);
        time.setData("Time");

        checkBox = new Button(this, SWT.CHECK);
        checkBox.setText(checkBoxText);

        // A hidden box is left ticked, so a later setEnabled(true) keeps both pickers disabled.
        if (!isVisibleCheckBox) {
            checkBox.setVisible(isVisibleCheckBox);
            checkBox.setSelection(true);
        }

    }

    public DateTime getDate() {
        return date;
    }

    public DateTime getTime() {
        return time;
    }

    public Button getCheckBox() {
        return checkBox;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        this.date.setEnabled(enabled);
        this.time.setEnabled(enabled);
        this.checkBox.setEnabled(enabled);

        // Every control first gets the requested state. When enabling, the box then decides the
        // pickers; disabling leaves all three off.
        if (enabled) {
            date.setEnabled(!checkBox.getSelection());
            time.setEnabled(!checkBox.getSelection());
        }
    }
}
