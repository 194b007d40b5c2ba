/*
 * Shows a list fed by the controller's cursor and narrowed by the filter box. A subclass must set
 * the controller before calling super.onCreate, because onCreate registers the cursor listener on
 * it and reads its starting filter. Each cursor then reaches onCursorLoadComplete on the main
 * thread. Every edit of the box stores the new text and reloads, and onResume reloads as well, so
 * the list is queried again each time the activity comes back to the front.
 */
package com.sydedor.shopping.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.sydedor.engine.android.controllers.OnCursorLoadListener;
import com.sydedor.shopping.R;
import com.sydedor.shopping.controllers.BaseFilterController;
import com.sydedor.shopping.dao.db.DatabaseHelper;

/**
 * A list with a filter box: the text typed there filters the list through the controller.
 * Subclasses set the controller before onCreate and show each cursor in onCursorLoadComplete.
 */
public abstract class BaseFilterActivity extends BaseActivity {

	private BaseFilterController<?, DatabaseHelper> controller;

	public BaseFilterController<?, DatabaseHelper> getController() {
		return controller;
	}

	public void setController(BaseFilterController<?, DatabaseHelper> controller) {
		this.controller = controller;
	}

	public abstract void onCursorLoadComplete(Cursor cursor);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_filter_list);

		controller.registerCursorLoadListener(new OnCursorLoadListener() {
			@Override
			public void onLoadComplete(Cursor cursor) {
				onCursorLoadComplete(cursor);
			}
		});

		EditText filterEdit = (EditText) findViewById(R.id.filterListFilterEdit);
		// The starting filter is set before the watcher is attached, so it triggers no reload
		// here; the first load comes from onResume.
		filterEdit.setText(controller.getFilter());
		filterEdit.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				controller.setFilter(s.toString());
				controller.refreshCursor();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		controller.refreshCursor();
	}
}
