/*
 * Drives the three check groups through their tables, as a user's clicks would, and checks the
 * value each group builds. BitCheckGroup keeps one bit per ticked key, ListCheckGroup a list in
 * click order without repeats, and SetStringCheckGroup a set of keys. Each test gets a new shell
 * from TestDisplay, disposed after it.
 */
package su.obvaza.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.After;
import org.junit.Test;

public class CheckGroupTest {

    private final Shell shell = TestDisplay.shell();

    @After
    public void dispose() {
        shell.dispose();
    }

    /** Ticks or unticks the row holding key, as a click on its check box does. */
    static void click(Table table, Object key, boolean checked) {
        for (TableItem item : table.getItems()) {
            if (item.getData().equals(key)) {
                // setChecked raises no event by itself, so a Selection event with detail CHECK is
                // sent by hand.
                item.setChecked(checked);
                Event event = new Event();
                event.item = item;
                event.detail = SWT.CHECK;
                table.notifyListeners(SWT.Selection, event);
                return;
            }
        }
        // Fails the test when no row holds the key.
        throw new AssertionError("no row " + key);
    }

    private static <K> Map<K, String> rows(K a, K b, K c) {
        // TreeMap sorts the keys, so the rows appear in key order; the bit test reads rows 0, 1
        // and 2 as keys 0, 2 and 5.
        Map<K, String> rows = new TreeMap<>();
        rows.put(a, "a");
        rows.put(b, "b");
        rows.put(c, "c");
        return rows;
    }

    @Test
    public void bitCheckGroupKeepsOneBitPerRow() {
        BitCheckGroup group = new BitCheckGroup(shell, SWT.NONE, rows(0, 2, 5));
        int[] modified = {0};
        // Counts Modify events; each click that changes the value fires one.
        group.addListener(SWT.Modify, e -> modified[0]++);

        click(group.getTable(), 0, true);
        click(group.getTable(), 2, true);
        // Bits 0 and 2 give 1 + 4 = 5.
        assertEquals(Integer.valueOf(5), group.getValue());
        assertEquals(2, modified[0]);

        click(group.getTable(), 0, false);
        assertEquals(Integer.valueOf(4), group.getValue());

        // 33 is 32 + 1, bits 5 and 0, so rows 0 and 5 become ticked and row 2 unticked, while the
        // value stays 4: initCheckBoxes only sets the boxes.
        group.initCheckBoxes(33);
        boolean[] checked = new boolean[3];
        for (int i = 0; i < 3; i++) {
            checked[i] = group.getTable().getItem(i).getChecked();
        }
        assertTrue(Arrays.equals(new boolean[] {true, false, true}, checked));
        assertEquals(Integer.valueOf(4), group.getValue());
    }

    @Test
    public void listCheckGroupAddsEachKeyOnceAndRemovesByValue() {
        ListCheckGroup group = new ListCheckGroup(shell, SWT.NONE, rows(1, 7, 9));

        click(group.getTable(), 9, true);
        // A second tick of 9 leaves a single 9 in the list.
        click(group.getTable(), 9, true);
        click(group.getTable(), 7, true);
        assertEquals(Arrays.asList(9, 7), group.getValue());

        click(group.getTable(), 9, false);
        assertEquals(Arrays.asList(7), group.getValue());
    }

    @Test
    public void setStringCheckGroupAddsAndRemovesKeys() {
        SetStringCheckGroup group = new SetStringCheckGroup(shell, SWT.NONE, rows("x", "y", "z"));

        click(group.getTable(), "x", true);
        click(group.getTable(), "z", true);
        assertEquals(new HashSet<>(Arrays.asList("x", "z")), group.getValue());

        click(group.getTable(), "x", false);
        assertEquals(new HashSet<>(Arrays.asList("z")), group.getValue());
        assertFalse(group.getValue().contains("x"));
    }
}
