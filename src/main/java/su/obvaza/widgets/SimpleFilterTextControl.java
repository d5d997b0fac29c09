/*
 * Turns a text field into a delayed filter: each edit or clear cancels any pending refresh and
 * schedules a new one after the configured delay, so a burst of typing causes a single refresh.
 * When the job runs on the UI thread, it copies the current text into the shared filter element.
 * It then hands that element to the input-changed callback if one was set, or otherwise straight
 * to the viewer as its new input. Programmatic text changes through setText skip scheduling by
 * lowering a flag around the assignment, and the viewer must be set before a refresh can do
 * anything.
 */
package su.obvaza.widgets;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.progress.WorkbenchJob;

public class SimpleFilterTextControl extends TextWithClearButton {

	/**
	 * Inner (non-static) job that reads the outer control's viewer, filter element and text field
	 * directly; being a WorkbenchJob, its body runs on the UI thread, where widget access is
	 * allowed.
	 */
	class RefreshJob extends WorkbenchJob {
		private SimpleFilterTextControl control = null;
		
		public RefreshJob(SimpleFilterTextControl control) {
			super("Refresh Job");
			this.control = control;
			// A system job is kept out of the progress views, so each keystroke-driven refresh
			// stays invisible to the user.
			setSystem(true);
		}

		public IStatus runInUIThread(IProgressMonitor monitor) {
			monitor.beginTask("Refreshing", IProgressMonitor.UNKNOWN);
			// Skips the refresh when no viewer has been attached yet, or when the viewer's control
			// was disposed while the job was waiting out its delay.
			if (viewer != null && !viewer.getControl().isDisposed()) {
				String value = getTextField().getText();
				control.acceptFilter(viewer, filterElement, value);
			}
			monitor.done();
			return Status.OK_STATUS;
		}
	}

	private ColumnViewer viewer;

	/**
	 * False only while setText is running, so the modify listener triggered by that assignment
	 * does not schedule a refresh.
	 */
	private boolean activeFilter = true;

	/**
	 * Delay in milliseconds passed to schedule; the constructor always replaces this default with
	 * its argument.
	 */
	private long delay = 1000;

	private IInputChanged inputChanged;

	private RefreshJob job;

	private final FilterElement filterElement;

	public SimpleFilterTextControl(Composite parent, int style, long delay, FilterElement filterElement) {
		super(parent, style, true);
		job = new RefreshJob(this);
		this.delay = delay;
		this.filterElement = filterElement;
		// Every modification, typed or programmatic, reaches runUpdate; the activeFilter flag
		// decides whether it actually schedules.
		getTextField().addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				runUpdate();
				
			}
		});
		// Only the text field and the clear button stay visible; moving the clear label after the
		// view label in child order also moves it to the later grid cell.
		getSelectButtonControl().setVisible(false);
		getViewButtonControl().setVisible(false);
		getClearButtonControl().moveBelow(getViewButtonControl());
	}

	/**
	 * Does nothing for a null element or a non-String value; otherwise it mutates the same filter
	 * element every time and passes that instance again.
	 */
	protected void acceptFilter(ColumnViewer viewer, FilterElement filterElement, Object filterValue) {
		if (filterElement != null && filterValue instanceof String) {
			filterElement.setValue((String) filterValue);
			if (inputChanged != null) {
				inputChanged.setInput(filterElement);
			} else {
				viewer.setInput(filterElement);	
			}
			
		}
	}

	/* (non-Javadoc)
	 * @see su.obvaza.widgets.TextWithClearButton#clearText()
	 */
	@Override
	protected void clearText() {
		super.clearText();
		// super.clearText empties the field through this class's setText, which suppresses
		// scheduling, so this call is what triggers the refresh after a clear.
		runUpdate();
	}

	public void setText(String text) {
		activeFilter  = false;
		getTextField().setText(text);
		activeFilter  = true;
	}
	
	private void runUpdate() {
		if (activeFilter ) {
			// Cancel then schedule restarts the countdown: typing "abc" with a delay of 1000 gives
			// one refresh about 1000 ms after the last key.
			job.cancel();
			job.schedule(delay);
		}
	}

	public void setViewer(ColumnViewer viewer) {
		this.viewer = viewer;
		
	}

	public void setInputChanged(IInputChanged inputChanged) {
		this.inputChanged = inputChanged;
		
	}

}
