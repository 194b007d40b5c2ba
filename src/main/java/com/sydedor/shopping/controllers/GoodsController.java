/*
 * Drives the goods list and form. Goods are filtered by name, saved together with the category
 * chosen in the form, soft-deleted, and checked for duplicate names in the background. Inserts and
 * updates run in an ORMLite transaction that first creates the good's category when it has no id,
 * so the good is stored with a category that has a row. The controller also opens the category
 * picker and the purchase form, and reloads a category by id after a pick. It supplies a cursor
 * loader over all units for the form.
 */
package com.sydedor.shopping.controllers;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.sydedor.engine.android.activities.DataLinkActivity;
import com.sydedor.engine.android.controllers.CursorLoader;
import com.sydedor.engine.android.controllers.OnModelLoadListener;
import com.sydedor.engine.android.utils.LogicException;
import com.sydedor.engine.android.utils.Settings;
import com.sydedor.shopping.R;
import com.sydedor.shopping.activities.GoodsCategoriesListActivity;
import com.sydedor.shopping.activities.GoodsFormActivity;
import com.sydedor.shopping.activities.PurchasesFormActivity;
import com.sydedor.shopping.dao.db.DatabaseHelper;
import com.sydedor.shopping.dao.model.Good;
import com.sydedor.shopping.dao.model.GoodsCategory;
import com.sydedor.shopping.dao.model.Purchase;
import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;
import java.util.concurrent.Callable;

public class GoodsController extends BaseFilterController<Good, DatabaseHelper> {
    public static final String RESULT_PARAM_NAME = "com.sydedor.shopping.controllers.GoodsController.result";

    public static final String RESULT_MESSAGE_PARAM_NAME = "com.sydedor.shopping.activities.GoodsController.messageId";

	public static final int REQUEST_ADD = 0;

    public static final int REQUEST_EDIT = 1;
    
    /**
     * Request code used when opening the categories list to pick a category for the good.
     */
    public static final int REQUEST_SELECT_GOODSCATEGORY = 3;
    
	public GoodsController(DataLinkActivity<DatabaseHelper> activity) {
        super(activity);
        if(getState() == 0) {
        	setState(1);
        }
    }

	@Override
	protected Cursor onSelect() throws SQLException {
        return getActivity().getDaoHelper().getGoodsDao().filterByName(getFilter());
	}
	
	@Override
	protected Good onBeforeInsert() {
        // The cast requires a GoodsFormActivity host; any other activity fails with a
        // ClassCastException.
        return ((GoodsFormActivity)getActivity()).createFromUi();
	}
	
	@Override
	protected Intent onInsert(final Good model) throws SQLException {
		TransactionManager.callInTransaction(getActivity().getDaoHelper().getConnectionSource(),
		        new Callable<Void>() {
		            public Void call() throws Exception {
		        		// A category without id has no row yet, so it is created first; if
		        		// creating the good then fails, the transaction rolls the new category
		        		// back too.
		        		if(model.getCategory().getId() == null) {
		        			getActivity().getDaoHelper().getGoodsCategoriesDao().create(model.getCategory());
		        		}

		        		getActivity().getDaoHelper().getGoodsDao().create(model);
		        		return null;
		            }
		          });
		
		// The result Intent is built only after the transaction returns, so a failed save throws
		// before any message is produced.
		Intent result = new Intent();
        result.putExtra(RESULT_MESSAGE_PARAM_NAME, R.string.goodsFmResultAdded);
		return result;
	}

	@Override
	protected Good onBeforeUpdate() {
        Good model = ((GoodsFormActivity)getActivity()).createFromUi();
        // Only the id comes from the model being edited; every other field is taken from the form.
        model.setId(getModel().getId());
        return model;
	}
	
	@Override
	protected Intent onUpdate(final Good model) throws SQLException {
		Intent result;
        // A model without id is saved as new by onInsert, which answers with the added message.
        if(model.getId() == null) {
        	result = onInsert(model);
        } else { 
    		TransactionManager.callInTransaction(getActivity().getDaoHelper().getConnectionSource(),
            new Callable<Void>() {
                public Void call() throws Exception { 
            		// Same category step as in onInsert, so an edit can also create a new category
            		// before the good is updated.
            		if(model.getCategory().getId() == null) {
            			getActivity().getDaoHelper().getGoodsCategoriesDao().create(model.getCategory());
            		}

            		getActivity().getDaoHelper().getGoodsDao().update(model);
            		return null;
                }
            });

			result = new Intent();
	        result.putExtra(RESULT_MESSAGE_PARAM_NAME, R.string.goodsFmResultEdited);
        }
        return result;
	}

