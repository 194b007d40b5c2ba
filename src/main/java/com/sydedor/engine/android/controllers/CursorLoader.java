package com.sydedor.engine.android.controllers;

import android.database.Cursor;

import java.sql.SQLException;

/**
 * A query that BaseController.loadCursor runs off the main thread.
 */
public interface CursorLoader {
	Cursor loadCursor() throws SQLException;
}
