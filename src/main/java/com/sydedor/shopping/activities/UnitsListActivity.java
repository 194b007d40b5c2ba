/*
 * Lists units from a cursor supplied by UnitsController and lets the user open add or edit forms
 * or delete a unit after a confirmation dialog. Loading is asynchronous: the controller reports
 * each cursor through the registered OnCursorLoadListener, which either installs the adapter or
 * swaps its cursor. A reload is requested on every resume and after an add or edit form returns.
 * The saved list scroll state is reapplied on the first completed load after each resume. A long
 * press stores the pressed row in contextModel, which the edit and delete actions then read.
 */
package com.sydedor.shopping.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydedor.engine.android.controllers.OnCursorLoadListener;
import com.sydedor.shopping.R;
import com.sydedor.shopping.controllers.UnitsController;
import com.sydedor.shopping.dao.UnitsDao;
import com.sydedor.shopping.dao.model.Unit;

import roboguice.inject.InjectView;

public class UnitsListActivity extends BaseActivity {

	private static final String GRID_STATE = "gridState";
	/**
	 * Default for getIntExtra when the form sent no message id, so a missing extra produces no
	 * toast.
	 */
	private static final int RESULT_EMPTY = -1;

	@InjectView(R.id.baseListGrid)
	private ListView grid;

	/**
	 * Limits grid-state restoration to the first load after each onResume, so later reloads such
	 * as the one after a delete keep the current scroll position instead of jumping back.
	 */
	private boolean resumeProcessed = false;
	private static final String TAG = UnitsListActivity.class.getSimpleName();
	private UnitsController controller;
	/**
	 * Set in onCreateContextMenu and read by onContextItemSelected and the delete confirmation, so
	 * those actions depend on the context menu having been built for the same row.
	 */
	private Unit contextModel;
	/**
	 * Filled by onRestoreInstanceState or onSaveInstanceState and applied in onLoadComplete once
	 * rows are available.
	 */
	private Parcelable gridState;

	public class ModelListAdapter extends CursorAdapter {

		public ModelListAdapter(Context context, Cursor cursor) {
			super(context, cursor);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// The cursor is already positioned on the row being shown, so fromCursor reads just
			// that row.
			Unit model = UnitsDao.fromCursor(cursor);

			TextView name = (TextView) view.findViewById(R.id.unitsLiName);
			name.setText(model.getName());

			TextView descr = (TextView) view.findViewById(R.id.unitsLiDescr);
			descr.setText(model.getDescr());
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View v = LayoutInflater.from(context).inflate(
					R.layout.units_li, parent, false);
			bindView(v, context, cursor);
			return v;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) throws RuntimeException {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_list);
		this.controller = new UnitsController(this);
		this.controller.registerCursorLoadListener(new OnCursorLoadListener() {
			public void onLoadComplete(Cursor cursor) {
				Log.d(TAG, "onLoadComplete");
				// The first load creates the adapter; each later load closes the previous cursor
				// before handing the new one to the existing adapter.
				if (grid.getAdapter() == null) {
					grid.setAdapter(new ModelListAdapter(grid.getContext(),
							cursor));
				} else {
					if (((ModelListAdapter) grid.getAdapter()).getCursor() != null)
						((ModelListAdapter) grid.getAdapter()).getCursor().close();
					((ModelListAdapter) grid.getAdapter()).changeCursor(cursor);
				}
				// Restoring before the adapter has rows would have nothing to scroll to, so the
				// saved state waits for a loaded cursor.
				if (!resumeProcessed && gridState != null) {
					grid.onRestoreInstanceState(gridState);
					resumeProcessed = true;
				}
			}
		});
		registerForContextMenu(this.grid);
		this.grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View v,
					int position, long id) {
				// getItem moves the adapter's cursor to the clicked position, and fromCursor turns
				// that row into the Unit passed to the edit form.
				controller.createEditForm(UnitsDao
						.fromCursor((Cursor) ((ModelListAdapter) grid
								.getAdapter()).getItem(position)));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resetting the flag lets the load triggered next reapply the saved grid state.
		resumeProcessed = false;
		controller.refreshCursor();
	}

	@Override
	protected void onStop() {
		// isInstance is false while the adapter is still null, so nothing is closed when no load
		// has completed yet.
		if (ModelListAdapter.class.isInstance(grid.getAdapter())) {
			Log.d(TAG, "closing old cursor at onStop");
			((ModelListAdapter) grid.getAdapter()).getCursor().close();
		}
		super.onStop();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.units_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.menuUnitsListNewRecord:
			controller.createAddForm();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Only the list registers for a context menu, so this check keeps other views from getting
		// the units menu.
		if (v.getId() == R.id.baseListGrid) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.units_list_context, menu);
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			contextModel = UnitsDao
					.fromCursor((Cursor) ((ModelListAdapter) grid.getAdapter())
							.getItem(info.position));
			menu.setHeaderTitle(String.format(
					getString(R.string.menuUnitsListContextTitle),
					contextModel.getName()));
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.menuUnitsListEditRecord:
			controller.createEditForm(contextModel);
			break;
		case R.id.menuUnitsListDeleteRecord:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.unitsLiConfirmDeleteCaption);
			builder.setMessage(
					String.format(
							getString(R.string.unitsLiConfirmDeleteDetails),
							contextModel.getName()))
					.setNegativeButton(R.string.formButtonCancel,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog, int id) {
									// do nothing
								}
							})
					.setPositiveButton(R.string.formButtonDelete,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									controller.delete(contextModel.getId());
									Toast.makeText(UnitsListActivity.this,
											R.string.unitsLiItemDeleted,
											Toast.LENGTH_LONG).show();
								}
							});
			builder.create().show();
			break;
		default:
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For example, an edit form finishing with RESULT_OK and a message resource id in the
		// extra refreshes the list and shows that message; a cancelled form or one without the
		// extra only refreshes.
		if (requestCode == UnitsController.REQUEST_ADD || requestCode == UnitsController.REQUEST_EDIT) {
			controller.refreshCursor();
			// A message is shown only for RESULT_OK.
			if (data != null && resultCode == RESULT_OK) {
				int messageId = data
						.getIntExtra(
								UnitsController.RESULT_MESSAGE_PARAM_NAME,
								RESULT_EMPTY);
				if (messageId != RESULT_EMPTY)
					Toast.makeText(this, messageId, Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Kept in a field instead of applied here, because the list may not yet have an adapter
		// with data.
		gridState = savedInstanceState.getParcelable(GRID_STATE);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Also stored in the field, so a load completing after this call can still restore the
		// same position.
		gridState = grid.onSaveInstanceState();
		outState.putParcelable(GRID_STATE, gridState);
	}
}
