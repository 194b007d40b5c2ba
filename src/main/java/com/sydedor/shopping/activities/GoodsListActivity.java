/*
 * Lists goods from a cursor under a filter field, either as a plain grid (state 1), where a tap
 * opens the edit form, or in lookup mode, where a tap hands the good and its purchase id to the
 * controller. Each cursor arriving in onCursorLoadComplete replaces the list's contents. A
 * non-empty cursor feeds ModelListAdapter, an empty one with filter text shows a single unsaved
 * good through NewRecordAdapter, and otherwise the list is cleared. The same callback decides
 * whether the "new record" menu item shows. A context menu edits or deletes the pressed good, and
 * the list's scroll state is reapplied on the first load after each resume.
 */
package com.sydedor.shopping.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydedor.engine.android.controllers.OnModelLoadListener;
import com.sydedor.shopping.R;
import com.sydedor.shopping.controllers.GoodsController;
import com.sydedor.shopping.dao.GoodsDao;
import com.sydedor.shopping.dao.model.Good;
import com.sydedor.shopping.tasks.LoadIconTask;

import roboguice.inject.InjectView;

public class GoodsListActivity extends BaseFilterActivity {
  @InjectView(R.id.baseListGrid)
  private ListView grid;
  @InjectView(R.id.filterListFilterEdit)
  private EditText filterEdit;
  /**
   * Read by onPrepareOptionsMenu and set in onCursorLoadComplete, which then invalidates the menu
   * so the value takes effect.
   */
  private boolean isNewRecordVisible = false;
  /**
   * The good under the last long press, shared by the context-menu handler and the delete
   * confirmation dialog.
   */
  private Good contextModel;
  /**
   * Limits the scroll restore to the first cursor load after each resume, so later reloads, such
   * as filter changes, keep the current scroll position.
   */
  private boolean resumeProcessed = false;

  private static final String TAG = GoodsListActivity.class.getSimpleName();
  /**
   * Default for the message extra in onActivityResult: when the extra is absent the value stays -1
   * and no toast is shown.
   */
  private static final int RESULT_EMPTY = -1;
  private static final String GRID_STATE = "gridState";
  private Parcelable gridState;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    setController(new GoodsController(this));
    super.onCreate(savedInstanceState);
    
    filterEdit.setHint(R.string.goodsLiFilterCaption);

    if( getController().getState() == 5 ) // lookup
      setTitle(R.string.goodsLiTitleLookup);
    else
      setTitle(R.string.goodsLiTitleGrid);

    registerForContextMenu(grid);

    grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
        if( getController().getState() == 1 ) { // grid
          // The new-record row holds the unsaved good itself, a model row its cursor.
          Object item = grid.getAdapter().getItem(position);
          ((GoodsController)getController()).createEditForm(
            item instanceof Cursor ? GoodsDao.fromCursor((Cursor)item) : (Good)item
          );
        }
        else {
          // In lookup mode a cursor row carries an optional purchase_id; a null column becomes a
          // null purchaseId.
          if( ModelListAdapter.class.isInstance( grid.getAdapter() ) ) {
            Integer purchaseId = null;
            Cursor cursor = (Cursor)((ModelListAdapter)grid.getAdapter()).getItem(position);
            int fieldPurchase
              = cursor.getColumnIndex("purchase_id");
            if( !cursor.isNull(fieldPurchase) )
              purchaseId = cursor.getInt(fieldPurchase);
            ((GoodsController)getController()).onGoodSelected(
              GoodsDao.fromCursor(cursor)
              ,
              purchaseId
            );
          }
          else {
            // The list holds the NewRecordAdapter row, so the selection is an unsaved good named
            // after the filter text, with no id and no purchase.
            final Good good = new Good();
            good.setName( filterEdit.getText().toString().trim() );
            ((GoodsController)getController()).onGoodSelected(
              good
              ,
              null
            );
          }
        }
      }
    });
  }

  @Override
  protected void onResume() {
    super.onResume();
    resumeProcessed = false;
  }

  @Override
  protected void onStop() {
    // The adapter's cursor is closed while the activity is stopped.
    if( ModelListAdapter.class.isInstance(grid.getAdapter()) ) {
      Log.d(TAG, "closing old cursor at onStop");
      ((ModelListAdapter)grid.getAdapter()).getCursor().close();
    }
    super.onStop();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    this.getMenuInflater().inflate(R.menu.goods_list, menu); return true;
  }
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    menu.findItem(R.id.menuGoodsListNewRecord).setVisible( isNewRecordVisible );
    return super.onPrepareOptionsMenu(menu);
  }
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean rc = true;
    switch( item.getItemId() ) {
    case R.id.menuGoodsListNewRecord :
      // In grid mode, filter text opens the edit form prefilled with an unsaved good of that name;
      // with no text, the empty add form opens.
      if( getController().getState() == 1 ) { // grid
        String newRec = null;
        if( filterEdit.getText() != null )
          newRec = filterEdit.getText().toString().trim();
        
        if( newRec != null && newRec.length() > 0 ) {
          final Good good = new Good();
          good.setName(newRec);
          ((GoodsController)getController()).createEditForm(good);
        }
        else {
          ((GoodsController)getController()).createAddForm();
        }
      }
      else {
        // Outside grid mode, the filter text is handed over as a new good with no purchase.
        final Good good = new Good();
        good.setName( filterEdit.getText().toString().trim() );
        ((GoodsController)getController()).onGoodSelected(
          good
          ,
          null
        );
      }
      break;
    default :
      rc = super.onOptionsItemSelected(item);
      break;
    }
    return rc;
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    switch( v.getId() ) {
    case R.id.baseListGrid :
      this.getMenuInflater().inflate(R.menu.goods_list_context, menu);
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

      // With the NewRecordAdapter the pressed row is the unsaved good, rebuilt here from the
      // filter text.
      if( ModelListAdapter.class.isInstance(grid.getAdapter()) ) {
        contextModel = GoodsDao
          .fromCursor((Cursor)((ModelListAdapter)grid.getAdapter()).getItem(info.position));
      }
      else {
        contextModel = new Good();
        contextModel.setName( filterEdit.getText().toString().trim() );
      }
      menu.setHeaderTitle(String.format(getString(R.string.menuGoodsListContextTitle),contextModel.getName()));

      // A good that was never saved has no id, so there is nothing to delete and the item is
      // disabled, while Edit stays enabled.
      if( contextModel.getId() == null ) {
        MenuItem item = menu.findItem(R.id.menuGoodsListDeleteRecord);
        if( item != null )
          item.setEnabled(false);
      }
      break;
    }
  }
  @Override
  public boolean onContextItemSelected(MenuItem item) {
    boolean rc = true;
    switch ( item.getItemId() ) {
    case R.id.menuGoodsListEditRecord :
      ((GoodsController)getController()).createEditForm(contextModel);
      break;
    case R.id.menuGoodsListDeleteRecord :
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle(R.string.goodsLiConfirmDeleteCaption);
      builder.setMessage(String.format(getString(R.string.goodsLiConfirmDeleteDetails),contextModel.getName()))
        .setNegativeButton(R.string.formButtonCancel, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {}
        })
        .setPositiveButton(R.string.formButtonDelete, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            // Deletes by id only after the positive button is pressed; the negative button just
            // closes the dialog.
            getController().delete(contextModel.getId());
            Toast.makeText(GoodsListActivity.this, R.string.goodsLiItemDeleted, Toast.LENGTH_LONG).show();
          }
        });
      builder.create().show();
      break;
    default :
      rc = super.onContextItemSelected(item);
      break;
    }
    return rc;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    Log.d(TAG, "onActivityResult: " + resultCode + " request: " + requestCode);
    switch( requestCode ) {
    case GoodsController.REQUEST_ADD :
    case GoodsController.REQUEST_EDIT :
      if( resultCode == RESULT_OK ) {
        // After an add or edit that returned RESULT_OK, the list is reloaded. A string resource id
        // in the message extra is then shown as a toast.
        getController().refreshCursor();

        if( data != null ) {
          int messageId = data.getIntExtra(GoodsController.RESULT_MESSAGE_PARAM_NAME, RESULT_EMPTY);
          if( messageId != RESULT_EMPTY )
            Toast.makeText(this, messageId, Toast.LENGTH_LONG).show();
        }
      }
      break;
    }
  }

  @Override
  public void onCursorLoadComplete(Cursor cursor) {
    Log.d(TAG, "onLoadComplete");
    String newRec = null;
    if( filterEdit.getText() != null )
      newRec = filterEdit.getText().toString().trim();
    
    // With filter text, the new-record item shows only if that name is not taken. For example,
    // typing a name that already exists hides it. The answer arrives through the listener, which
    // invalidates the menu itself.
    if( newRec != null && newRec.length() > 0 ) {
      ((GoodsController)getController()).isNameAlreadyExists(
        newRec
        ,
        new OnModelLoadListener<Boolean>() {
          @Override
          public void onLoadComplete(Boolean exists) {
            isNewRecordVisible = !exists;
            ActivityCompat.invalidateOptionsMenu(getController().getActivity());  
          }
        }
      );
    }
    else {
      // With no filter text, the item shows only in grid mode.
      isNewRecordVisible = getController().getState() == 1;
      ActivityCompat.invalidateOptionsMenu(this);
    }
    
    // The current adapter's cursor is closed before the new cursor takes its place.
    if( ModelListAdapter.class.isInstance(grid.getAdapter()) ) {
      Log.d(TAG, "closing old cursor");
      ((ModelListAdapter)grid.getAdapter()).getCursor().close();
    }
    
    // For example, a filter "tea" that matches no rows gives a count of 0: that cursor is closed
    // and one row offers "tea" as a new good. An empty filter with no rows clears the list.
    if( cursor != null && cursor.getCount() > 0 ) {
      if( grid.getAdapter() != null && ModelListAdapter.class.isInstance(grid.getAdapter()) )
        ((ModelListAdapter)grid.getAdapter()).changeCursor(cursor);
      else
        grid.setAdapter(new ModelListAdapter(grid.getContext(), cursor));
    }
    else {
      if( cursor != null ) cursor.close();
      if( newRec != null && newRec.length() > 0 ) {
        Good newModel = new Good();
        newModel.setName(newRec);
        grid.setAdapter(new NewRecordAdapter(grid.getContext(), R.layout.goods_li, newModel));
      }
      else
        grid.setAdapter(null);
    }

    // gridState comes from onRestoreInstanceState or the last onSaveInstanceState. It is applied
    // once per resume, after the rows exist for the list to scroll to.
    if( !resumeProcessed && gridState != null ) {
      grid.onRestoreInstanceState(gridState);
      resumeProcessed = true;
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle state) {
    super.onRestoreInstanceState(state);
    gridState = state.getParcelable(GRID_STATE);
  }

  @Override
  protected void onSaveInstanceState(Bundle state) {
    super.onSaveInstanceState(state);
    // Also kept in the field, so after returning from another screen the first reload scrolls back
    // to where the user was.
    gridState = grid.onSaveInstanceState();
    state.putParcelable(GRID_STATE, gridState);
  }

  /**
   * Binds one good per cursor row. Outside grid mode a row whose purchase_id is set says the good
   * is already in the list (delayed when purchase_delayed is non-zero); otherwise the row shows
   * the category name. The icon comes from category_icon.
   */
  public class ModelListAdapter extends CursorAdapter {

    public ModelListAdapter(Context context, Cursor cursor) {
      super(context, cursor);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
      Good model = GoodsDao.fromCursor(cursor);

      TextView textView = (TextView) view.findViewById(R.id.goodsLiName);
      textView.setText( model.getName() );
      textView = (TextView) view.findViewById(R.id.goodsLiDescr);

      int fieldPurchase = cursor.getColumnIndex("purchase_id");
      if( !cursor.isNull(fieldPurchase) && getController().getState() != 1 ) {
        int fieldDelayed
          = cursor.getColumnIndex("purchase_delayed");
        int delayed = cursor.getInt(fieldDelayed);
        if( delayed == 0 )
          textView.setText(R.string.goodsLiAlreadyInTheList);
        else
          textView.setText(R.string.goodsLiAlreadyInTheListDelayed);
        textView.setTextAppearance(context, R.style.goodsLiDescrAlreadyInTheListStyle);
      }
      else {
        int fieldDescr
          = cursor.getColumnIndex("category_name");
        textView.setText( cursor.getString(fieldDescr) );
        textView.setTextAppearance(context, R.style.goodsLiDescrNormalStyle);
      }

      int fieldIcon = cursor.getColumnIndex("category_icon");
      String iconName = cursor.getString(fieldIcon);
      final ImageView icon = (ImageView) view.findViewById(R.id.goodsLiIcon);
      // With no icon name the image is cleared explicitly, so the row shows no picture.
      if( iconName != null ) {
        LoadIconTask task = new LoadIconTask();
        task.loadIcon(icon, iconName, 1, true, getApplicationContext());
      }
      else {
        icon.setImageBitmap(null);
      }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
      final View view = LayoutInflater.from(context).inflate(R.layout.goods_li, parent, false);
      bindView(view, context, cursor);
      return view;
    }

    @Override
    public int getItemViewType(int position) {
      return IGNORE_ITEM_VIEW_TYPE; // there is no view recycling
    }

  }
  
  /**
   * Backs the list with exactly one unsaved good built from the filter text, shown with the "new
   * good" description and style.
   */
  public class NewRecordAdapter extends ArrayAdapter<Good> {
    int resource;

    public NewRecordAdapter(Context context, int resource, Good newRecord) {
      super(context, resource, new Good[]{newRecord});
      this.resource = resource;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
      View v = view;
      // A layout is inflated only when the list supplies no view to reuse.
      if (v == null) {
        LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        v = vi.inflate(resource, parent, false);
      }

      TextView textView = (TextView) v.findViewById(R.id.goodsLiName);
      Good newRecord = getItem(position);
      textView.setText(newRecord.getName());
      textView = (TextView) v.findViewById(R.id.goodsLiDescr);
      textView.setText(R.string.goodsLiNewGoodDescr);
      textView.setTextAppearance(getContext(), R.style.goodsLiDescrNewRecordStyle);

      return v;
    }
  }
}
