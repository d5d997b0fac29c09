/*
 * Provides a multi-line text editor in which each line carries one of six font formats, shown in
 * its own font and chosen with toolbar check items. The formats array holds one entry per editor
 * line and is the state every method shares. textToInternalText rebuilds it while turning the
 * stored string (lines joined by backslashes, with an optional N; or & prefix) into editor text.
 * textToExternalText reads it to write that string back, and textModified inserts or removes
 * entries as lines come and go. After each change updateStyles applies the fonts and
 * refreshFontButtons checks the caret line's item; createContents creates the fonts before any
 * restyle, and dispose frees them.
 */
package su.obvaza.widgets.macroparameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CaretEvent;
import org.eclipse.swt.custom.CaretListener;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import su.obvaza.yuki.discount.macroparameter.domain.xml.Macroparameter;

/**
 * Fields used here but not declared here (textControl and the parallel controls and offsets
 * arrays) belong to TextWithMacroparameter; the format array, the fonts and the toolbar items are
 * this subclass's own state.
 */
public class TextFontWithMacroparameter extends TextWithMacroparameter {

    private static final Logger log = LoggerFactory.getLogger(TextFontWithMacroparameter.class);

    /**
     * Keys into the shared JFace image registry; a key whose icon failed to load is never put, so
     * a registry lookup for it gives null and the tool item shows no image.
     */
    private static final String FONT_NORMAL =
            "su.obvaza.widgets.macroparameter.font_normal";

    /**
     * Картинка кнопки с изображением большого шрифта
     */
    private static final String FONT_ENLARGE =
            "su.obvaza.widgets.macroparameter.font_enlarge";

    /**
     * Картинка кнопки с изображением маленького шрифта
     */
    private static final String FONT_COMPRESSED =
            "su.obvaza.widgets.macroparameter.font_compressed";

    /**
     * Картинка кнопки с изображением очень маленького шрифта
     */
    private static final String FONT_SMALLER =
            "su.obvaza.widgets.macroparameter.font_smaller";

    /**
     * Картинка кнопки с изображением шрифта двойной ширины
     */
    private static final String FONT_DOUBLEWIDTH =
            "su.obvaza.widgets.macroparameter.font_doublewidth";

    /**
     * Картинка кнопки с изображением шрифта двойной высоты
     */
    private static final String FONT_DOUBLEHEIGHT =
            "su.obvaza.widgets.macroparameter.font_doubleheight";

    /**
     * Загрузка картинок
     */
    static {
        // Runs once when the class loads, before any widget exists, so every instance of this
        // editor reads the same registered images.
        ImageDescriptor
                imageDescriptor =
                AbstractUIPlugin
                        .imageDescriptorFromPlugin("su.obvaza.widgets",
                                "$nl$/icons/fonts/16x16/plane/font.png");
        if (imageDescriptor != null)
            JFaceResources.getImageRegistry()
                    .put(FONT_NORMAL, imageDescriptor);
        imageDescriptor =
                AbstractUIPlugin.imageDescriptorFromPlugin("su.obvaza.widgets",
                        "$nl$/icons/fonts/16x16/plane/font_big.png");
        if (imageDescriptor != null)
            JFaceResources.getImageRegistry()
                    .put(FONT_ENLARGE, imageDescriptor);
        imageDescriptor =
                AbstractUIPlugin.imageDescriptorFromPlugin("su.obvaza.widgets",
                        "$nl$/icons/fonts/16x16/plane/font_small_1.png");
        if (imageDescriptor != null)
            JFaceResources.getImageRegistry()
                    .put(FONT_COMPRESSED, imageDescriptor);
        imageDescriptor =
                AbstractUIPlugin.imageDescriptorFromPlugin("su.obvaza.widgets",
                        "$nl$/icons/fonts/16x16/plane/font_width.png");
        if (imageDescriptor != null)
            JFaceResources.getImageRegistry()
                    .put(FONT_DOUBLEWIDTH, imageDescriptor);
        imageDescriptor =
                AbstractUIPlugin.imageDescriptorFromPlugin("su.obvaza.widgets",
                        "$nl$/icons/fonts/16x16/plane/font_small_2.png");
        if (imageDescriptor != null)
            JFaceResources.getImageRegistry()
                    .put(FONT_SMALLER, imageDescriptor);
        imageDescriptor =
                AbstractUIPlugin.imageDescriptorFromPlugin("su.obvaza.widgets",
                        "$nl$/icons/fonts/16x16/plane/font_height.png");
        if (imageDescriptor != null)
            JFaceResources.getImageRegistry()
                    .put(FONT_DOUBLEHEIGHT, imageDescriptor);
    }

