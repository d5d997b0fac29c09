/*
 * Shows a checkable table whose rows stand for String keys, and keeps the ticked keys as a Set in
 * the composite's widget data. A tick or untick copies the current set into a new HashSet, adds or
 * removes the row's key, then stores it with setValue, which fires SWT.Modify. initCheckBoxes
 * ticks rows from a set without storing it or sending an event.
 */
package su.obvaza.widgets;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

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

public class SetStringCheckGroup extends Composite {

    private static final Logger log = LoggerFactory.getLogger(SetStringCheckGroup.class);

    /**
     * Maps each row to its key from the name map; it is filled once in init, and each key is also
     * put in its row's data.
     */
    private Map<TableItem, String> checkBoxesMap;

    private Table table;

    public SetStringCheckGroup(final Composite parent, final int style) {
        this(parent, style, new HashMap<String, String>());
    }

    public SetStringCheckGroup(final Composite parent, final int style,
            Map<String, String> checkBoxesNames) {
        super(parent, style);

        // No margins, and three pixels of horizontal spacing.
        GridLayoutFactory.swtDefaults().margins(0, 0).spacing(3, 0).applyTo(this);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(this);

        checkBoxesMap = new HashMap<TableItem, String>();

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
        // The else branch is taken only if a listener is added before the constructor creates the
        // table; that listener is then logged and kept on the composite alone.
        if (table != null) {
            table.addListener(eventType, listener);
        } else {
            log.error("table is null,listener {}", listener.getClass());
        }
    }

    private void init(Map<String, String> names) {
        for (Map.Entry<String, String> entry : names.entrySet()) {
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
                String key = checkBoxesMap.get(current);

                Set<String> value = getValue();
                // A new set replaces the stored one rather than changing it in place, and null is
                // read as no keys; HashSet keeps no order.
                Set<String> newValue = new HashSet<String>();
                if (value != null) {
                    newValue.addAll(value);
                }

                if (current.getChecked()) {
                    if (!newValue.contains(key)) {
                        newValue.add(key);
                    }
                } else {
                    // Example: {a, b} with row b unticked becomes {a}; removing a key that is not
                    // present changes nothing.
                    newValue.remove(key);
                }

                setValue(newValue);
                log.trace("val={}", getValue());
            }
        });
    }

    public Set<String> getValue() {
        log.trace("getValue={}", getData());
        return (Set<String>) getData();
    }

    public void setValue(Set<String> value) {
        log.trace("setValue={}", value);
        setData(value);
        notifyListeners(SWT.Modify, null);
    }

    public void initCheckBoxes(Set<String> value) {
        for (Map.Entry<TableItem, String> entry : checkBoxesMap.entrySet()) {
            // value must not be null; each row is ticked exactly when its key is in the set.
            entry.getKey().setChecked(value.contains(entry.getValue()));
        }
    }

    public Table getTable() {
        return table;
    }

    public void setTable(Table table) {
        this.table = table;
    }

}
