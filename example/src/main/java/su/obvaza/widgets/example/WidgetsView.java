/*
 * Builds a scrolling demo view in a two-column grid, one label and one cell per library control,
 * and prints every value change, search, clear and selection. Each control added through add, plus
 * the filter table, is collected in controls, so the enabled check box at the top can switch them
 * all at once. The two macroparameter editors and a check box are bound to WritableValues through
 * one DataBindingContext, and each model change is printed. createPartControl must create every
 * row before it computes the scroller's minimum size.
 */
package su.obvaza.widgets.example;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.UpdateValueStrategy;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.observable.value.WritableValue;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.databinding.swt.typed.WidgetProperties;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.part.ViewPart;

import su.obvaza.widgets.BitCheckGroup;
import su.obvaza.widgets.ComboBoxWithEmptyBox;
import su.obvaza.widgets.DateTimeAndTimeWithEmpyBox;
import su.obvaza.widgets.DateTimeWithEmpyBox;
import su.obvaza.widgets.DualSelectionAdapter;
import su.obvaza.widgets.FilterElement;
import su.obvaza.widgets.ListCheckGroup;
import su.obvaza.widgets.SearchTextControl;
import su.obvaza.widgets.SetStringCheckGroup;
import su.obvaza.widgets.SimpleFilterTextControl;
import su.obvaza.widgets.SpinnerWithCheckBox;
import su.obvaza.widgets.TextWithClearButton;
import su.obvaza.widgets.TextWithClearLabel;
import su.obvaza.widgets.TextWithClearToolbar;
import su.obvaza.widgets.TimeWithEmpyBox;
import su.obvaza.widgets.macroparameter.MacroparameterFactory;
import su.obvaza.widgets.macroparameter.TextFontWithMacroparameter;
import su.obvaza.widgets.macroparameter.TextWithMacroparameter;
import su.obvaza.widgets.macroparameter.TextWithMacroparameterObservable;
import su.obvaza.widgets.macroparameter.ToCurrentTextFieldConverter;

/**
 * Every control of the library, each with a label; each value or action it gets is printed.
 */
public class WidgetsView extends ViewPart {

    public static final String ID = "su.obvaza.widgets.example.view";

    /**
     * Shared by the combo's choices and the filter table's rows.
     */
    private static final String[] ROWS = {"Москва", "Новосибирск", "Омск", "Томск", "Тула"};

    /**
     * Everything the top enabled check box switches on and off.
     */
    private final List<Control> controls = new ArrayList<>();

    /**
     * Set in createPartControl; row and setFocus rely on it, so neither may run before that.
     */
    private Composite body;

    private static void printLine(String line) {
        System.out.println(line);
        // Flushed so each line appears at once even when the output is piped.
        System.out.flush();
    }

    private <T extends Control> T add(T control) {
        // Fills the cell's width but not its height; callers that need a height apply new layout
        // data afterwards, which replaces this one.
        GridDataFactory.fillDefaults().grab(true, false).applyTo(control);
        controls.add(control);
        return control;
    }

    private Composite row(String label) {
        // The label fills the first grid column and the cell the second, so this order keeps each
        // label beside its control.
        new Label(body, SWT.NONE).setText(label);
        Composite cell = new Composite(body, SWT.NONE);
        GridLayoutFactory.fillDefaults().applyTo(cell);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(cell);
        return cell;
    }

    private static Map<Integer, String> names() {
        // A new insertion-ordered map per call, so the groups never share one. For BitCheckGroup
        // the keys are bit positions; ticking first and third gives 1 + 4 = 5.
        Map<Integer, String> names = new LinkedHashMap<>();
        names.put(0, "первый");
        names.put(1, "второй");
        names.put(2, "третий");
        return names;
    }