    /**
     * One font per format, filled by createFonts and emptied by deleteFonts; updateStyles looks up
     * each line's font here by that line's entry in formats.
     */
    private Map<Format, Font> fonts;

    /**
     * Массив с форматом строк в том же порядке, как строки разделены в текстовом редакторе
     */
    private Format[] formats;

    /**
     * Check items in the order NORMAL, ENLARGE, COMPRESSED, SMALLER, DOUBLEWIDTH, DOUBLEHEIGHT;
     * refreshFontButtons picks an item by toInt() - 1, so this order must follow the numbering
     * that Format.toInt gives.
     */
    private List<ToolItem> toolItems;

    /**
     * Fonts are created in createContents on the current display thread and freed on disposal. They
     * are not shared, so each widget owns its own.
     */
    private void createFonts() {
        fonts = new HashMap<>();
        fonts.put(Format.NORMAL, new Font(Display.getCurrent(), "Verdana", 10, SWT.NORMAL));
        fonts.put(Format.ENLARGE, new Font(Display.getCurrent(), "Verdana", 18, SWT.BOLD));
        fonts.put(Format.COMPRESSED, new Font(Display.getCurrent(), "Arial", 8, SWT.NORMAL));
        fonts.put(Format.DOUBLEWIDTH, new Font(Display.getCurrent(), "Courier New", 14, SWT.BOLD));
        fonts.put(Format.SMALLER, new Font(Display.getCurrent(), "Verdana", 6, SWT.NORMAL));
        fonts.put(Format.DOUBLEHEIGHT, new Font(Display.getCurrent(), "Bedrock", 11, SWT.ITALIC));
    }

    /**
     * One NORMAL entry matches the single line of an empty editor, keeping formats the same length
     * as the line count.
     */
    private void initDefaultFormats() {
        formats = new Format[]{Format.NORMAL};
    }

    /**
     * Clearing the map after disposing makes a second call dispose nothing, which matters because
     * both dispose() and the Dispose listener call this.
     */
    private void deleteFonts() {
        for (Font font : fonts.values())
            font.dispose();
        fonts.clear();
    }

    public TextFontWithMacroparameter(Composite parent, int style, List<Macroparameter> macroparameters) {
        super(parent, style, macroparameters);
        // Runs after the superclass constructor, so formats starts with one entry for the initial
        // single line.
        initDefaultFormats();
    }

    /**
     * Zero-based line index of the caret; changeFormat, refreshFontButtons and textModified all
     * treat the caret line as the line being edited.
     */
    private int getSelectionLine() {
        return textControl.getLineAtOffset(textControl.getCaretOffset());
    }

    private void changeFormat(Format format) {
        // Only the caret line's entry changes; restyling then applies the new font and setChanged
        // flags the edit.
        formats[getSelectionLine()] = format;
        updateStyles();
        // A CHECK item toggles on each click, so clicking the format that is already active would
        // uncheck it; refreshing checks it again.
        refreshFontButtons();
        setChanged();
    }

    private void refreshFontButtons() {
        // After this loop at most one item ends up checked: the one for the caret line's format.
        for (ToolItem toolItem : toolItems)
            toolItem.setSelection(false);
        // While formats and the line count differ, between an edit and the textModified call that
        // brings them back in step, no item is checked and no stale index is read.
        if (formats.length == textControl.getLineCount())
            toolItems.get(formats[getSelectionLine()].toInt() - 1).setSelection(true);
    }

    private void updateStyles() {
        List<StyleRange> styles = new ArrayList<>();
        int offset = 0;
        // Example: lines AB and C with a one-character delimiter give ranges start 0 length 2 and
        // start 3 length 1; the delimiter characters themselves get no range.
        for (int i = 0; i < textControl.getLineCount(); i++) {
            int length = textControl.getLine(i).length();
            StyleRange style = new StyleRange();
            // formats must have an entry for every line here, or this lookup runs past the array.
            style.font = fonts.get(formats[i]);
            style.start = offset;
            style.length = length;
            styles.add(style);
            // Lines are joined with the editor's own delimiter, as textToInternalText writes it and
            // Enter inserts it.
            offset += length + textControl.getLineDelimiter().length();
        }
        // the range that contains an embedded control is split around the control's position
        controlLoop:
        for (int i = 0; i < controls.length; i++)
            if (controls[i] != null && !controls[i].isDisposed())
                for (StyleRange style : styles)
                    if (offsets[i] >= style.start && offsets[i] <= style.start + style.length - 1) {
                        // A control whose offset falls inside a line range splits that range so
                        // the control's single character belongs to no range; the piece before
                        // exists only when the control is not the range's first character.
                        // Example: start 3 length 5 with a control at 5 gives start 3 length 2 and
                        // start 6 length 2.
                        if (offsets[i] != style.start) {
                            StyleRange styleA = new StyleRange();
                            styleA.font = style.font;
                            styleA.start = style.start;
                            styleA.length = offsets[i] - styleA.start;
                            styles.add(styleA);
                        }
                        // The piece after exists only when the control is not the range's last
                        // character; a control at 3 in the same range leaves only start 4 length
                        // 4.
                        if (offsets[i] != style.start + style.length - 1) {
                            StyleRange styleB = new StyleRange();
                            styleB.font = style.font;
                            styleB.start = offsets[i] + 1;
                            styleB.length = (style.start + style.length) - styleB.start;
                            styles.add(styleB);
                        }
                        // Pieces are appended to the list, so a later control can split them
                        // again; leaving the inner loop right after changing the list also keeps
                        // the for-each iterator from throwing a ConcurrentModificationException.
                        styles.remove(style);
                        continue controlLoop;
                    }
        // Each range replaces styles only over its own span, so characters outside every range,
        // delimiters and controls, keep whatever style they already had.
        for (StyleRange style : styles)
            textControl.replaceStyleRanges(style.start, style.length, new StyleRange[]{style});
    }

