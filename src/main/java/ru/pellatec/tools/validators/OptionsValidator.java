/*
 * Rejects a set of options that contains a null value and throws on the first null it finds.
 */
package ru.pellatec.tools.validators;

public class OptionsValidator {
	
	public static void notNull(Object... objects) throws OptionsValidationException{
		for(Object object : objects) {
			if (object == null) {
				throw new OptionsValidationException();
			}
		}
	}

}
