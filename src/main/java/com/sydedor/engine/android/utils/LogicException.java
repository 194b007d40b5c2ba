package com.sydedor.engine.android.utils;

import android.content.Context;

/**
 * An error of the application's logic, with the message to show to the user.
 */
public class LogicException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public LogicException(Context context, String message, Throwable cause) {
		super(message, cause);
	}
}
