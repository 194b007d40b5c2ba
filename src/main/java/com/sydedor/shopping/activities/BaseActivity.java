/*
 * Fixes the database helper type to DatabaseHelper for the app's activities. On each creation it
 * stores the errorUnknown string resource in Settings, so background failures can carry that text.
 */
package com.sydedor.shopping.activities;

import android.os.Bundle;

import com.sydedor.engine.android.activities.DataLinkActivity;
import com.sydedor.engine.android.utils.Settings;
import com.sydedor.shopping.R;
import com.sydedor.shopping.dao.db.DatabaseHelper;

/**
 * Activity of the shopping list, linked to its database.
 */
public class BaseActivity extends DataLinkActivity<DatabaseHelper> {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Settings.getInstance().setUnknownError(getString(R.string.errorUnknown));
	}
}