    @Override
    protected void createContents() {
        // Fonts must exist before any restyle, since updateStyles reads them from the map.
        super.createContents();
        createFonts();
        // A parent being disposed does not call dispose() here, so the Dispose event frees the
        // fonts too.
        addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                deleteFonts();
            }
        });
        // Moving the caret to a line with another format changes which item is checked.
        textControl.addCaretListener(new CaretListener() {
            @Override
            public void caretMoved(CaretEvent event) {
                refreshFontButtons();
            }
        });
    }

    @Override
    protected String textToInternalText(String text) {
        StringBuilder result = new StringBuilder();
        // An empty stored string resets formats to one NORMAL entry and yields an empty editor
        // text.
        if (!text.isEmpty()) {
            // The stored form separates lines with a single backslash and the editor separates
            // them with its line delimiter. String.split drops trailing empty pieces, so "A\\"
            // yields one line, and formats gets one entry per piece kept.
            String[] lines = text.split(Pattern.quote("\\"));
            formats = new Format[lines.length];
            for (int i = 0; i < lines.length; i++) {
                if (!lines[i].isEmpty()) {
                    // A leading '&' stands for a leading space, which the trim in the last branch
                    // would otherwise drop; textToExternalText writes it back the same way.
                    if (lines[i].charAt(0) == '&') {
                        result.append(' ');
                        result.append(lines[i].substring(1));
                        formats[i] = Format.NORMAL;
                    } else if (lines[i].matches("^[1-6];.*")) {
                        result.append(lines[i].substring(2));
                        formats[i] = Format.valueOf(Integer.parseInt(lines[i].substring(0, lines[i].indexOf(';'))));
                    } else {
                        // Other lines are NORMAL and lose their surrounding whitespace.
                        result.append(lines[i].trim());
                        formats[i] = Format.NORMAL;
                    }
                } else
                    formats[i] = Format.NORMAL;
                // Worked example: "A\\2;B\\&C" becomes "A", "B" and " C" on three lines with
                // formats [NORMAL, valueOf(2), NORMAL].
                if (i != lines.length - 1)
                    result.append(textControl.getLineDelimiter());
            }
        } else
            initDefaultFormats();
        return result.toString();
    }

    @Override
    protected String textToExternalText(String text) {
        StringBuilder result = new StringBuilder();
        if (!text.isEmpty()) {
            // Tabs become four spaces before splitting; formats is indexed by line, so it needs an
            // entry for each line the split keeps.
            String[] lines = text.replace("\t", "    ").split(Pattern.quote(textControl.getLineDelimiter()));
            for (int i = 0; i < lines.length; i++) {
                // NORMAL lines carry no prefix, and an empty one contributes nothing but its
                // separator.
                if (formats[i] == Format.NORMAL) {
                    if (!lines[i].isEmpty()) {
                        // Only the first space becomes '&', mirroring how textToInternalText turns
                        // '&' back into one space; lines A and space-C, both NORMAL, give A\&C.
                        if (lines[i].charAt(0) == ' ') {
                            result.append('&');
                            result.append(lines[i].substring(1));
                        } else
                            result.append(lines[i]);
                    }
                } else {
                    // Other formats are written as their number and a semicolon, as in 2;B, which
                    // the digit pattern in textToInternalText reads back.
                    result.append(formats[i].toInt());
                    result.append(';');
                    result.append(lines[i]);
                }
                if (i != lines.length - 1)
                    result.append("\\");
            }
        }
        log.debug("\"{}\"", result.toString());
        return result.toString();
    }

    @Override
    protected List<ToolItem> createOtherToolItems(final ToolBar toolBar) {
        // The separator item is not stored, so toolItems holds only the six format items and their
        // positions line up with toInt() - 1.
        toolItems = new ArrayList<>();
        new ToolItem(toolBar, SWT.SEPARATOR);
        // Each item's listener only calls changeFormat with its own format, leaving all checking
        // and unchecking to refreshFontButtons.
        ToolItem normalItem = new ToolItem(toolBar, SWT.CHECK);
        normalItem.setToolTipText("Нормальный");
        normalItem.setImage(JFaceResources.getImageRegistry()
                .get(FONT_NORMAL));
        normalItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                changeFormat(Format.NORMAL);
            }
        });
        toolItems.add(normalItem);
        ToolItem enlargeItem = new ToolItem(toolBar, SWT.CHECK);
        enlargeItem.setToolTipText("Большой");
        enlargeItem.setImage(JFaceResources.getImageRegistry()
                .get(FONT_ENLARGE));
        enlargeItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                changeFormat(Format.ENLARGE);
            }
        });
        toolItems.add(enlargeItem);
        ToolItem compressedItem = new ToolItem(toolBar, SWT.CHECK);
        compressedItem.setToolTipText("Маленький");
        compressedItem.setImage(JFaceResources.getImageRegistry()
                .get(FONT_COMPRESSED));
        compressedItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                changeFormat(Format.COMPRESSED);
            }
        });
        toolItems.add(compressedItem);
        ToolItem smallerItem = new ToolItem(toolBar, SWT.CHECK);
        smallerItem.setToolTipText("Очень маленький");
        smallerItem.setImage(JFaceResources.getImageRegistry()
                .get(FONT_SMALLER));
        smallerItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                changeFormat(Format.SMALLER);
            }
        });
        toolItems.add(smallerItem);
        ToolItem doubleWidthItem = new ToolItem(toolBar, SWT.CHECK);
        doubleWidthItem.setToolTipText("Двойная ширина");
        doubleWidthItem.setImage(JFaceResources.getImageRegistry()
                .get(FONT_DOUBLEWIDTH));
        doubleWidthItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                changeFormat(Format.DOUBLEWIDTH);
            }
        });
        toolItems.add(doubleWidthItem);
        ToolItem doubleHeightItem = new ToolItem(toolBar, SWT.CHECK);
        doubleHeightItem.setToolTipText("Двойная высота");
        doubleHeightItem.setImage(JFaceResources.getImageRegistry()
                .get(FONT_DOUBLEHEIGHT));
        doubleHeightItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                changeFormat(Format.DOUBLEHEIGHT);
            }
        });
        toolItems.add(doubleHeightItem);
        return toolItems;
    }

    @Override
    protected void textModified() {
        if (formats.length > textControl.getLineCount()) {
            int deleteCount = formats.length - textControl.getLineCount();
            int index = getSelectionLine();
            Format[] tmpFormats = new Format[formats.length - deleteCount];
            // The pre-increment makes index the number of entries kept before the gap, the caret
            // line included.
            System.arraycopy(formats, 0, tmpFormats, 0, ++index);
            if (index < formats.length)
                System.arraycopy(formats, index + deleteCount, tmpFormats, index, formats.length - index - deleteCount);
            formats = tmpFormats;
        } else if (formats.length < textControl.getLineCount()) {
            int addCount = textControl.getLineCount() - formats.length;
            // The caret stands on the last added line; index is the first of them.
            int index = getSelectionLine() - addCount + 1;
            Format[] tmpFormats = new Format[formats.length + addCount];
            if (index < formats.length) {
                System.arraycopy(formats, 0, tmpFormats, 0, index);
                System.arraycopy(formats, index, tmpFormats, index + addCount, formats.length - index);
                for (int i = 0; i < addCount; i++)
                    tmpFormats[index + i] = Format.NORMAL;
            } else {
                // New lines past the old end are appended as NORMAL.
                System.arraycopy(formats, 0, tmpFormats, 0, formats.length);
                for (int i = formats.length; i < tmpFormats.length; i++)
                    tmpFormats[i] = Format.NORMAL;
            }
            formats = tmpFormats;
        }
        // Runs on every edit, also when the line count is unchanged, so ranges shifted by typing
        // are rebuilt.
        updateStyles();
        refreshFontButtons();
    }

    @Override
    public void dispose() {
        // Fonts are freed before the superclass disposal, which fires the Dispose event; the
        // cleared map makes the listener's second call do nothing.
        deleteFonts();
        super.dispose();
    }

}
