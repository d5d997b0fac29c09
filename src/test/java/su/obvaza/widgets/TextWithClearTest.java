/*
 * Tests the clear-field widgets and SimpleFilterTextControl by sending synthetic SWT events
 * straight to their child controls instead of relying on real input. Each test overrides hooks or
 * attaches actions that append to the shared calls list, then compares that list with the expected
 * entries in their expected order. A new test instance, and with it a new shell, is made for each
 * test, and dispose() frees that shell after the test.
 */
package su.obvaza.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.junit.After;
import org.junit.Test;

public class TextWithClearTest {

    /**
     * JUnit builds a new instance for each test method, so each test lays out its widgets on a
     * shell of its own.
     */
    private final Shell shell = TestDisplay.shell();

    /**
     * Ordered log of hook and action runs; tests compare it with List.of(...), so both the entries
     * and their order must match.
     */
    private final List<String> calls = new ArrayList<>();

    @After
    public void dispose() {
        // Runs after every test, even a failing one, so widgets from one test never linger into
        // the next.
        shell.dispose();
    }

    /** A mouse event at x, y relative to the control, as a click on it sends. */
    static void mouse(Control control, int type, int x, int y) {
        Event event = new Event();
        event.button = 1;
        event.x = x;
        event.y = y;
        // notifyListeners runs the control's listeners synchronously, so a test can assert on the
        // outcome right after this returns.
        control.notifyListeners(type, event);
    }

    /**
     * Tests that read a child's size, such as clear.getSize() or loupe.getSize(), need this
     * recursive layout first so that children have real bounds.
     */
    private void layout() {
        shell.layout(true, true);
        shell.open();
    }

    /**
     * The action only logs its name, which lets a test see whether a clear action ran, how often,
     * and after which search.
     */
    private Action recordingAction(final String name) {
        return new Action() {
            @Override
            public void run() {
                calls.add(name);
            }
        };
    }

    private void pressEnter(TextWithClear field) {
        Event event = new Event();
        event.keyCode = SWT.CR;
        event.character = SWT.CR;
        // The KeyUp carries CR in both keyCode and character and goes to the inner Text, not to
        // the composite around it.
        field.getTextField().notifyListeners(SWT.KeyUp, event);
    }

    @Test
    public void textWithClearLabelClearsOnClickInsideAndSearchesOnEnter() {
        TextWithClearLabel field = new TextWithClearLabel(shell) {
            @Override
            protected void doSearch() {
                calls.add("search " + getText());
            }
        };
        field.setClearAction(recordingAction("clear"));
        layout();
        // Child 1 is the clear control: it stays hidden while the field is empty and must appear
        // once text is set.
        Control clear = field.getChildren()[1];
        assertFalse(clear.getVisible());

        field.setText("abc");
        assertTrue(clear.getVisible());
        pressEnter(field);
        assertEquals(List.of("search abc"), calls);

        // A press inside, followed by a release 5 pixels past the right edge, counts as a
        // cancelled click: the text stays "abc" and nothing is logged.
        mouse(clear, SWT.MouseDown, 2, 2);
        mouse(clear, SWT.MouseUp, clear.getSize().x + 5, 2);
        assertEquals("abc", field.getText());

        // A press and release at the same inside point clear the text, hide the control and log
        // "clear" after the earlier search.
        mouse(clear, SWT.MouseDown, 2, 2);
        mouse(clear, SWT.MouseUp, 2, 2);
        assertEquals("", field.getText());
        assertFalse(clear.getVisible());
        assertEquals(List.of("search abc", "clear"), calls);
    }

    @Test
    public void textWithClearToolbarClearsOnItsItem() {
        TextWithClearToolbar field = new TextWithClearToolbar(shell, "abc");
        field.setClearAction(recordingAction("clear"));
        ToolBar toolBar = (ToolBar) field.getChildren()[1];

        field.setText("abcd");
        assertTrue(toolBar.getVisible());
        // Selection sent to item 0 stands for a press on the tool bar's clear item.
        toolBar.getItem(0).notifyListeners(SWT.Selection, new Event());
        assertEquals("", field.getText());
        assertEquals(List.of("clear"), calls);

        assertEquals(0, TestDisplay.leakedBy(TextWithClearToolbar::new));
    }

