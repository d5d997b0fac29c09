/*
 * Lays out the example perspective: the editor area is hidden, and the widgets view fills the
 * whole page without a title, fixed in place.
 */
package su.obvaza.widgets.example;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * The example view alone, without the editor area.
 */
public class Perspective implements IPerspectiveFactory {

    public static final String ID = "su.obvaza.widgets.example.perspective";

    @Override
    public void createInitialLayout(IPageLayout layout) {
        layout.setEditorAreaVisible(false);
        // Ratio 1.0 to the left of the hidden editor area gives the view all the space.
        layout.addStandaloneView(WidgetsView.ID, false, IPageLayout.LEFT, 1.0f,
                layout.getEditorArea());
        layout.setFixed(true);
    }
}
