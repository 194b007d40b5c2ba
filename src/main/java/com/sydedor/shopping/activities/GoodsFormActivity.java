/*
 * Shows a form for adding or editing a good: a name field checked by annotation validators, a
 * category field filled from a separate picking screen, and a units spinner filled from a cursor.
 * onCreate reads the controller's state (3 is edit, 2 is add, anything else throws), seeds the
 * fields from the good passed in the intent, and wires Save and Cancel to the controller. Each
 * onResume reloads the units cursor, and its listener maps unit ids to spinner rows and reselects
 * a unit. The category id travels in the category field's tag, and createFromUi reads it back when
 * building the Good to save.
 */
package com.sydedor.shopping.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.sydedor.engine.android.annotations.CustomValidator;
import com.sydedor.engine.android.annotations.MinLength;
import com.sydedor.engine.android.controllers.OnCursorLoadListener;
import com.sydedor.engine.android.controllers.OnModelLoadListener;
import com.sydedor.engine.android.validators.ValidationErrorList;
import com.sydedor.shopping.R;
import com.sydedor.shopping.adapters.UnitsSpinnerAdapter;
import com.sydedor.shopping.controllers.GoodsCategoriesController;
import com.sydedor.shopping.controllers.GoodsController;
import com.sydedor.shopping.dao.model.Good;
import com.sydedor.shopping.dao.model.GoodsCategory;
import com.sydedor.shopping.dao.model.Unit;
import com.sydedor.shopping.validators.GoodsNameValidator;

import roboguice.inject.InjectView;

public class GoodsFormActivity extends BaseActivity {
  @InjectView(R.id.goodsFmNameEdit)
  @MinLength(minLength=1, errorMessageId=R.string.goodsFmErrorSpecifyName, order=0)
  @CustomValidator(validatorClass=GoodsNameValidator.class, errorMessageId=R.string.goodsFmErrorAlreadyExists, order=1)
  private EditText nameEdit;
  @InjectView(R.id.goodsFmCategoryEdit)
  @MinLength(minLength=1, errorMessageId=R.string.goodsFmErrorSpecifyCategory, order=0)
  private EditText categoryEdit;
  @InjectView(R.id.goodsFmUnitsSpinner)
  private Spinner unitsSpinner;
  @InjectView(R.id.formButtonSave)
  private Button saveButton;
  @InjectView(R.id.formButtonCancel)
  private Button cancelButton;

  private static final String TAG = GoodsFormActivity.class.getSimpleName();

  private GoodsController controller;


  /**
   * Maps a unit id to its row in the units cursor so the spinner can be positioned by id. For
   * example, ids 4, 7 and 9 in cursor order give 4→0, 7→1 and 9→2.
   */
  SparseIntArray unitsPositions;
  /**
   * The unit chosen when the form stopped (say, for the category pick): the reload on resume
   * selects it again.
   */
  private Integer stoppedUnitId;

  @Override
  protected void onCreate(Bundle savedInstanceState) throws RuntimeException {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.goods_form);
    unitsPositions = new SparseIntArray();

