/*
 * Shows a checkable table whose rows stand for Integer keys, and keeps the ticked keys as a List
 * in the composite's widget data. Each tick or untick builds a new list from the current one, adds
 * or removes the row's key, then stores it with setValue, which fires SWT.Modify. initCheckBoxes
 * ticks rows from a list without storing it. addListener also forwards listeners to the table.
 */
package su.obvaza.widgets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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

/**
 * Группа флагов, значение представлено в виде списка элементов
 */
public class ListCheckGroup extends Composite {

    private static final Logger log = LoggerFactory.getLogger(ListCheckGroup.class);

    /**
     * Maps each row to its key; it is filled once in init, and each key is also put in its row's
     * data.
     */
    private Map<TableItem, Integer> checkBoxesMap;

    private Table table;

    public ListCheckGroup(final Composite parent, final int style) {
        this(parent, style, new HashMap<Integer, String>());
    }

    public ListCheckGroup(final Composite parent, final int style,
            Map<Integer, String> checkBoxesNames) {
        super(parent, style);

        GridLayoutFactory.swtDefaults().margins(0, 0).applyTo(this);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(this);

        checkBoxesMap = new HashMap<TableItem, Integer>();

        table = new Table(this, SWT.CHECK);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(table);
        // init needs the table, so it runs after the table exists; an empty name map leaves the
        // table with no rows.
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
        if (table != null) {
            table.addListener(eventType, listener);
        } else {
            // Reached only when a listener is added before the constructor creates the table; that
            // listener then stays on the composite alone.
            log.error("table is null,listener {}", listener.getClass());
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
                Integer key = checkBoxesMap.get(current);

                List<Integer> value = getValue();
                // A copy is built so that the list last passed to setValue is not changed in
                // place; a null value starts from an empty list.
                List<Integer> newValue = new ArrayList<Integer>();
                if (value != null) {
                    newValue.addAll(value);
                }
                if (current.getChecked()) {
                    // The contains check keeps each key at most once, and new keys go to the end,
                    // so the order follows the clicks. Example: [3] plus key 5 gives [3, 5];
                    // unticking 3 then gives [5].
                    if (!newValue.contains(key)) {
                        newValue.add(key);
                    }
                } else {
                    // key is an Integer, so remove(Object) drops that key instead of removing by
                    // position.
                    newValue.remove(key);
                }

                setValue(newValue);
                log.trace("val={}", getValue());
            }
        });
    }

    public List<Integer> getValue() {
        log.trace("getValue={}", getData());
        return (List<Integer>) getData();
    }

    public void setValue(List<Integer> value) {
        log.trace("setValue={}", value);
        setData(value);
        notifyListeners(SWT.Modify, null);
    }

    public void initCheckBoxes(List<Integer> value) {
        for (Map.Entry<TableItem, Integer> entry : checkBoxesMap.entrySet()) {
            // value must not be null, since contains is called on it; rows whose key is absent are
            // unticked.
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