    private static SelectionAdapter printer(final String line, final Button box) {
        return new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Reads the box when the event fires, so the printed state is the new one.
                printLine(line + box.getSelection());
            }
        };
    }

    /** Prints the "not set" box and applies the control's enable rule to its new state. */
    private static void emptyBox(String name, final Control control, final Button box) {
        box.addListener(SWT.Selection, e -> {
            printLine(name + " empty=" + box.getSelection());
            // Setting the control's own enabled state again re-applies its rule: a ticked box
            // keeps the field off while the composite stays on.
            control.setEnabled(control.getEnabled());
        });
    }

    private static String date(DateTime date) {
        // SWT months run from 0, hence the + 1; March gives getMonth 2 and prints 03.
        return String.format("%04d-%02d-%02d", date.getYear(), date.getMonth() + 1, date.getDay());
    }

    private static String time(DateTime time) {
        return String.format("%02d:%02d:%02d", time.getHours(), time.getMinutes(), time.getSeconds());
    }

    /**
     * Only reports the clear; the text field is left to the control itself.
     */
    private Action clearAction(final String name) {
        return new Action() {
            @Override
            public void run() {
                printLine(name + " cleared");
            }
        };
    }

    @Override
    public void createPartControl(Composite parent) {
        ScrolledComposite scrolled = new ScrolledComposite(parent, SWT.V_SCROLL | SWT.H_SCROLL);
        body = new Composite(scrolled, SWT.NONE);
        // Two columns: labels on the left, cells on the right.
        GridLayoutFactory.swtDefaults().numColumns(2).applyTo(body);

        final Button enabled = new Button(body, SWT.CHECK);
        enabled.setText("enabled");
        enabled.setSelection(true);
        // Empty filler so the first row of labels starts in column one.
        new Label(body, SWT.NONE);
        enabled.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                printLine("enabled=" + enabled.getSelection());
                // Every control in the list gets the same state, including the composites, whose
                // own rules then decide their children.
                for (Control control : controls) {
                    control.setEnabled(enabled.getSelection());
                }
            }
        });

        final BitCheckGroup bits = add(new BitCheckGroup(row("BitCheckGroup"), SWT.NONE, names()));
        bits.addListener(SWT.Modify, e -> printLine("BitCheckGroup value=" + bits.getValue()));

        final ListCheckGroup list =
                add(new ListCheckGroup(row("ListCheckGroup"), SWT.NONE, names()));
        list.addListener(SWT.Modify, e -> printLine("ListCheckGroup value=" + list.getValue()));

        // String keys in insertion order; the group's value is the set of ticked keys.
        Map<String, String> stringNames = new LinkedHashMap<>();
        stringNames.put("red", "красный");
        stringNames.put("green", "зелёный");
        stringNames.put("blue", "синий");
        final SetStringCheckGroup set =
                add(new SetStringCheckGroup(row("SetStringCheckGroup"), SWT.NONE, stringNames));
        set.addListener(SWT.Modify, e -> printLine("SetStringCheckGroup value=" + set.getValue()));

        final ComboBoxWithEmptyBox combo =
                add(new ComboBoxWithEmptyBox(row("ComboBoxWithEmptyBox"), SWT.NONE));
        // The combo viewer shows ROWS' strings as they are; the selection listener prints the
        // first selected element.
        combo.getComboBox().setContentProvider(ArrayContentProvider.getInstance());
        combo.getComboBox().setInput(ROWS);
        combo.getComboBox().addSelectionChangedListener(
                e -> printLine("ComboBoxWithEmptyBox selection=" + e.getStructuredSelection().getFirstElement()));
        emptyBox("ComboBoxWithEmptyBox", combo, combo.getCheckBox());

        final DateTimeWithEmpyBox dateBox =
                add(new DateTimeWithEmpyBox(row("DateTimeWithEmpyBox"), SWT.NONE));
        dateBox.getDateTime().addListener(SWT.Selection,
                e -> printLine("DateTimeWithEmpyBox date=" + date(dateBox.getDateTime())));
        emptyBox("DateTimeWithEmpyBox", dateBox, dateBox.getCheckBox());

        final TimeWithEmpyBox timeBox = add(new TimeWithEmpyBox(row("TimeWithEmpyBox"), SWT.NONE));
        timeBox.getDateTime().addListener(SWT.Selection,
                e -> printLine("TimeWithEmpyBox time=" + time(timeBox.getDateTime())));
        emptyBox("TimeWithEmpyBox", timeBox, timeBox.getCheckBox());

        final DateTimeAndTimeWithEmpyBox both =
                add(new DateTimeAndTimeWithEmpyBox(row("DateTimeAndTimeWithEmpyBox"), SWT.NONE));
        both.getDate().addListener(SWT.Selection,
                e -> printLine("DateTimeAndTimeWithEmpyBox date=" + date(both.getDate())));
        both.getTime().addListener(SWT.Selection,
                e -> printLine("DateTimeAndTimeWithEmpyBox time=" + time(both.getTime())));
        emptyBox("DateTimeAndTimeWithEmpyBox", both, both.getCheckBox());

        final SpinnerWithCheckBox spinner =
                add(new SpinnerWithCheckBox(row("SpinnerWithCheckBox"), SWT.NONE));
        // Unlike the empty-box composites, this check box gets its own caption and its own
        // printer.
        spinner.getCheckBox().setText("учитывать");
        spinner.getControl().addListener(SWT.Modify,
                e -> printLine("SpinnerWithCheckBox value=" + spinner.getControl().getSelection()));
        spinner.getCheckBox().addSelectionListener(printer("SpinnerWithCheckBox checked=", spinner.getCheckBox()));

        // Anonymous subclasses override doSearch to print the current text; each also gets its own
        // clear action.
        TextWithClearLabel clearLabel = add(new TextWithClearLabel(row("TextWithClearLabel")) {
            @Override
            protected void doSearch() {
                printLine("TextWithClearLabel search=" + getText());
            }
        });
        clearLabel.setClearAction(clearAction("TextWithClearLabel"));

        TextWithClearToolbar clearToolbar = add(new TextWithClearToolbar(row("TextWithClearToolbar")) {
            @Override
            protected void doSearch() {
                printLine("TextWithClearToolbar search=" + getText());
            }
        });
        clearToolbar.setClearAction(clearAction("TextWithClearToolbar"));

        SearchTextControl search = add(new SearchTextControl(row("SearchTextControl")) {
            @Override
            protected void doSearch() {
                printLine("SearchTextControl search=" + getText());
            }
        });
        search.setClearAction(clearAction("SearchTextControl"));

        final TextWithClearButton buttons =
                add(new TextWithClearButton(row("TextWithClearButton"), SWT.NONE, true));
        // widgetSelected answers the select action; the adapter returned by getShowDetailAdapter
        // answers the view action, each printing the field's text.
        buttons.addSelectionListener(new DualSelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                printLine("TextWithClearButton select text=" + buttons.getTextField().getText());
            }

            @Override
            public SelectionAdapter getShowDetailAdapter() {
                return new SelectionAdapter() {
                    @Override
                    public void widgetSelected(SelectionEvent e) {
                        printLine("TextWithClearButton view text=" + buttons.getTextField().getText());
                    }
                };
            }
        });

        // Rows placed after this stay below the filter table in the grid.
        createFilter(row("SimpleFilterTextControl"));
        createMacroparameterEditors();

        scrolled.setContent(body);
        scrolled.setExpandHorizontal(true);
        scrolled.setExpandVertical(true);
        // Computed only after all rows exist, so the scroll bars appear whenever the view is
        // smaller than the whole form.
        scrolled.setMinSize(body.computeSize(SWT.DEFAULT, SWT.DEFAULT));
    }

    /** The filter field and a table whose rows its value filters. */
    private void createFilter(Composite cell) {
        // Holds the current filter text, starting empty; setValue prints each new value before
        // storing it.
        final FilterElement filter = new FilterElement() {
            private String value = "";

            @Override
            public String[] getProperty() {
                return new String[] {"name"};
            }

            @Override
            public String getValue() {
                return value;
            }

            @Override
            public void setValue(String value) {
                printLine("SimpleFilterTextControl filter=" + value);
                this.value = value;
            }
        };
        // The field is added like other controls, so it follows the enabled check box.
        SimpleFilterTextControl field = add(new SimpleFilterTextControl(cell, SWT.NONE, 500, filter));
        TableViewer viewer = new TableViewer(cell, SWT.BORDER);
        // A 100-pixel height hint gives the table room for a few rows while its width still grows.
        GridDataFactory.fillDefaults().grab(true, false).hint(SWT.DEFAULT, 100).applyTo(viewer.getControl());
        viewer.setContentProvider(new IStructuredContentProvider() {
            @Override
            public Object[] getElements(Object input) {
                // Elements are recomputed from the filter's value on each request. The empty start
                // value matches every row, and ом keeps only Омск and Томск.
                String value = ((FilterElement) input).getValue().toLowerCase();
                List<String> rows = new ArrayList<>();
                for (String row : ROWS) {
                    if (row.toLowerCase().contains(value)) {
                        rows.add(row);
                    }
                }
                return rows.toArray();
            }
        });
        // The filter itself is the input, so getElements can read its value.
        viewer.setInput(filter);
        field.setViewer(viewer);
        // Added directly, because the table is not a Control subclass passed through add.
        controls.add(viewer.getControl());
    }

    /** Both editors, each bound to a model value; a check box takes the first one's text. */
    private void createMacroparameterEditors() {
        // One context holds all three bindings below.
        DataBindingContext context = new DataBindingContext();

        TextWithMacroparameter text = add(new TextWithMacroparameter(row("TextWithMacroparameter"),
                SWT.NONE, MacroparameterFactory.getMacroparameter()));
        // Replaces the layout data add set, adding an 80-pixel height.
        GridDataFactory.fillDefaults().grab(true, false).hint(SWT.DEFAULT, 80).applyTo(text);
        // The editor is bound to its own model through bind.
        bind(context, TextWithMacroparameterObservable.observe(text), "TextWithMacroparameter value=");

        TextFontWithMacroparameter fontText = add(new TextFontWithMacroparameter(
                row("TextFontWithMacroparameter"), SWT.NONE, MacroparameterFactory.getMacroparameter()));
        // Same as above with a taller 120-pixel hint.
        GridDataFactory.fillDefaults().grab(true, false).hint(SWT.DEFAULT, 120).applyTo(fontText);
        bind(context, TextWithMacroparameterObservable.observe(fontText), "TextFontWithMacroparameter value=");

        Button current = add(new Button(row("ToCurrentTextFieldConverter"), SWT.CHECK));
        current.setText("взять текст TextWithMacroparameter");
        // The converter turns the box's Boolean into the model value using the first editor.
        UpdateValueStrategy<Boolean, Object> toModel = new UpdateValueStrategy<>();
        toModel.setConverter(new ToCurrentTextFieldConverter(text));
        // Starts at null; the listener prints each value the converter produces.
        WritableValue<Object> model = new WritableValue<>(null, String.class);
        model.addValueChangeListener(e -> printLine("ToCurrentTextFieldConverter value=" + e.diff.getNewValue()));
        // POLICY_NEVER stops model changes from flowing back, so the box only ever writes the
        // model.
        context.bindValue(WidgetProperties.buttonSelection().observe(current), model, toModel,
                new UpdateValueStrategy<>(UpdateValueStrategy.POLICY_NEVER));
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static void bind(DataBindingContext context, IObservableValue target, final String line) {
        // A fresh model per editor, starting as an empty string.
        WritableValue<Object> model = new WritableValue<>("", String.class);
        model.addValueChangeListener(e -> printLine(line + e.diff.getNewValue()));
        // Default strategies in both directions, so edits in either side reach the other.
        context.bindValue(target, model);
    }

    @Override
    public void setFocus() {
        // Focus goes to the form body, not to any one control.
        body.setFocus();
    }
}
