/*
 * Runs the workbench as an Equinox application. start creates the display and runs a workbench
 * whose advisor opens the example perspective in one window with a set size and title. It blocks
 * until the workbench closes, then disposes the display. stop may be called from another thread,
 * so it closes the workbench through the display's UI thread.
 */
package su.obvaza.widgets.example;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * Opens one workbench window showing the example perspective.
 */
public class Application implements IApplication {

    @Override
    public Object start(IApplicationContext context) {
        Display display = PlatformUI.createDisplay();
        try {
            // createAndRunWorkbench returns only once the workbench has closed, so control reaches
            // the return below only at shutdown.
            PlatformUI.createAndRunWorkbench(display, new WorkbenchAdvisor() {
                @Override
                public String getInitialWindowPerspectiveId() {
                    return Perspective.ID;
                }

                @Override
                public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(
                        IWorkbenchWindowConfigurer configurer) {
                    return new WorkbenchWindowAdvisor(configurer) {
                        @Override
                        public void preWindowOpen() {
                            getWindowConfigurer().setInitialSize(new Point(1000, 1000));
                            getWindowConfigurer().setTitle("su.obvaza.widgets example");
                        }
                    };
                }
            });
            return IApplication.EXIT_OK;
        } finally {
            // Runs after a normal return and after an exception, so the display is released either
            // way.
            display.dispose();
        }
    }

    @Override
    public void stop() {
        // getWorkbench throws when no workbench exists, so the close is attempted only while one
        // is running.
        if (PlatformUI.isWorkbenchRunning()) {
            Display display = PlatformUI.getWorkbench().getDisplay();
            // syncExec runs the close on the UI thread and waits for it.
            display.syncExec(() -> PlatformUI.getWorkbench().close());
        }
    }
}
