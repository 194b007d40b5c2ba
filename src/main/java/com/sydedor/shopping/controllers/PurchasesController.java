/*
 * Drives the purchases list and form over the helper's purchase, good and category DAOs. Reads and
 * writes run in AsyncTasks and report back on the main thread through listeners. SQL failures
 * become LogicException with the shared unknown-error text. Saving stores any new category, the
 * good and the purchase in one transaction. Navigation helpers start the goods lookup and the
 * purchase form, and category and units work goes to a GoodsController built on the same activity.
 */
package com.sydedor.shopping.controllers;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.sydedor.engine.android.activities.DataLinkActivity;
import com.sydedor.engine.android.controllers.BaseController;
import com.sydedor.engine.android.controllers.CursorLoader;
import com.sydedor.engine.android.controllers.OnModelLoadListener;
import com.sydedor.engine.android.utils.LogicException;
import com.sydedor.engine.android.utils.Settings;
import com.sydedor.shopping.R;
import com.sydedor.shopping.activities.GoodsListActivity;
import com.sydedor.shopping.activities.PurchasesFormActivity;
import com.sydedor.shopping.dao.db.DatabaseHelper;
import com.sydedor.shopping.dao.model.Good;
import com.sydedor.shopping.dao.model.GoodsCategory;
import com.sydedor.shopping.dao.model.Purchase;

import java.sql.SQLException;
import java.util.concurrent.Callable;

public class PurchasesController extends BaseController<Purchase, DatabaseHelper> {
	/**
	 * Intent extra holding the string resource id of the message that save chooses.
	 */
	public static final String RESULT_MESSAGE_PARAM_NAME = "com.sydedor.shopping.activities.PurchasesController.messageId";

	/**
	 * The goods form's controller serves the category pick, the category and the units loader.
	 */
	private final GoodsController goodsController;

	public PurchasesController(DataLinkActivity<DatabaseHelper> activity) {
		super(activity);
		goodsController = new GoodsController(activity);
		// An intent without STATE reads as 0 and is taken as list state 1.
		if(getState() == 0) {
			setState(1);
		}
	}

	@Override
	protected Cursor onSelect() throws SQLException {
		return getActivity().getDaoHelper().getPurchasesDao().fetchAll();
	}

	@Override
	protected Purchase onBeforeInsert() {
		// Insert and update need the activity to be a PurchasesFormActivity; any other activity
		// fails this cast.
		return ((PurchasesFormActivity)getActivity()).createFromUi();
	}

	@Override
	protected Intent onInsert(Purchase model) throws SQLException {
		return save(model, true, R.string.purchasesFmResultAdded);
	}

	@Override
	protected Purchase onBeforeUpdate() {
		Purchase model = ((PurchasesFormActivity)getActivity()).createFromUi();
		// The fields give a model without an id, so the id of the purchase being edited is copied
		// from the held model; without it the update would not target that row.
		model.setId(getModel().getId());
		return model;
	}

	@Override
	protected Intent onUpdate(Purchase model) throws SQLException {
		return save(model, false, R.string.purchasesFmResultEdited);
	}

	@Override
	protected void onDelete(Integer id) throws SQLException {
		getActivity().getDaoHelper().getPurchasesDao().softDelete(id);
	}

