/*
 * Exposes the control's external text as a data-binding observable String value. Each
 * "textControl" property change from the control is checked against the text last reported and
 * becomes a value-change event only when it differs. Setting a value calls setText on the control,
 * and dispose removes the listener from it.
 */
package su.obvaza.widgets.macroparameter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.core.databinding.observable.Diffs;
import org.eclipse.core.databinding.observable.value.AbstractObservableValue;

/**
 * The observable which support TextWithMacroparameter as Widget.
 * 
 */
public class TextWithMacroparameterObservable extends AbstractObservableValue {

	private TextWithMacroparameter control;

	private String oldText;

	private PropertyChangeListener listener = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// Fires only when the text differs from the last reported one, then remembers it as
			// the next old value.
			if ("textControl".equals(evt.getPropertyName())) {
				String newText = control.getText();
				if (!newText.equals(oldText)) {
					fireValueChange(Diffs.createValueDiff(oldText, newText));
					oldText = newText;
				}
			}
		}
	};

	public TextWithMacroparameterObservable(TextWithMacroparameter control) {
		super();
		this.control = control;
		// The first change reports the text the control held when observed as its old value.
		this.oldText = control.getText();
		this.control.addPropertyChangeListener(listener);
	}

	@Override
	public Object getValueType() {
		return String.class;
	}

	@Override
	protected Object doGetValue() {
		return control.getText();
	}

	@Override
	protected void doSetValue(Object value) {
		// Values other than String are ignored.
		if (value instanceof String) {
			control.setText((String) value);
		}
	}

	@Override
	public synchronized void dispose() {
		control.removePropertyChangeListener(listener);
		super.dispose();
	}

	public static TextWithMacroparameterObservable observe(
			TextWithMacroparameter control) {
		return new TextWithMacroparameterObservable(control);
	}
}
