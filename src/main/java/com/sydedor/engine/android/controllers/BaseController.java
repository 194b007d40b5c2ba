package com.sydedor.engine.android.controllers;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.sydedor.engine.android.activities.DataLinkActivity;
import com.sydedor.engine.android.utils.LogicException;
import com.sydedor.engine.android.utils.Settings;

import java.sql.SQLException;

/**
 * Controller of a list or a form: loads cursors and saves models of type M off the main thread.
 * The state comes from the intent extra STATE: 1 list, 2 add form, 3 edit form, 5 lookup.
 */
public abstract class BaseController<M, H extends OrmLiteSqliteOpenHelper> {
	public static final String STATE = "com.sydedor.engine.android.controllers.BaseController.state";

	private final DataLinkActivity<H> activity;

	private int state;

	private M model;

	private OnCursorLoadListener cursorLoadListener;

	public BaseController(DataLinkActivity<H> activity) {
		this.activity = activity;
		this.state = activity.getIntent().getIntExtra(STATE, 0);
	}

	protected abstract Cursor onSelect() throws SQLException;

	protected abstract M onBeforeInsert();

	protected abstract Intent onInsert(M model) throws SQLException;

	protected abstract M onBeforeUpdate();

	protected abstract Intent onUpdate(M model) throws SQLException;

	protected abstract void onDelete(Integer id) throws SQLException;

	public DataLinkActivity<H> getActivity() {
		return activity;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public M getModel() {
		return model;
	}

	public void setModel(M model) {
		this.model = model;
	}

	public void registerCursorLoadListener(OnCursorLoadListener listener) {
		cursorLoadListener = listener;
	}

	/**
	 * Runs onSelect again and hands the cursor to the registered listener.
	 */
	public void refreshCursor() {
		loadCursor(new CursorLoader() {
			@Override
			public Cursor loadCursor() throws SQLException {
				return onSelect();
			}
		}, cursorLoadListener);
	}

	public void loadCursor(final CursorLoader loader, final OnCursorLoadListener listener) {
		new AsyncTask<Void, Void, Cursor>() {
			@Override
			protected Cursor doInBackground(Void... params) {
				try {
					Cursor cursor = loader.loadCursor();
					// The rows are read here, not on the main thread.
					cursor.getCount();
					return cursor;
				} catch (SQLException e) {
					throw new LogicException(activity, Settings.getInstance().getUnknownError(), e);
				}
			}

			@Override
			protected void onPostExecute(Cursor cursor) {
				listener.onLoadComplete(cursor);
			}
		}.execute();
	}

	/**
	 * Deletes the record and reloads the cursor.
	 */
	public void delete(final Integer id) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					onDelete(id);
					return null;
				} catch (SQLException e) {
					throw new LogicException(activity, Settings.getInstance().getUnknownError(), e);
				}
			}

			@Override
			protected void onPostExecute(Void result) {
				refreshCursor();
			}
		}.execute();
	}

	public View.OnClickListener getCancelButtonOnClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.setResult(Activity.RESULT_CANCELED);
				activity.finish();
			}
		};
	}

	/**
	 * Save inserts in state 2 and updates in state 3. The resulting Intent goes to the listener,
	 * or, without one, back to the caller with RESULT_OK as the form finishes.
	 */
	public View.OnClickListener getSaveButtonOnClickListener(final OnModelLoadListener<Intent> listener) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final boolean insert = state == 2;
				// The model is built from the views here, on the main thread.
				final M saved = insert ? onBeforeInsert() : onBeforeUpdate();
				new AsyncTask<Void, Void, Intent>() {
					@Override
					protected Intent doInBackground(Void... params) {
						try {
							return insert ? onInsert(saved) : onUpdate(saved);
						} catch (SQLException e) {
							throw new LogicException(activity, Settings.getInstance().getUnknownError(), e);
						}
					}

					@Override
					protected void onPostExecute(Intent result) {
						if (listener != null) {
							listener.onLoadComplete(result);
						} else {
							activity.setResult(Activity.RESULT_OK, result);
							activity.finish();
						}
					}
				}.execute();
			}
		};
	}
}
