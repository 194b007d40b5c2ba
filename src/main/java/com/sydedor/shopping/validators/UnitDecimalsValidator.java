/*
 * Validates the decimals text of a unit without using the database.
 */
package com.sydedor.shopping.validators;

import android.widget.TextView;

import com.sydedor.engine.android.activities.DataLinkActivity;
import com.sydedor.engine.android.validators.Validator;

/**
 * Decimals of a unit: a whole number from 0 to MAX_DECIMALS.
 */
public class UnitDecimalsValidator implements Validator {
	public static final int MAX_DECIMALS = 6;

	@Override
	public boolean isValid(DataLinkActivity<?> activity, TextView field) {
		String text = field.getText().toString().trim();
		// The regex caps the text at nine digits, so parseInt cannot overflow. Leading zeros pass:
		// "006" parses to 6 and is valid. "" and "-1" fail the regex, and "7" fails the bound.
		return text.matches("\\d{1,9}") && Integer.parseInt(text) <= MAX_DECIMALS;
	}
}
