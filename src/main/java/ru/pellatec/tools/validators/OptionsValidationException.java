/*
 * Checked exception signalling that a required command-line option was not supplied.
 */
package ru.pellatec.tools.validators;

public class OptionsValidationException extends Exception {

	private static final long serialVersionUID = -7568519226813438485L;
	
}
