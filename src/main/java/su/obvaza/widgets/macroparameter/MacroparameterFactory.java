/*
 * Builds a new list of two fixed macroparameters on each call. Each entry has a char id, a title,
 * a description and a template expression that formats a check value with two decimals. The two
 * entries are the total sum and the sum without discounts.
 */
package su.obvaza.widgets.macroparameter;

import java.util.ArrayList;
import java.util.List;

import su.obvaza.yuki.discount.macroparameter.domain.xml.Macroparameter;

public class MacroparameterFactory
{
	static public List<Macroparameter> getMacroparameter()
	{
		List<Macroparameter> macroparameters = new ArrayList<Macroparameter>();
		Macroparameter macro = new Macroparameter();

		macro.setId( (char) 0xfffa );
		macro.setTitle( "ИТОГ" );
		macro.setDescription( "Итоговая сумма" );
		macro.setMacro( "${'%.02f'%check['sumb']}" );
		macroparameters.add( macro );

		macro = new Macroparameter();
		macro.setId( (char) 0xfffb );
		macro.setTitle( "СУММА" );
		macro.setDescription( "Сумма без скидок" );
		macro.setMacro( "${'%.02f'%check['sum2']}" );
		macroparameters.add( macro );
		return macroparameters;
	}
}
