package com.sydedor.engine.android.controllers;

import android.database.Cursor;

/**
 * Receives a cursor loaded off the main thread, back on the main thread.
 */
public interface OnCursorLoadListener {
	void onLoadComplete(Cursor cursor);
}
