package com.sydedor.engine.android.validators;

import java.util.ArrayList;
import java.util.List;

/**
 * The error messages of one validation run, one for each field that failed.
 */
public class ValidationErrorList {
	private final List<String> errors = new ArrayList<String>();

	public List<String> getErrors() {
		return errors;
	}
}
