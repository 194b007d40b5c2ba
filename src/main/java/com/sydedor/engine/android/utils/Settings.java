/*
 * One eagerly created shared instance. BaseActivity.onCreate sets unknownError, and the
 * controllers put that message in a LogicException when a database call fails.
 */
package com.sydedor.engine.android.utils;

/**
 * Application-wide settings, filled by the application on start.
 */
public class Settings {
	private static final Settings instance = new Settings();

	private String unknownError;

	public static Settings getInstance() {
		return instance;
	}

	public String getUnknownError() {
		return unknownError;
	}

	public void setUnknownError(String unknownError) {
		this.unknownError = unknownError;
	}
}