    @Test
    public void searchTextControlSearchesOnReleaseInsideTheLoupe() {
        SearchTextControl field = new SearchTextControl(shell) {
            @Override
            protected void doSearch() {
                calls.add("search " + getText());
            }
        };
        layout();
        // Child 0 is the loupe in this widget.
        Control loupe = field.getChildren()[0];
        field.setText("abc");

        mouse(loupe, SWT.MouseDown, 1, 1);
        // The release at y equal to the loupe's height lies one pixel below its last row, so no
        // search runs.
        mouse(loupe, SWT.MouseUp, 1, loupe.getSize().y);
        assertTrue(calls.isEmpty());

        mouse(loupe, SWT.MouseDown, 1, 1);
        mouse(loupe, SWT.MouseUp, 1, 1);
        assertEquals(List.of("search abc"), calls);
    }

    @Test
    public void textWithClearButtonCallsBothListenersAndClears() {
        // Passing true makes the text editable; the two-argument constructor used further down
        // leaves it read-only.
        TextWithClearButton field = new TextWithClearButton(shell, SWT.NONE, true);
        // The adapter supplies two listeners: widgetSelected serves the select button, and the one
        // from getShowDetailAdapter serves the view button.
        field.addSelectionListener(new DualSelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                calls.add("select");
            }

            @Override
            public SelectionAdapter getShowDetailAdapter() {
                return new SelectionAdapter() {
                    @Override
                    public void widgetSelected(SelectionEvent e) {
                        calls.add("view");
                    }
                };
            }
        });
        layout();
        assertTrue(field.getTextField().getEditable());

        mouse(field.getSelectButtonControl(), SWT.MouseDown, 1, 1);
        mouse(field.getViewButtonControl(), SWT.MouseDown, 1, 1);
        // A press at x = -1 falls left of the view button and adds nothing, so only the two
        // entries above are logged.
        mouse(field.getViewButtonControl(), SWT.MouseDown, -1, 1);
        assertEquals(List.of("select", "view"), calls);

        field.getTextField().setText("abc");
        mouse(field.getClearButtonControl(), SWT.MouseDown, 1, 1);
        assertEquals("", field.getTextField().getText());

        assertFalse(new TextWithClearButton(shell, SWT.NONE).getTextField().getEditable());

        // When doCreateText returns a native search Text with a cancel icon, no separate clear
        // button is made, and a DefaultSelection event whose detail is ICON_CANCEL empties the
        // text.
        TextWithClearButton search = new TextWithClearButton(shell, SWT.NONE, true) {
            @Override
            protected Text doCreateText(Composite parent) {
                return new Text(parent, SWT.SEARCH | SWT.ICON_CANCEL);
            }
        };
        assertNull(search.getClearButtonControl());
        search.getTextField().setText("abc");
        Event cancel = new Event();
        cancel.detail = SWT.ICON_CANCEL;
        search.getTextField().notifyListeners(SWT.DefaultSelection, cancel);
        assertEquals("", search.getTextField().getText());
    }

    @Test
    public void simpleFilterTextControlHandsTheValueOn() {
        // A one-element array lets the anonymous FilterElement change a value that the test can
        // then read.
        final String[] value = {null};
        FilterElement element = new FilterElement() {
            @Override
            public String[] getProperty() {
                return new String[] {"name"};
            }

            @Override
            public String getValue() {
                return value[0];
            }

            @Override
            public void setValue(String newValue) {
                value[0] = newValue;
            }
        };
        SimpleFilterTextControl field = new SimpleFilterTextControl(shell, SWT.NONE, 10, element);
        TableViewer viewer = new TableViewer(shell);
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        field.setViewer(viewer);

        // For a String value, acceptFilter stores it in the element and sets the element as the
        // viewer input.
        field.acceptFilter(viewer, element, "ab");
        assertEquals("ab", value[0]);
        assertSame(element, viewer.getInput());

        Object[] input = {null};
        field.setInputChanged(newInput -> input[0] = newInput);
        // A value that is not a String (Integer 3) is ignored: the callback is not called and the
        // element keeps "ab".
        field.acceptFilter(viewer, element, Integer.valueOf(3));
        assertNull(input[0]);
        assertEquals("ab", value[0]);
        // A String value both updates the element and passes the element to the input-changed
        // callback.
        field.acceptFilter(viewer, element, "x");
        assertSame(element, input[0]);
        assertEquals("x", value[0]);
    }
}
