/*
 * Tests TextWithMacroparameter, which shows each macro expression as a MacroparameterBar child of
 * its textControl while getText() returns the expression text. The tests cover a round trip
 * through setText, refresh and deletion, inserting a macro through the toolbar's dialog, and the
 * data-binding observable and converter built on the field.
 */
package su.obvaza.widgets.macroparameter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.junit.After;
import org.junit.Test;

import su.obvaza.widgets.TestDisplay;

public class TextWithMacroparameterTest {

    /**
     * Two macro expressions used across these tests; SUMB is also imported by
     * TextFontWithMacroparameterTest.
     */
    static final String SUMB = "${'%.02f'%check['sumb']}";
    static final String SUM2 = "${'%.02f'%check['sum2']}";

    private final Shell shell = TestDisplay.shell();

    private final TextWithMacroparameter text =
            new TextWithMacroparameter(shell, SWT.NONE, MacroparameterFactory.getMacroparameter());

    @After
    public void dispose() {
        shell.dispose();
    }

    /**
     * Counts only live bars among textControl's children, so removed bars do not inflate the
     * totals.
     */
    private List<MacroparameterBar> bars() {
        List<MacroparameterBar> bars = new ArrayList<>();
        for (Control control : text.textControl.getChildren()) {
            if (control instanceof MacroparameterBar && !control.isDisposed()) {
                bars.add((MacroparameterBar) control);
            }
        }
        return bars;
    }

    @Test
    public void setTextMakesOneBarPerMacroAndGivesTheTextBack() {
        // SUMB appears twice, so the three macros need three bars; refresh must rebuild them
        // without doubling the count.
        String value = "Итог " + SUMB + " из " + SUM2 + ", снова " + SUMB;
        text.setText(value);
        assertEquals(3, bars().size());
        assertEquals(value, text.getText());
        text.refresh();
        assertEquals(3, bars().size());
        assertEquals(0, TestDisplay.leakedBy(s -> new TextWithMacroparameter(s, SWT.NONE,
                MacroparameterFactory.getMacroparameter()).setText(value)));

        // Deleting the first 0xfffb character from the raw control text removes one bar and, as
        // the assertions show, the SUM2 expression from getText.
        int offset = text.textControl.getText().indexOf((char) 0xfffb);
        text.textControl.replaceTextRange(offset, 1, "");
        assertEquals(2, bars().size());
        assertEquals("Итог " + SUMB + " из , снова " + SUMB, text.getText());
    }

    @Test
    public void toolbarButtonInsertsTheMacroChosenInTheDialog() {
        text.setText("ab");
        shell.open();
        text.textControl.setCaretOffset(1);
        final Display display = shell.getDisplay();
        // The Selection handler must open the dialog and finish before the assertions run, so the
        // click is queued with asyncExec; it runs while the dialog is open, finds the shell titled
        // Макропараметры and clicks the bar titled СУММА.
        display.asyncExec(() -> {
            for (Shell dialog : display.getShells()) {
                if ("Макропараметры".equals(dialog.getText())) {
                    clickBar(dialog, "СУММА");
                }
            }
        });
        ToolBar toolBar = (ToolBar) text.getChildren()[0];
        toolBar.getItem(0).notifyListeners(SWT.Selection, new Event());

        // The chosen macro goes in at caret offset 1, between a and b, as SUM2, with one bar for
        // it.
        assertEquals("a" + SUM2 + "b", text.getText());
        assertEquals(1, bars().size());
    }

    /**
     * Searches the control tree depth-first for a bar with this title, sends MouseDown to the
     * bar's first child, and returns true up the recursion at the first match.
     */
    private static boolean clickBar(Control control, String title) {
        if (control instanceof MacroparameterBar && title.equals(((MacroparameterBar) control).getTitle())) {
            ((MacroparameterBar) control).getChildren()[0].notifyListeners(SWT.MouseDown, new Event());
            return true;
        }
        if (control instanceof org.eclipse.swt.widgets.Composite) {
            for (Control child : ((org.eclipse.swt.widgets.Composite) control).getChildren()) {
                if (clickBar(child, title)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void observableAndConverterFollowTheText() {
        // A realm that always reports itself current, set as the default so that the observable
        // can be created and fire its events on the test thread.
        Realm realm = new Realm() {
            @Override
            public boolean isCurrent() {
                return true;
            }
        };
        final List<Object> changes = new ArrayList<>();
        Realm.runWithDefault(realm, () -> {
            TextWithMacroparameterObservable observable = TextWithMacroparameterObservable.observe(text);
            observable.addValueChangeListener(e -> changes.add(e.diff.getNewValue()));

            // Setting the raw text to x followed by the 0xfffa character fires one change, whose
            // new value is the stored form "x" plus SUMB.
            text.textControl.setText("x" + (char) 0xfffa);
            assertEquals(List.of("x" + SUMB), changes);

            // setValue writes through to the field and fires a change event too.
            observable.setValue("y");
            assertEquals("y", text.getText());
            assertEquals(List.of("x" + SUMB, "y"), changes);
        });

        // The converter returns the field's current text for TRUE and null for FALSE.
        ToCurrentTextFieldConverter converter = new ToCurrentTextFieldConverter(text);
        assertEquals("y", converter.convert(Boolean.TRUE));
        assertNull(converter.convert(Boolean.FALSE));
    }
}
