/*
 * Tests TextFontWithMacroparameter, whose stored text joins lines with a backslash and may put a
 * digit code and a semicolon before a line to give it a format. Tests work on the inner
 * textControl through synthetic KeyDown events, toolbar Selection events and a real clipboard
 * paste, then read the stored form back from getText().
 */
package su.obvaza.widgets.macroparameter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static su.obvaza.widgets.macroparameter.TextWithMacroparameterTest.SUMB;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.junit.After;
import org.junit.Test;

import su.obvaza.widgets.TestDisplay;

public class TextFontWithMacroparameterTest {

    private final Shell shell = TestDisplay.shell();

    /**
     * Built per test on that test's shell, with the shared macro set from MacroparameterFactory.
     */
    private final TextFontWithMacroparameter text = new TextFontWithMacroparameter(shell, SWT.NONE,
            MacroparameterFactory.getMacroparameter());

    @After
    public void dispose() {
        shell.dispose();
    }

    /** A key typed into the editor, as the keyboard sends it. */
    private void type(char character) {
        Event event = new Event();
        event.character = character;
        // Only character is set; the event goes to the inner textControl, where typing is handled.
        text.textControl.notifyListeners(SWT.KeyDown, event);
    }

    private void caretAtLine(int line, int column) {
        // Turns a line and column into the absolute caret offset that StyledText expects.
        text.textControl.setCaretOffset(text.textControl.getOffsetAtLine(line) + column);
    }

    @Test
    public void storedFormRoundTrips() {
        // Six backslash-separated segments give six lines; the third, "&C", shows as " C", and the
        // segment "  D " comes back as "D".
        text.setText("A\\2;B\\&C\\  D \\\\6; E");
        assertEquals("A\\2;B\\&C\\D\\\\6; E", text.getText());
        assertEquals(6, text.textControl.getLineCount());
        assertEquals(" C", text.textControl.getLine(2));
        assertEquals(0, TestDisplay.leakedBy(s -> new TextFontWithMacroparameter(s, SWT.NONE,
                MacroparameterFactory.getMacroparameter()).setText("2;" + SUMB)));
    }

    @Test
    public void formatButtonSetsTheCaretLineFormat() {
        text.setText("A\\B");
        caretAtLine(1, 0);
        ToolBar toolBar = (ToolBar) text.getChildren()[0];
        // insert, separator, then NORMAL .. DOUBLEHEIGHT
        toolBar.getItem(3).notifyListeners(SWT.Selection, new Event());
        assertEquals("A\\2;B", text.getText());
        assertTrue(toolBar.getItem(3).getSelection());
        assertFalse(toolBar.getItem(2).getSelection());
    }

    @Test
    public void enterThenTypedLineKeepsTheFormats() {
        text.setText("A\\2;B " + SUMB);
        text.textControl.setCaretOffset(text.textControl.getCharCount());
        // Enter at the end, followed by Z, adds a new line "Z" with no code, while B keeps code 2
        // and the macro stays intact.
        type(SWT.CR);
        type('Z');
        assertEquals("A\\2;B " + SUMB + "\\Z", text.getText());
    }

    @Test
    public void pastedLinesMoveTheFormatsBelowThem() {
        text.setText("A\\2;B\\C");
        text.textControl.setCaretOffset(1);
        Clipboard clipboard = new Clipboard(shell.getDisplay());
        // Pasting "X", CRLF, "Y", CRLF at offset 1 splits "A" into the lines AX, Y and an empty
        // line, and code 2 stays with B, which is now lower down.
        clipboard.setContents(new Object[] {"X\r\nY\r\n"}, new Transfer[] {TextTransfer.getInstance()});
        text.textControl.paste();
        clipboard.dispose();
        assertEquals("AX\\Y\\\\2;B\\C", text.getText());
    }

    @Test
    public void removedLinesDropTheirFormats() {
        text.setText("A\\2;B\\3;C\\4;D\\5;E");
        caretAtLine(2, 0);
        type(SWT.BS);
        assertEquals("A\\2;BC\\4;D\\5;E", text.getText());

        // After the join the lines are A, BC, D and E; this selection runs from just after A to
        // just past D, so deleting it drops BC and D with their codes 2 and 4, and E keeps 5.
        text.textControl.setSelection(1, text.textControl.getOffsetAtLine(2) + 1);
        type(SWT.DEL);
        assertEquals("A\\5;E", text.getText());
    }

    @Test
    public void formatCodesOutsideOneToSixAreNormal() {
        // Only codes 1 to 6 are formats; valueOf maps an out-of-range code such as 7 to NORMAL,
        // and toString gives the numeric code.
        assertFalse(Format.isFormat(0));
        assertTrue(Format.isFormat(1));
        assertTrue(Format.isFormat(6));
        assertFalse(Format.isFormat(7));
        assertEquals(Format.DOUBLEHEIGHT, Format.valueOf(6));
        assertEquals(Format.NORMAL, Format.valueOf(7));
        assertEquals("3", Format.COMPRESSED.toString());
    }
}
