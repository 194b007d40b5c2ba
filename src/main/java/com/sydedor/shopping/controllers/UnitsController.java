/*
 * Drives the units list and form and moves the default role of a unit type from one unit to
 * another. Inserts and updates run in an ORMLite transaction. When a unit becomes the default, the
 * unit that held that role is looked up first and then the new one is saved. Next,
 * replaceDefaultUnit points entered purchases at the new unit and clears the old unit's flag.
 */
package com.sydedor.shopping.controllers;

import android.content.Intent;
import android.database.Cursor;

import com.sydedor.engine.android.controllers.BaseController;
import com.sydedor.shopping.R;
import com.sydedor.shopping.activities.BaseActivity;
import com.sydedor.shopping.activities.UnitsFormActivity;
import com.sydedor.shopping.dao.db.DatabaseHelper;
import com.sydedor.shopping.dao.model.Purchase;
import com.sydedor.shopping.dao.model.Unit;
import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class UnitsController extends BaseController<Unit, DatabaseHelper>  {
    public static final String RESULT_MESSAGE_PARAM_NAME = "com.sydedor.shopping.activities.UnitsController.messageId";

	public static final int REQUEST_ADD = 0;

    public static final int REQUEST_EDIT = 1;
    
    public UnitsController(BaseActivity activity) {
        super(activity);
        if(getState() == 0) {
        	setState(1);
        }
    }
	
	@Override
	protected Cursor onSelect() throws SQLException {
        return getActivity().getDaoHelper().getUnitsDao().fetchAll();
	}
	
	@Override
	protected Unit onBeforeInsert() {
        // The cast requires a UnitsFormActivity host; any other activity fails with a
        // ClassCastException.
        return ((UnitsFormActivity)getActivity()).createFromUi();
	}
	
	@Override
	protected Intent onInsert(final Unit model) throws SQLException {
		TransactionManager.callInTransaction(getActivity().getDaoHelper().getConnectionSource(),
			        new Callable<Void>() {
			            public Void call() throws Exception {
			            	if(model.getIsDefault()) {  
			            		// The previous default is read before the new unit is stored, so
			            		// the lookup cannot return the unit being saved.
			            		Unit prvDef = getActivity().getDaoHelper().getUnitsDao().getDefaultUnit(model.getUnitType());
		                		// The row is created before replaceDefaultUnit runs, so purchases
		                		// can be pointed at it.
		                		getActivity().getDaoHelper().getUnitsDao().create(model);

		                		replaceDefaultUnit(model, prvDef);
			            	} else {
			            		getActivity().getDaoHelper().getUnitsDao().create(model);
			            	}

			            	return null;
			            }
			          });

		Intent result = new Intent();
        result.putExtra(RESULT_MESSAGE_PARAM_NAME, R.string.unitsFmResultAdded);
		return result;
	}

	@Override
	protected Unit onBeforeUpdate() {
		Unit model = ((UnitsFormActivity)getActivity()).createFromUi();
        // Only the id is carried over from the edited unit; the rest, including the default flag,
        // comes from the form.
        model.setId(getModel().getId());
        return model;
	}

	@Override
	protected Intent onUpdate(final Unit model) throws SQLException {
		TransactionManager.callInTransaction(getActivity().getDaoHelper().getConnectionSource(),
	        new Callable<Void>() {
	            public Void call() throws Exception {
	            	Unit old = getModel();
	            	// Default handling runs only when the flag is switched on; keeping or clearing
	            	// the flag is a plain update that leaves other units alone.
	            	if(!old.getIsDefault() && model.getIsDefault()) {  
	            		// Read before the update, while the edited unit is still stored as
	            		// non-default.
	            		Unit prvDef = getActivity().getDaoHelper().getUnitsDao().getDefaultUnit(model.getUnitType());
                		getActivity().getDaoHelper().getUnitsDao().update(model);

                		replaceDefaultUnit(model, prvDef);
	            	} else {
	            		getActivity().getDaoHelper().getUnitsDao().update(model);
	            	}

	            	return null;
	            }
	          });

		Intent result = new Intent();
        result.putExtra(RESULT_MESSAGE_PARAM_NAME, R.string.unitsFmResultEdited);
		return result;
	}

	@Override
	protected void onDelete(Integer id) throws SQLException {
        getActivity().getDaoHelper().getUnitsDao().softDelete(id);
	}
	
    public void createAddForm() {
        Intent intent = new Intent(getActivity(), UnitsFormActivity.class);
        intent.putExtra("com.sydedor.engine.android.controllers.BaseController.state", 2);
        getActivity().startActivityForResult(intent, REQUEST_ADD);
    }

    public void createEditForm(Unit model) {
        Intent intent = new Intent(getActivity(), UnitsFormActivity.class);
        intent.putExtra("com.sydedor.engine.android.controllers.BaseController.state", 3);
        intent.putExtra("com.sydedor.engine.android.controllers.BaseController.objectToEdit", model);
        getActivity().startActivityForResult(intent, REQUEST_EDIT);
    }

    private void replaceDefaultUnit(Unit model, Unit prvDef) throws SQLException {
		// Skipped when the type had no default or the default is this same unit. Example: unit 4
		// is the default and unit 9 is saved as default. Purchases in the ENTERED state using unit
		// 4 switch to unit 9, and then unit 4 loses its flag.
		if(prvDef != null && prvDef.getId().intValue() != model.getId().intValue()) {  
        	List<Purchase> purchases = getActivity().getDaoHelper().getPurchasesDao().getPurchasesByStateAndUnit(Purchase.PurchaseState.ENTERED, prvDef);
    		for(Purchase purchase : purchases) {
    			purchase.setUnits(model);
    			getActivity().getDaoHelper().getPurchasesDao().update(purchase);
    		}

    		// Cleared inside the caller's transaction, so a failure here also undoes the purchase
    		// changes above.
    		prvDef.setIsDefault(false);
    		getActivity().getDaoHelper().getUnitsDao().update(prvDef);
    	}
	}
}
