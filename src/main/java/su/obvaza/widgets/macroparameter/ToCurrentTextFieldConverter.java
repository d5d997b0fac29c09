/*
 * Data-binding converter from a Boolean to the control's external text: true yields getText() as
 * it is at conversion time, and false yields null.
 */
package su.obvaza.widgets.macroparameter;

import org.eclipse.core.databinding.conversion.IConverter;

public class ToCurrentTextFieldConverter implements IConverter {

	private final TextWithMacroparameter control;

	public ToCurrentTextFieldConverter(TextWithMacroparameter control) {
		super();
		this.control = control;
	}

	@Override
	public Object getFromType() {
		return Boolean.class;
	}

	@Override
	public Object getToType() {
		return String.class;
	}

	@Override
	public Object convert(Object fromObject) {
		if ( (Boolean) fromObject ) {
			return control.getText();
		} else {
			return null;
		}
	}
}
