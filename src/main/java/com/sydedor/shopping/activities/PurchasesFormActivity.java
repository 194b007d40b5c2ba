/*
 * Shows a form for entering a new shopping purchase or editing a stored one, with fields for good
 * name, category, count, units and description, and turns the filled widgets back into a Purchase.
 * processIntent reads the purchase from the intent and hands it to a PurchasesController. It fills
 * the form directly for a new purchase, or through asynchronous refresh callbacks for a stored
 * one. The units spinner is refilled from a cursor on every resume, and unitsPositions maps unit
 * ids to spinner rows so that either the units loader or the good loader can select the purchase's
 * units. onStop writes the chosen unit back onto the model before closing the cursor, so the next
 * resume selects it again.
 */
package com.sydedor.shopping.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.sydedor.engine.android.annotations.MinLength;
import com.sydedor.engine.android.controllers.OnCursorLoadListener;
import com.sydedor.engine.android.controllers.OnModelLoadListener;
import com.sydedor.engine.android.validators.ValidationErrorList;
import com.sydedor.shopping.R;
import com.sydedor.shopping.adapters.UnitsSpinnerAdapter;
import com.sydedor.shopping.controllers.GoodsCategoriesController;
import com.sydedor.shopping.controllers.GoodsController;
import com.sydedor.shopping.controllers.PurchasesController;
import com.sydedor.shopping.dao.model.Good;
import com.sydedor.shopping.dao.model.GoodsCategory;
import com.sydedor.shopping.dao.model.Purchase;
import com.sydedor.shopping.dao.model.Unit;
import com.sydedor.shopping.listeners.GoodsCountTextChangedListener;
import com.sydedor.shopping.utils.DecimalUtils;

import java.math.BigDecimal;

import roboguice.inject.InjectView;

/**
 * Activity that handles Purchase creation or editing.
 *
 * The controller state 2 means that we are creating a new {@link Purchase},
 * state 3 means that we are editing an existing {@link Purchase}.
 *
 * All intents pass {@link Purchase} in the
 * "com.sydedor.engine.android.controllers.BaseController.objectToEdit" extra.
 * @see BaseActivity
 */
public class PurchasesFormActivity extends BaseActivity
{
    private static final String TAG = PurchasesFormActivity.class.getSimpleName();
    /**
     * Replaced on each processIntent call; it holds the purchase being edited, which the inner
     * listeners read through getModel.
     */
    private PurchasesController controller;

    /**
     * The widget tag holds the chosen good's id, set by OnGoodLoadListener and read back by
     * createFromUi.
     */
    @InjectView(R.id.purchasesFmNameEdit)
    @MinLength(order = 0, minLength = 1, errorMessageId = R.string.purchasesFmErrorSpecifyName)
    private EditText nameEdit;

    /**
     * The widget tag holds the category id, set by OnCategoryLoadListener and read back by
     * createFromUi.
     */
    @InjectView(R.id.purchasesFmCategoryEdit)
    @MinLength(order = 0, minLength = 1, errorMessageId = R.string.purchasesFmErrorSpecifyCategory)
    private EditText categoryEdit;

    @InjectView(R.id.purchasesFmCountEdit)
    @MinLength(order = 0, minLength = 1, errorMessageId = R.string.purchasesFmErrorSpecifyCount)
    private EditText countEdit;

    @InjectView(R.id.purchasesFmUnitsSpinner)
    private Spinner unitsSpinner;

    @InjectView(R.id.purchasesFmDescrEdit)
    private EditText descrEdit;

    @InjectView(R.id.formButtonCancel)
    private Button cancelButton;

    @InjectView(R.id.formButtonSave)
    private Button saveButton;

    /**
     * Maps a unit _id to its row in the units spinner and is filled by each units load.
     * SparseIntArray.get returns 0 for an id it has no entry for, which selects the first row.
     */
    SparseIntArray unitsPositions;

