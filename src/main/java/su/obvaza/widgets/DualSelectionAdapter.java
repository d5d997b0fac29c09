/*
 * A selection adapter that also hands out a second SelectionAdapter from getShowDetailAdapter.
 */
package su.obvaza.widgets;

import org.eclipse.swt.events.SelectionAdapter;

public abstract class DualSelectionAdapter extends SelectionAdapter{

	public abstract SelectionAdapter getShowDetailAdapter();
}
