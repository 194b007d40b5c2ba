/*
 * Drives the goods-category list and form screens. The list is filtered by name, and form input is
 * turned into a category that is created or updated through the categories DAO. Deleting a
 * category also takes its goods with it. Each save hook returns an Intent carrying a message
 * resource id. Name checks run in the background and report to a listener, and other screens are
 * reached through Intent extras and request codes.
 */
package com.sydedor.shopping.controllers;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.sydedor.engine.android.activities.DataLinkActivity;
import com.sydedor.engine.android.controllers.OnModelLoadListener;
import com.sydedor.engine.android.utils.LogicException;
import com.sydedor.engine.android.utils.Settings;
import com.sydedor.shopping.R;
import com.sydedor.shopping.activities.GoodsCategoriesFormActivity;
import com.sydedor.shopping.dao.db.DatabaseHelper;
import com.sydedor.shopping.dao.model.Good;
import com.sydedor.shopping.dao.model.GoodsCategory;
import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class GoodsCategoriesController extends BaseFilterController<GoodsCategory, DatabaseHelper> {
	/**
	 * Extra key under which onGoodsCategorySelected hands the chosen category back to the caller.
	 */
	public static final String RESULT_PARAM_NAME = "com.sydedor.shopping.controllers.GoodsCategoriesController.result";

	public static final String RESULT_MESSAGE_PARAM_NAME = "com.sydedor.shopping.activities.GoodsCategoriesController.messageId";

	/**
	 * Request code for the add form in startActivityForResult; REQUEST_EDIT marks the edit form.
	 */
	public static final int REQUEST_ADD = 0;

	public static final int REQUEST_EDIT = 1;
    
	public GoodsCategoriesController(DataLinkActivity<DatabaseHelper> activity) {
        super(activity);
        // A state of 0 becomes 1; any other state already held is left as it is.
        if(getState() == 0) {
        	setState(1);
        }
    }

	@Override
	protected Cursor onSelect() throws SQLException {
        return getActivity().getDaoHelper().getGoodsCategoriesDao().filterByName(getFilter());
	}

	@Override
	protected GoodsCategory onBeforeInsert() {
        // The cast requires the controller to be hosted by the categories form activity; any other
        // host fails with a ClassCastException.
        return ((GoodsCategoriesFormActivity)getActivity()).createFromUi();
	}

	@Override
	protected Intent onInsert(GoodsCategory model) throws SQLException {
		getActivity().getDaoHelper().getGoodsCategoriesDao().create(model);

		Intent result = new Intent();
        result.putExtra(RESULT_MESSAGE_PARAM_NAME, R.string.goodsCategoriesFmResultAdded);
		return result;
	}

	@Override
	protected GoodsCategory onBeforeUpdate() {
		GoodsCategory model = ((GoodsCategoriesFormActivity)getActivity()).createFromUi();
        // createFromUi builds a fresh object, so the id and the standard flag of the model being
        // edited are copied onto it; a null id here sends onUpdate down the insert path.
        model.setId(getModel().getId());
        model.setStandard(getModel().getStandard());
        return model;
	}

	@Override
	protected Intent onUpdate(GoodsCategory model) throws SQLException {
        Intent result;
        if(model.getId() == null) {
        	// With no id, the edit is saved as a new row by onInsert and answered with the added
        	// message, not the edited one.
        	result = onInsert(model);
        } else {
        	getActivity().getDaoHelper().getGoodsCategoriesDao().update(model);
			result = new Intent();
	        result.putExtra(RESULT_MESSAGE_PARAM_NAME, R.string.goodsCategoriesFmResultEdited);
        }
        return result;
	}

	@Override
	protected void onDelete(final Integer id) throws SQLException {
		// The category's goods and then the category itself are soft-deleted in one transaction,
		// so a failure part way rolls back every mark made so far.
		TransactionManager.callInTransaction(getActivity().getDaoHelper().getConnectionSource(), new Callable<Void>() {
			@Override
			public Void call() throws Exception {
                GoodsCategory category = getActivity().getDaoHelper().getGoodsCategoriesDao().queryForId(id);
                List<Good> goods = getActivity().getDaoHelper().getGoodsDao().getGoodsByCategory(category);
                for(Good good : goods) {
                	getActivity().getDaoHelper().getGoodsDao().softDelete(good.getId());
                }

                getActivity().getDaoHelper().getGoodsCategoriesDao().softDelete(id);

                return null;
			}
		});
	}

	/**
	 * Runs the DAO check off the UI thread and gives the answer to the listener in onPostExecute,
	 * on the UI thread; an SQLException is rethrown in the background as a LogicException.
	 */
	public void isNameAlreadyExists(String name, final OnModelLoadListener<Boolean> listener) {
        AsyncTask<String, Void, Boolean> task = new AsyncTask<String, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(String... param) {
				try {
					return getActivity().getDaoHelper().getGoodsCategoriesDao().isNameAlreadyExists(param[0], null);
				} catch (SQLException e) {
					throw new LogicException(getActivity(), Settings.getInstance().getUnknownError(), e);
				}
			}

            @Override
            protected void onPostExecute(Boolean exists) {
            	listener.onLoadComplete(exists);
            }
		};
		task.execute(name);
	}
	
	public void onGoodsCategorySelected(GoodsCategory model) {
		// Returns the picked category with RESULT_OK and closes this screen; GoodsController opens
		// this list for that result with REQUEST_SELECT_GOODSCATEGORY.
		Log.d("onGoodsCategorySelected", model.getName());
		Intent result = new Intent();
        result.putExtra(RESULT_PARAM_NAME, model);
        getActivity().setResult(Activity.RESULT_OK, result);
        getActivity().finish();
	}

    public void createAddForm() {
        Intent intent = new Intent(getActivity(), GoodsCategoriesFormActivity.class);
        // State 2 with no object opens the form for adding; createEditForm passes state 3 together
        // with the model.
        intent.putExtra("com.sydedor.engine.android.controllers.BaseController.state", 2);
        getActivity().startActivityForResult(intent, REQUEST_ADD);
    }

    public void createEditForm(GoodsCategory model) {
        Intent intent = new Intent(getActivity(), GoodsCategoriesFormActivity.class);
        intent.putExtra("com.sydedor.engine.android.controllers.BaseController.state", 3);
        intent.putExtra("com.sydedor.engine.android.controllers.BaseController.objectToEdit", model);
        getActivity().startActivityForResult(intent, REQUEST_EDIT);
    }
}
