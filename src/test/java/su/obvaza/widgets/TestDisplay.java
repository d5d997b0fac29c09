package su.obvaza.widgets;

import java.util.function.Consumer;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Test helper: outside OSGi the icon look-ups answer null, so a blank image goes under each
 * registry key that the controls read before one is created.
 */
public class TestDisplay {

    /**
     * Registry keys the controls read; each gets the blank image unless something is already
     * registered under it.
     */
    private static final String[] KEYS = {"org.eclipse.ui.internal.dialogs.CLEAR_ICON",
            "org.eclipse.ui.internal.dialogs.DCLEAR_ICON",
            "org.eclipse.ui.internal.dialogs.SELECT_ICON",
            "org.eclipse.ui.internal.dialogs.DSELECT_ICON",
            "org.eclipse.ui.internal.dialogs.VIEW_ICON",
            "org.eclipse.ui.internal.dialogs.DVIEW_ICON",
            "su.obvaza.widgets.loupe_active_icon", "su.obvaza.widgets.loupe_inactive_icon",
            "su.obvaza.widgets.loupe_pressed_icon",
            "su.obvaza.widgets.macroparameter.macroparameter_icon",
            "su.obvaza.widgets.macroparameter.font_normal",
            "su.obvaza.widgets.macroparameter.font_enlarge",
            "su.obvaza.widgets.macroparameter.font_compressed",
            "su.obvaza.widgets.macroparameter.font_smaller",
            "su.obvaza.widgets.macroparameter.font_doublewidth",
            "su.obvaza.widgets.macroparameter.font_doubleheight"};

    /** A new shell on the one display, with every icon key filled. */
    public static Shell shell() {
        // Tracking must be on before images and fonts are made, or leakedBy cannot count them.
        Display.getDefault().setTracking(true);
        ImageRegistry registry = JFaceResources.getImageRegistry();
        // A 16 by 16, 24-bit image with red, green and blue masks, made at each zoom asked for.
        ImageDescriptor blank = ImageDescriptor.createFromImageDataProvider(
                zoom -> new ImageData(16, 16, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF)));
        for (String key : KEYS) {
            // ImageRegistry.put throws on a key already in use, so only missing keys are filled.
            if (registry.getDescriptor(key) == null) {
                registry.put(key, blank);
            }
        }
        Shell shell = new Shell();
        shell.setSize(400, 300);
        return shell;
    }

    /** Images and fonts left alive by a shell filled by filler and disposed, once the first has run. */
    public static int leakedBy(Consumer<Shell> filler) {
        // The first round also makes the registry's shared images, which live on.
        int before = liveAfter(filler);
        // Objects still alive after the second round beyond those after the first; a filler that
        // frees everything gives 0.
        return liveAfter(filler) - before;
    }

    private static int liveAfter(Consumer<Shell> filler) {
        Shell shell = shell();
        filler.accept(shell);
        shell.dispose();
        int live = 0;
        // Counts every live image and font on the display, the shared registry's too, so only the
        // difference between rounds means anything.
        for (Object object : Display.getDefault().getDeviceData().objects) {
            if (object instanceof Image || object instanceof Font) {
                live++;
            }
        }
        return live;
    }
}