    @Override
    protected void onCreate(Bundle savedInstanceState) throws RuntimeException
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.purchases_form);

        unitsPositions = new SparseIntArray();

        //goods name editor
        nameEdit.setFocusable(false);
        // The field is not focusable, so a tap opens the goods list with the current name passed
        // along instead of raising a keyboard.
        nameEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.createGoodsListActivity(nameEdit.getText().toString());
            }
        });

        //category editor
        categoryEdit.setFocusable(false);
        categoryEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.createGoodsCategoriesListActivity(categoryEdit.getText().toString());
            }
        });

        //count edit
        countEdit.setText(R.string.purchasesFmCountEdit);
        //count edit format while we are typing
        countEdit.addTextChangedListener(new GoodsCountTextChangedListener());
        //clear edit on focus
        countEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Clearing the field on focus removes the preset default text, so the user types a
                // fresh count.
                if(hasFocus)
                    countEdit.setText("");
            }
        });

        //format count edit when we select the units
        unitsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reformats the current count with the selected unit's "decimals" column. An empty
                // field counts as zero, while text that is not a decimal number makes the
                // BigDecimal constructor throw NumberFormatException.
                Cursor cursor = (Cursor) unitsSpinner.getSelectedItem();
                int field = cursor.getColumnIndex("decimals");
                BigDecimal dec = BigDecimal.ZERO;
                if(countEdit.getText() != null && countEdit.getText().toString().trim().length() > 0)
                    dec = new BigDecimal(countEdit.getText().toString().trim());
                countEdit.setText(DecimalUtils.makeFormatString(dec, cursor.getInt(field)));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                //NOP
            }
        });

        //here we know what to do
        processIntent();

        //save button initial disable
        onValidationResult(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, which comes after onCreate's processIntent, so the controller
        // and model already exist when OnUnitsLoadListener reads them. A fresh cursor is needed
        // because onStop closes the previous one.
        controller.loadCursor(controller.getUnitsLoader(), new OnUnitsLoadListener());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets processIntent's getIntent call see the new extras
        // rather than the launch intent.
        setIntent(intent);

        processIntent();
    }

    private void processIntent()
    {
        controller = new PurchasesController(this);
        Purchase model = (Purchase) getIntent().getSerializableExtra(
                "com.sydedor.engine.android.controllers.BaseController.objectToEdit");

        controller.setModel(model);

        // A non-null id marks a stored purchase, so the form is filled only after refreshPurchase
        // returns it, and the name and category then arrive in a further good refresh. The count
        // keeps its own scale, so a stored 1.50 is formatted with 2 decimals.
        if(model.getId() != null)
        {
            //Editing existing purchase
            controller.refreshPurchase(model.getId(), new OnModelLoadListener<Purchase>() {
                @Override
                public void onLoadComplete(Purchase model)
                {
                    controller.setModel(model);
                    controller.refreshGood(model.getGood().getId(), new OnGoodLoadListener());
                    descrEdit.setText(model.getDescr());
                    countEdit.setText(DecimalUtils.makeFormatString(model.getCount(), model.getCount().scale()));
                }
            });
        }
        else
        {
            //Creating new purchase
            new OnGoodLoadListener().onLoadComplete(model.getGood());
        }

        // The controller state must be 2 or 3; any other value, including a missing one, throws
        // and stops the form.
        switch(controller.getState()) {
            case 2:
                setTitle(R.string.purchasesFmTitleAdd);
                break;
            case 3:
                setTitle(R.string.purchasesFmTitleEdit);
                break;
            default:
                throw new IllegalStateException("Activity " + getClass().getSimpleName() +
                        " parameter " + "com.sydedor.engine.android.controllers.BaseController.state" +
                        " has unsupported value: " +
                        Integer.toString(controller.getState()) + " or wasn't supplied at all");
        }

        // The buttons are rebound on every call because each call creates a new controller.
        cancelButton.setOnClickListener(controller.getCancelButtonOnClickListener());
        saveButton.setOnClickListener(controller.getSaveButtonOnClickListener(controller.getOnSaveCompleteListener()));
    }

    private class OnUnitsLoadListener implements OnCursorLoadListener
    {
        @Override
        public void onLoadComplete(Cursor cursor) {
            int defaultPosition = 0;
            // The loop starts at the cursor's current row. hasItem begins as !isAfterLast and then
            // takes moveToNext's result, which becomes false past the last row.
            int field = cursor.getColumnIndex("_id");
            //remember the spinner position of every unit id
            for(boolean hasItem = !cursor.isAfterLast(); hasItem; hasItem = cursor.moveToNext())
            {
                unitsPositions.put(cursor.getInt(field), cursor.getPosition());
            }
            // Rewinds the cursor before the adapter reads it, because the loop left it past the
            // end.
            cursor.moveToFirst();
            if(unitsSpinner.getAdapter() != null)
            {
                // The previous adapter's cursor is closed before the new one replaces it, so each
                // load leaves only one cursor open.
                Cursor oldCursor = ((UnitsSpinnerAdapter)unitsSpinner.getAdapter()).getCursor();
                if(oldCursor != null)
                    oldCursor.close();
            }
            UnitsSpinnerAdapter unitsAdapter = new UnitsSpinnerAdapter(
                    controller.getActivity(), cursor);
            unitsSpinner.setAdapter(unitsAdapter);

            Purchase model = controller.getModel();
            // When there is no model or no units, the first row is selected.
            Integer pos = (model != null && model.getUnits() != null ? unitsPositions.get(model.getUnits().getId()) : null);
            unitsSpinner.setSelection(pos == null ? defaultPosition : pos);
        }
    }

    private class OnGoodLoadListener implements OnModelLoadListener<Good>
    {
        @Override
        public void onLoadComplete(Good model)
        {
            Log.d(OnGoodLoadListener.class.getSimpleName(), model.getName());

            nameEdit.setText(model.getName());
            nameEdit.setTag(model.getId());
            // A category with an id is loaded asynchronously. Otherwise both text and tag are
            // cleared, so a category left from an earlier good does not stay on the form.
            if(model.getCategory() != null && model.getCategory().getId() != null)
            {
                //load category model too
                controller.refreshCategory(model.getCategory().getId(), new OnCategoryLoadListener());
            }
            else
            {
                categoryEdit.setText(null);
                categoryEdit.setTag(null);
            }

            //let's show spinner position and count format according to the purchase's units
            //(a new purchase has the good's default units, an edited one keeps its own)
            Integer pos = null;
            // When this runs from processIntent during onCreate, the adapter is still null because
            // units load on resume, so no selection is made here and OnUnitsLoadListener selects
            // the row later.
            Unit units = controller.getModel().getUnits();
            UnitsSpinnerAdapter adapter = (UnitsSpinnerAdapter) unitsSpinner.getAdapter();
            if(units != null && units.getId() != null && adapter != null)
            {
                pos = unitsPositions.get(units.getId());
            }
            if(adapter != null)
            {
                unitsSpinner.setSelection(pos == null ? 0 : pos);
            }
        }
    }

    private class OnCategoryLoadListener implements OnModelLoadListener<GoodsCategory>
    {
        @Override
        public void onLoadComplete(GoodsCategory model) {
            // Serves both the category refresh and the category chosen from the list in
            // onActivityResult.
            Log.d(OnCategoryLoadListener.class.getSimpleName(), model.getName());
            categoryEdit.setText(model.getName());
            categoryEdit.setTag(model.getId());
        }
    }

    @Override
    protected void onStop()
    {
        // Before its cursor is closed, the selected row's id is stored as the model's units so
        // that OnUnitsLoadListener can reselect that row on resume.
        if(UnitsSpinnerAdapter.class.isInstance(unitsSpinner.getAdapter()))
        {
            Log.d(TAG, "closing old cursor at onStop");
            // The unit chosen so far goes on the model, so the reload on resume selects it again.
            Unit units = new Unit();
            units.setId((int) unitsSpinner.getSelectedItemId());
            controller.getModel().setUnits(units);
            ((UnitsSpinnerAdapter)unitsSpinner.getAdapter()).getCursor().close();
        }
        super.onStop();
    }

    /**
     * Gets user-entered parameters and fill in new {@link Purchase}.
     * @return Newly created {@link Purchase} object.
     */
    public Purchase createFromUi()
    {
        // Builds a separate Purchase with no id, leaving the controller's model unchanged. The
        // good and the category get ids only when their field carries a tag; otherwise they hold
        // only the typed name.
        Purchase purchase = new Purchase();
        BigDecimal count = BigDecimal.ZERO;
        // Surrounding spaces are trimmed, so " 3.5 " becomes 3.5, and an empty field gives zero.
        if(countEdit.getText() != null && countEdit.getText().toString().trim().length() > 0)
            count = new BigDecimal(countEdit.getText().toString().trim());
        purchase.setCount(count);
        if(descrEdit.getText() != null && descrEdit.getText().toString().trim().length() > 0)
            purchase.setDescr(descrEdit.getText().toString().trim());

        // The unit is read from the selected spinner row's _id column.
        Cursor cursor = (Cursor)unitsSpinner.getSelectedItem();
        int field = cursor.getColumnIndex("_id");
        Unit unit = new Unit();
        unit.setId(cursor.getInt(field));
        purchase.setUnits(unit);

        Good good = new Good();
        if(nameEdit.getTag() != null)
            good.setId((Integer)nameEdit.getTag());
        if(nameEdit.getText() != null)
            good.setName(nameEdit.getText().toString().trim());

        GoodsCategory category = new GoodsCategory();
        if(categoryEdit.getTag() != null)
            category.setId((Integer)categoryEdit.getTag());
        if(categoryEdit.getText() != null)
            category.setName(categoryEdit.getText().toString().trim());
        good.setCategory(category);

        // The chosen unit also becomes the good's default units.
        good.setDefaultUnits(unit);

        purchase.setGood(good);

        purchase.setState(Purchase.PurchaseState.ENTERED);

        return purchase;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        //result from opened activity
        if(resultCode != RESULT_OK)
            return;

        // Only a category selection is handled; a result for any other request code leaves the
        // form unchanged.
        switch(requestCode) {
            //goods categories list
            case GoodsController.REQUEST_SELECT_GOODSCATEGORY:
                GoodsCategory goodsCategory = (GoodsCategory) data.getExtras().getSerializable(
                        GoodsCategoriesController.RESULT_PARAM_NAME);
                new OnCategoryLoadListener().onLoadComplete(goodsCategory);
                break;
        }
    }

    @Override
    public void onValidationResult(ValidationErrorList errors) {
        // A null list counts as invalid, which is how onCreate disables Save at start. An empty
        // error list enables it, and any error disables it.
        boolean valid = errors != null && errors.getErrors().size() == 0;
        saveButton.setEnabled(valid);
    }
}