	@Override
	protected void onDelete(Integer id) throws SQLException {
        getActivity().getDaoHelper().getGoodsDao().softDelete(id);
	}
	
    /**
     * Opens the purchase form for the chosen good and closes this list. A null purchaseId gives
     * state 2 for a new purchase. Otherwise state 3 is used with the purchase id set, e.g.
     * purchaseId 7 edits purchase 7. The purchase starts with the good's default units.
     */
    public void onGoodSelected(Good model, Integer purchaseId) {
        Purchase purchase = new Purchase();
        purchase.setId(purchaseId);
    	purchase.setGood(model);
    	purchase.setUnits(model.getDefaultUnits());
        Intent intent = new Intent(getActivity(), PurchasesFormActivity.class);
        intent.putExtra("com.sydedor.engine.android.controllers.BaseController.state", purchaseId != null ? 3 : 2);
        intent.putExtra("com.sydedor.engine.android.controllers.BaseController.objectToEdit", purchase);
        Log.d("onGoodSelected", "startActivity");
        getActivity().startActivity(intent);
        getActivity().finish();
    }
	
	/**
	 * Same background name check as for categories, run against the goods DAO.
	 */
	public void isNameAlreadyExists(String name, final OnModelLoadListener<Boolean> listener) {
        AsyncTask<String, Void, Boolean> task = new AsyncTask<String, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(String... param) {
				try {
					return getActivity().getDaoHelper().getGoodsDao().isNameAlreadyExists(param[0], null);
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
	
    /**
     * A null filter adds no filter extra; state 5 is passed to the list, and the pick comes back
     * under REQUEST_SELECT_GOODSCATEGORY.
     */
    public void createGoodsCategoriesListActivity(String filter) {
        Intent intent = new Intent(getActivity(), GoodsCategoriesListActivity.class);
        if(filter != null) {
        	intent.putExtra("com.sydedor.shopping.controllers.BaseFilterController.filter", filter);
        }
        intent.putExtra("com.sydedor.engine.android.controllers.BaseController.state", 5);
        getActivity().startActivityForResult(intent, REQUEST_SELECT_GOODSCATEGORY);
    }
    
    /**
     * Loads the category by id off the UI thread and hands whatever queryForId returns to
     * onRefreshed on the UI thread; an SQLException becomes a LogicException.
     */
    public final void refreshCategory(final Integer id, final OnModelLoadListener<GoodsCategory> onRefreshed) {
        AsyncTask<Integer, Void, GoodsCategory> task = new AsyncTask<Integer, Void, GoodsCategory>() {
			@Override
			protected GoodsCategory doInBackground(Integer... params) {
				try {
					return getActivity().getDaoHelper().getGoodsCategoriesDao().queryForId(params[0]);
				} catch (SQLException e) {
					throw new LogicException(getActivity(), Settings.getInstance().getUnknownError(), e);
				}
			}

            @Override
            protected void onPostExecute(GoodsCategory result) {
            	onRefreshed.onLoadComplete(result);
            }
		};
		task.execute(id);
    }

	/**
	 * Each loadCursor call queries all units anew, so every load reflects the table at that
	 * moment.
	 */
	public CursorLoader getUnitsLoader() {
		return new CursorLoader() {
			@Override
			public Cursor loadCursor() throws SQLException {
				return getActivity().getDaoHelper().getUnitsDao().fetchAll();
			}
		};
	}

	public void createAddForm() {
        Intent intent = new Intent(getActivity(), GoodsFormActivity.class);
        // State 2 with no object opens the form for adding a good.
        intent.putExtra("com.sydedor.engine.android.controllers.BaseController.state", 2);
        getActivity().startActivityForResult(intent, REQUEST_ADD);
    }

	public void createEditForm(Good model) {
        Intent intent = new Intent(getActivity(), GoodsFormActivity.class);
        intent.putExtra("com.sydedor.engine.android.controllers.BaseController.state", 3);
        intent.putExtra("com.sydedor.engine.android.controllers.BaseController.objectToEdit", model);
        getActivity().startActivityForResult(intent, REQUEST_EDIT);
	}
}
