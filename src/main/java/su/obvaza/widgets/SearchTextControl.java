/*
 * Puts a loupe search button in front of the main content area of a TextWithClearLabel. The static
 * block registers three loupe icons in the shared JFace image registry. createMainPanel turns
 * those icons into images, builds a two-column row holding the button label and an empty panel,
 * and returns the panel. The label swaps icons on hover and press, and calls doSearch only when
 * the mouse is released over it.
 */
package su.obvaza.widgets;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Виджет простого поиска
 */
public class SearchTextControl extends TextWithClearLabel {

    /**
     * Registry keys for the three icon states; createMainPanel looks up the same keys.
     */
    private static String LOUPE_ACTIVE_ICON =
            "su.obvaza.widgets.loupe_active_icon";

    private static String LOUPE_INACTIVE_ICON =
            "su.obvaza.widgets.loupe_inactive_icon";

    private static String LOUPE_PRESSED_ICON =
            "su.obvaza.widgets.loupe_pressed_icon";

    static {
        ImageDescriptor descriptor;

        // The $nl$ segment lets the plugin lookup choose a locale-specific path. A null descriptor
        // is skipped, leaving that key unregistered.
        descriptor = AbstractUIPlugin.imageDescriptorFromPlugin("su.obvaza.widgets",
                "$nl$/icons/widgets/16x16/plane/loupe_active.png");
        if (descriptor != null) {
            JFaceResources.getImageRegistry().put(LOUPE_ACTIVE_ICON, descriptor);
        }

        descriptor = AbstractUIPlugin.imageDescriptorFromPlugin("su.obvaza.widgets",
                "$nl$/icons/widgets/16x16/plane/loupe_inactive.png");
        if (descriptor != null) {
            JFaceResources.getImageRegistry().put(LOUPE_INACTIVE_ICON, descriptor);
        }

        descriptor = AbstractUIPlugin.imageDescriptorFromPlugin("su.obvaza.widgets",
                "$nl$/icons/widgets/16x16/plane/loupe_pressed.png");
        if (descriptor != null) {
            JFaceResources.getImageRegistry().put(LOUPE_PRESSED_ICON, descriptor);
        }
    }

    public SearchTextControl(Composite parent) {
        super(parent);
    }

    @Override
    protected Composite createMainPanel() {
        // Each createImage call makes a new Image owned by this control, which is why the dispose
        // listener below releases them.
        final Image activeImage =
                JFaceResources.getImageRegistry().getDescriptor(LOUPE_ACTIVE_ICON).createImage();
        final Image inactiveImage =
                JFaceResources.getImageRegistry().getDescriptor(LOUPE_INACTIVE_ICON).createImage();
        final Image pressedImage =
                JFaceResources.getImageRegistry().getDescriptor(LOUPE_PRESSED_ICON).createImage();
        final Color backgroundColor = Display.getCurrent().getSystemColor(SWT.COLOR_LIST_BACKGROUND);

        // Two columns: the search label, then the main panel, which takes the spare width.
        GridLayoutFactory.fillDefaults().spacing(3, 0).numColumns(2).applyTo(this);
        setBackground(backgroundColor);

        final Label searchBtn = new Label(this, SWT.NONE);
        searchBtn.setToolTipText("Искать");
        searchBtn.setImage(inactiveImage);
        searchBtn.setBackground(backgroundColor);
        searchBtn.setDragDetect(false);
        GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).grab(false, false).applyTo(searchBtn);

        // Кнопка поиска
        searchBtn.addListener(SWT.MouseEnter, new Listener() {

            public void handleEvent(Event e) {
                searchBtn.setImage(activeImage);
            }
        });

        searchBtn.addListener(SWT.MouseExit, new Listener() {

            public void handleEvent(Event e) {
                searchBtn.setImage(inactiveImage);
            }
        });

        searchBtn.addMouseListener(new MouseAdapter() {

            public void mouseUp(MouseEvent e) {
                // mouseUp still reaches the label when the release happens outside it, so the
                // position is checked. A release off the label shows the inactive icon and runs no
                // search.
                searchBtn.setImage(isMouseInButton(e) ? activeImage : inactiveImage);

                if (isMouseInButton(e)) {
                    doSearch();
                }
            }

            public void mouseDown(MouseEvent e) {
                searchBtn.setImage(pressedImage);
            }

            private boolean isMouseInButton(MouseEvent e) {
                Point buttonSize = searchBtn.getSize();
                // Coordinates are relative to the label. Example: for a 16x16 label, a release at
                // (20, 5) is outside and one at (15, 15) is inside.
                if (e.x >= 0 && e.x < buttonSize.x && e.y >= 0 && e.y < buttonSize.y) {
                    return true;
                }

                return false;
            }
        });
        // конец - Кнопка поиска

        searchBtn.getAccessible().addAccessibleControlListener(new AccessibleControlAdapter() {

            public void getRole(AccessibleControlEvent e) {
                // Reports the plain label to assistive tools as a push button.
                e.detail = ACC.ROLE_PUSHBUTTON;
            }
        });

        // Главная
        Composite mainPanel = new Composite(this, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(mainPanel);

        // Releases the three images made above when this control is disposed.
        addDisposeListener(new DisposeListener() {

            public void widgetDisposed(DisposeEvent e) {
                activeImage.dispose();
                inactiveImage.dispose();
                pressedImage.dispose();
                backgroundColor.dispose();
            }
        });

        // The returned panel is the empty composite in the second column.
        return mainPanel;
    }
}
