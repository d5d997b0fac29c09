/*
 * Shows a checkable table in which each row stands for one bit of an Integer, and keeps that
 * Integer in the composite's widget data. Rows come from a map of bit index to label. Ticking or
 * unticking a row sets or clears its bit through BitsManipulator, then stores the result with
 * setValue, which fires SWT.Modify. initCheckBoxes works the other way: it ticks rows to match a
 * given value without storing it.
 */
package su.obvaza.widgets;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BitCheckGroup extends Composite {

    private static final Logger log = LoggerFactory.getLogger(BitCheckGroup.class);

    /**
     * Maps each row to its bit index; it is filled once in init, and each index is also put in its
     * row's data.
     */
    private Map<TableItem, Integer> checkBoxesMap;

    private Table table;

    public BitCheckGroup(final Composite parent, final int style) {
        this(parent, style, new HashMap<Integer, String>());
    }

    public BitCheckGroup(final Composite parent, final int style,
            Map<Integer, String> checkBoxesNames) {
        super(parent, style);

        GridLayoutFactory.swtDefaults().applyTo(this);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(this);

        checkBoxesMap = new HashMap<TableItem, Integer>();

        table = new Table(this, SWT.CHECK);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(table);
        init(checkBoxesNames);
    }

    @Override
    public void setBackground(Color color) {
        super.setBackground(color);
        table.setBackground(getBackground());
    }

    @Override
    public void addListener(int eventType, Listener listener) {
        super.addListener(eventType, listener);
        // The guard covers listeners added before the constructor has created the table. After
        // that, each listener is registered on both the composite and the table.
        if (table != null) {
            table.addListener(eventType, listener);
        }
    }

    private void init(Map<Integer, String> names) {
        for (Map.Entry<Integer, String> entry : names.entrySet()) {
            String name = entry.getValue();
            TableItem item = new TableItem(table, SWT.NULL);
            item.setData(entry.getKey());
            item.setText(name);
            checkBoxesMap.put(item, entry.getKey());
        }

        table.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(final SelectionEvent e) {
                TableItem current = (TableItem) e.item;
                int index = checkBoxesMap.get(current);

                // A null value counts as 0 in BitsManipulator. Example: value 5 (binary 101) with
                // the row for index 1 ticked gives 7; unticking index 0 then gives 6.
                Integer value = getValue();

                if (current.getChecked()) {
                    value = BitsManipulator.setBit(value, index);
                } else {
                    value = BitsManipulator.clearBit(value, index);
                }

                setValue(value);
                log.trace("val={}", getValue());
            }
        });
    }

    public Integer getValue() {
        log.trace("getValue={}", getData());
        return (Integer) getData();
    }

    public void setValue(Integer value) {
        log.trace("setValue={}", value);
        setData(value);
        notifyListeners(SWT.Modify, null);
    }

    public void initCheckBoxes(Integer value) {
        for (Map.Entry<TableItem, Integer> entry : checkBoxesMap.entrySet()) {
            // Ticks each row whose bit is set and unticks the rest; a null value unticks all rows.
            // The widget data is not changed and no Modify event is sent.
            entry.getKey().setChecked(BitsManipulator.testBit(value, entry.getValue()));
        }
    }

    public Table getTable() {
        return table;
    }

    public void setTable(Table table) {
        this.table = table;
    }

}
