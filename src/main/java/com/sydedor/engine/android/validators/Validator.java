package com.sydedor.engine.android.validators;

import android.widget.TextView;

import com.sydedor.engine.android.activities.DataLinkActivity;

/**
 * A check that a field annotated with CustomValidator must pass.
 */
public interface Validator {
	boolean isValid(DataLinkActivity<?> activity, TextView field);
}