    // Not focusable, so a tap opens the category list instead of the keyboard, and the current
    // text is passed to that list.
    categoryEdit.setFocusable(false);
    categoryEdit.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        controller.createGoodsCategoriesListActivity(categoryEdit.getText().toString());
      }
    });

    // The click listener above reads controller only when tapped, so it works even though
    // controller is created after the listener.
    controller = new GoodsController(this);
    switch( controller.getState() ) {
      case 3 : // edit
        setTitle(R.string.goodsFmTitleEdit );
        // Edit state requires this extra. A good named in the list's new-record item has no
        // category yet.
        Good model = (Good) getIntent().getSerializableExtra("com.sydedor.engine.android.controllers.BaseController.objectToEdit");
        controller.setModel( model );
        // The category name arrives asynchronously. Its id is kept in the category field's tag,
        // which createFromUi reads back; a recreated form restores the field instead.
        if( model.getCategory() != null && savedInstanceState == null )
          controller.refreshCategory(model.getCategory().getId(), new OnCategoryLoadListener());
        nameEdit.setText( model.getName() );
        nameEdit.setTag( model.getId() );
        break;
      case 2 : // add
        setTitle(R.string.goodsFmTitleAdd);
        break;
      default :
        throw new IllegalStateException("Activity " + getClass().getSimpleName() + " parameter " + "com.sydedor.engine.android.controllers.BaseController.state" + " has unsupported value: " + Integer.toString(controller.getState()) + " or wasn't supplied at all");
    }

    cancelButton.setOnClickListener(controller.getCancelButtonOnClickListener());
    saveButton.setOnClickListener(controller.getSaveButtonOnClickListener(null));
    // Passing null counts as invalid, so Save starts disabled until a validation pass reports an
    // empty error list.
    onValidationResult(null);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Runs on every resume because onStop closes the spinner's cursor, so the spinner needs a
    // fresh one.
    controller.loadCursor(controller.getUnitsLoader(), new OnUnitsLoadListener());
  }
  @Override
  protected void onSaveInstanceState(Bundle state) {
    super.onSaveInstanceState(state);
    // The picked category's id lives in the field's tag, which the view does not save, and the
    // units spinner is filled anew on resume.
    state.putSerializable("categoryId", (Integer)categoryEdit.getTag());
    state.putSerializable("unitId", stoppedUnitId);
  }
  @Override
  protected void onRestoreInstanceState(Bundle state) {
    super.onRestoreInstanceState(state);
    categoryEdit.setTag(state.getSerializable("categoryId"));
    stoppedUnitId = (Integer) state.getSerializable("unitId");
  }
  @Override
  protected void onStop() {
    if( UnitsSpinnerAdapter.class.isInstance(unitsSpinner.getAdapter()) ) {
      Log.d(TAG, "closing old cursor at onStop");
      // Keeps the selection as a unit id rather than a position, so the reloaded cursor can be
      // repositioned by id.
      stoppedUnitId = (int) unitsSpinner.getSelectedItemId();
      ((UnitsSpinnerAdapter)unitsSpinner.getAdapter()).getCursor().close();
    }
    super.onStop();
  }

  public Good createFromUi() {
    Good model = new Good();

    // The units must already be loaded, because the selected item is the units cursor moved to the
    // chosen row.
    Cursor cursor = (Cursor) unitsSpinner.getSelectedItem();
    int fieldId = cursor.getColumnIndex("_id");
    Unit unit = new Unit();
    unit.setId( cursor.getInt(fieldId) );
    model.setDefaultUnits(unit);

    if( nameEdit.getText() != null )
      model.setName(nameEdit.getText().toString().trim());

    // A category object is always attached, even with nothing picked. In that case the tag is null
    // and the id stays unset.
    GoodsCategory category = new GoodsCategory();
    if( categoryEdit.getTag() != null )
      category.setId( (Integer)categoryEdit.getTag() );
    if( categoryEdit.getText() != null )
      category.setName( categoryEdit.getText().toString().trim() );
    model.setCategory(category);

    return model;
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if( resultCode == RESULT_OK ) {
      switch( requestCode ) {
      case GoodsController.REQUEST_SELECT_GOODSCATEGORY :
        final GoodsCategory goodsCategory
          = (GoodsCategory)data.getExtras().getSerializable(GoodsCategoriesController.RESULT_PARAM_NAME);

        // Reuses the category listener, so a picked category fills the field's text and tag
        // exactly as the asynchronous load in edit mode does.
        new OnCategoryLoadListener().onLoadComplete(goodsCategory);
        break;
      }
    }
  }
  
  @Override
  public void onValidationResult(ValidationErrorList errors) {
    // A null list counts as invalid, and a non-null list is valid only when it holds zero errors.
    boolean valid = errors != null && errors.getErrors().size() == 0;
    saveButton.setEnabled( valid );
  }

  private class OnUnitsLoadListener implements OnCursorLoadListener {
    @Override
    public void onLoadComplete(Cursor cursor) {
      int fieldId = cursor.getColumnIndex("_id");
      // Walks from the cursor's current position until moveToNext returns false past the last row.
      // moveToFirst then rewinds the cursor so the adapter starts at the top.
      for(boolean hasItem = !cursor.isAfterLast(); hasItem; hasItem = cursor.moveToNext() ) {
        unitsPositions.put( cursor.getInt(fieldId), cursor.getPosition() );
      }
      cursor.moveToFirst();

      if( unitsSpinner.getAdapter() != null ) {
        Cursor oldCursor = ((UnitsSpinnerAdapter)unitsSpinner.getAdapter()).getCursor();
        if( oldCursor != null ) {
          oldCursor.close();
        }
      }

      UnitsSpinnerAdapter unitsSpinnerAdapter = new UnitsSpinnerAdapter(controller.getActivity(), cursor);
      unitsSpinner.setAdapter(unitsSpinnerAdapter);

      // A unit kept from onStop or from restored state overrides the add and edit defaults.
      // SparseIntArray.get returns 0 for an unknown id, so a unit no longer listed selects the
      // first row.
      if( stoppedUnitId != null ) {
        unitsSpinner.setSelection( unitsPositions.get(stoppedUnitId) );
        return;
      }
      switch( controller.getState() ) {
      case 2 : // add
        unitsSpinner.setSelection(0);
        break;
      case 3 : // edit
        Good model = controller.getModel();
        // Selects the model's default unit, or the first row if it has none. For example, default
        // unit id 7 with the mapping 4→0, 7→1 selects row 1.
        int pos = model.getDefaultUnits() != null ? unitsPositions.get( model.getDefaultUnits().getId() ) : 0;
        unitsSpinner.setSelection( pos );
        break;
      }
    }
  }
  private class OnCategoryLoadListener implements OnModelLoadListener<GoodsCategory> {
    @Override
    public void onLoadComplete(GoodsCategory model) {
      Log.d("OnCategoryLoadListener", model.getName());
      categoryEdit.setText(model.getName());
      // The tag carries the id that createFromUi and onSaveInstanceState read, since the text
      // holds only the name.
      categoryEdit.setTag ( model.getId() );
    }
  }
}