	/**
	 * A category and a good that are not stored yet are created, the good keeps the purchase's
	 * unit as its default, and the purchase is stored: all in one transaction. The result carries
	 * the message to show.
	 */
	private Intent save(final Purchase model, final boolean insert, int messageId) throws SQLException {
		// callInTransaction commits only when call returns normally. Any exception rolls back
		// every write made here and comes out as SQLException, which BaseController turns into
		// LogicException.
		TransactionManager.callInTransaction(getActivity().getDaoHelper().getConnectionSource(),
				new Callable<Void>() {
					public Void call() throws Exception {
						DatabaseHelper helper = getActivity().getDaoHelper();
						Good good = model.getGood();
						// A null category id means the category is not stored yet. Creating it
						// first gives it an id before the good that refers to it is written.
						if(good.getCategory().getId() == null) {
							helper.getGoodsCategoriesDao().create(good.getCategory());
						}
						// An existing good is updated too, so whatever the form put into it is
						// stored with the purchase.
						if(good.getId() == null) {
							helper.getGoodsDao().create(good);
						} else {
							helper.getGoodsDao().update(good);
						}
						if(insert) {
							helper.getPurchasesDao().create(model);
						} else {
							helper.getPurchasesDao().update(model);
						}
						return null;
					}
				});
		// Only the message resource id goes back in the result: purchasesFmResultAdded for an
		// insert, purchasesFmResultEdited for an update.
		Intent result = new Intent();
		result.putExtra(RESULT_MESSAGE_PARAM_NAME, messageId);
		return result;
	}

	/**
	 * What the form does once saved: shows the result message and closes.
	 */
	public OnModelLoadListener<Intent> getOnSaveCompleteListener() {
		return new OnModelLoadListener<Intent>() {
			@Override
			public void onLoadComplete(Intent result) {
				// The message id that save put in the result is shown, then the same Intent goes
				// back to the caller with RESULT_OK.
				Toast.makeText(getActivity(), result.getIntExtra(RESULT_MESSAGE_PARAM_NAME, 0), Toast.LENGTH_LONG).show();
				getActivity().setResult(Activity.RESULT_OK, result);
				getActivity().finish();
			}
		};
	}

	/**
	 * Opens the goods lookup filtered by name; the good picked there comes back to the form
	 * through onNewIntent.
	 */
	public void createGoodsListActivity(String name) {
		Intent intent = new Intent(getActivity(), GoodsListActivity.class);
		if(name != null) {
			intent.putExtra(BaseFilterController.FILTER, name);
		}
		// State 5 opens the goods list as a lookup; a given name becomes its starting filter
		// through BaseFilterController.FILTER.
		intent.putExtra(STATE, 5);
		getActivity().startActivity(intent);
	}

	public void createGoodsCategoriesListActivity(String filter) {
		goodsController.createGoodsCategoriesListActivity(filter);
	}

	/**
	 * Opens the form on a purchase of the list.
	 */
	public void createEditForm(Purchase model) {
		Intent intent = new Intent(getActivity(), PurchasesFormActivity.class);
		intent.putExtra(STATE, 3);
		// The model is passed as a Serializable extra under the same objectToEdit key that
		// UnitsFormActivity reads its unit from.
		intent.putExtra("com.sydedor.engine.android.controllers.BaseController.objectToEdit", model);
		getActivity().startActivity(intent);
	}

	public void refreshPurchase(Integer id, OnModelLoadListener<Purchase> onRefreshed) {
		refresh(Purchase.class, id, onRefreshed);
	}

	public void refreshGood(Integer id, OnModelLoadListener<Good> onRefreshed) {
		refresh(Good.class, id, onRefreshed);
	}

	public void refreshCategory(Integer id, OnModelLoadListener<GoodsCategory> onRefreshed) {
		goodsController.refreshCategory(id, onRefreshed);
	}

	public CursorLoader getUnitsLoader() {
		return goodsController.getUnitsLoader();
	}

	/**
	 * Looks up one row by id with the helper's DAO for modelClass, then gives the result, or null
	 * when no row has that id, to the listener on the main thread.
	 */
	private <T> void refresh(final Class<T> modelClass, Integer id, final OnModelLoadListener<T> onRefreshed) {
		new AsyncTask<Integer, Void, T>() {
			@Override
			protected T doInBackground(Integer... params) {
				try {
					Dao<T, Integer> dao = getActivity().getDaoHelper().getDao(modelClass);
					return dao.queryForId(params[0]);
				} catch (SQLException e) {
					throw new LogicException(getActivity(), Settings.getInstance().getUnknownError(), e);
				}
			}

			@Override
			protected void onPostExecute(T result) {
				onRefreshed.onLoadComplete(result);
			}
		}.execute(id);
	}
}
