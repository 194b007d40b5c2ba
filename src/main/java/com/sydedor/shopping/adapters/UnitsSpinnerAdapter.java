/*
 * Shows the name column of a units cursor in a spinner. The platform's spinner item layout is used
 * for the closed view and the dropdown layout for the list. Both are bare TextViews, which
 * bindView relies on when it casts.
 */
package com.sydedor.shopping.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

/**
 * Unit names of a units cursor for a spinner; the selected item is the cursor at that unit's row.
 */
public class UnitsSpinnerAdapter extends CursorAdapter {

	public UnitsSpinnerAdapter(Context context, Cursor cursor) {
		// autoRequery is false; fresh data must be given through changeCursor.
		super(context, cursor, false);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_item, parent, false);
	}

	@Override
	public View newDropDownView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		((TextView) view).setText(cursor.getString(cursor.getColumnIndex("name")));
	}
}
