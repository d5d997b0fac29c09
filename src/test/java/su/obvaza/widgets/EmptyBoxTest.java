/*
 * Checks the composites that pair a field with a check box. By default the field comes first, and
 * a true third argument puts the box first. assertEnableRule covers the shared rule.
 * DateTimeAndTimeWithEmpyBox applies the rule to the date only and can hide its box, and
 * SpinnerWithCheckBox switches only the spinner.
 */
package su.obvaza.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Test;

public class EmptyBoxTest {

    private final Shell shell = TestDisplay.shell();

    @After
    public void dispose() {
        shell.dispose();
    }

    /** A ticked box keeps the field off after the composite is enabled again; unticked, it is on. */
    private static void assertEnableRule(Control box, Button checkBox, Control field) {
        checkBox.setSelection(true);
        // Disabling the composite turns off both the field and the box.
        box.setEnabled(false);
        assertFalse(field.getEnabled());
        assertFalse(checkBox.getEnabled());
        box.setEnabled(true);
        assertFalse(field.getEnabled());
        assertTrue(checkBox.getEnabled());
        checkBox.setSelection(false);
        // Enabling again after the box is cleared must turn the field back on.
        box.setEnabled(true);
        assertTrue(field.getEnabled());
    }

    @Test
    public void comboBoxWithEmptyBox() {
        ComboBoxWithEmptyBox box = new ComboBoxWithEmptyBox(shell, SWT.NONE);
        assertSame(box.getComboBox().getControl(), box.getChildren()[0]);
        // The box's default caption.
        assertEquals("не указано", box.getCheckBox().getText());
        assertEnableRule(box, box.getCheckBox(), box.getComboBox().getControl());

        ComboBoxWithEmptyBox first = new ComboBoxWithEmptyBox(shell, SWT.NONE, true);
        assertSame(first.getCheckBox(), first.getChildren()[0]);
    }

    @Test
    public void dateTimeWithEmpyBox() {
        DateTimeWithEmpyBox box = new DateTimeWithEmpyBox(shell, SWT.NONE);
        assertSame(box.getDateTime(), box.getChildren()[0]);
        assertEnableRule(box, box.getCheckBox(), box.getDateTime());

        DateTimeWithEmpyBox first = new DateTimeWithEmpyBox(shell, SWT.NONE, true);
        assertSame(first.getCheckBox(), first.getChildren()[0]);
    }

    @Test
    public void timeWithEmpyBox() {
        TimeWithEmpyBox box = new TimeWithEmpyBox(shell, SWT.NONE);
        assertSame(box.getDateTime(), box.getChildren()[0]);
        assertEnableRule(box, box.getCheckBox(), box.getDateTime());

        TimeWithEmpyBox first = new TimeWithEmpyBox(shell, SWT.NONE, true);
        assertSame(first.getCheckBox(), first.getChildren()[0]);
    }

    @Test
    public void dateTimeAndTimeWithEmpyBox() {
        DateTimeAndTimeWithEmpyBox box = new DateTimeAndTimeWithEmpyBox(shell, SWT.NONE);
        assertEnableRule(box, box.getCheckBox(), box.getDate());
        // The rule leaves the box cleared and enabled, so the time field is on as well.
        assertTrue(box.getTime().getEnabled());

        // With false the box is hidden, and enabling the composite leaves both fields off.
        DateTimeAndTimeWithEmpyBox hidden = new DateTimeAndTimeWithEmpyBox(shell, SWT.NONE, false);
        assertFalse(hidden.getCheckBox().getVisible());
        hidden.setEnabled(true);
        assertFalse(hidden.getDate().getEnabled());
        assertFalse(hidden.getTime().getEnabled());
    }

    @Test
    public void spinnerWithCheckBoxEnablesOnlyTheSpinner() {
        SpinnerWithCheckBox box = new SpinnerWithCheckBox(shell, SWT.NONE);
        // Disabling turns off only the spinner; the box and the composite stay enabled.
        box.setEnabled(false);
        assertFalse(box.getControl().getEnabled());
        assertTrue(box.getCheckBox().getEnabled());
        assertTrue(box.getEnabled());
        box.setEnabled(true);
        assertTrue(box.getControl().getEnabled());
    }
}
