/*
 * Lists goods categories from a cursor that the controller loads, narrowed by the filter text, and
 * routes row taps, the options menu and the context menu to the controller. In state 1, a row tap
 * or the new-record item opens an edit or add form. In any other state they pass a category to
 * onGoodsCategorySelected. onCursorLoadComplete is the central step: it decides whether the
 * new-record item is visible, closes the previous cursor, and installs either a cursor adapter
 * over the rows or a one-row adapter offering the filter text as a new category. The list position
 * saved with the instance is restored once per resume, after a load.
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
import android.widget.Adapter;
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
import com.sydedor.shopping.controllers.GoodsCategoriesController;
import com.sydedor.shopping.dao.GoodsCategoriesDao;
import com.sydedor.shopping.dao.model.GoodsCategory;
import com.sydedor.shopping.tasks.LoadIconTask;

import roboguice.inject.InjectView;

/**
 * List of Goods categories for master-detail relations with Goods
 */
public class GoodsCategoriesListActivity extends BaseFilterActivity {
	private static final int RESULT_EMPTY = -1;

	private static final String TAG = GoodsCategoriesListActivity.class.getSimpleName();
	
	@InjectView(R.id.baseListGrid) private ListView grid; //the list that loads DB list
	@InjectView(R.id.filterListFilterEdit) private EditText filterEdit; //filter text for the list
	// List view state which includes selected item position.
	private Parcelable gridState;
	private static final String GRID_STATE = "gridState";
	/**
	 * Read by onPrepareOptionsMenu and rewritten on each cursor load, possibly later from the
	 * controller's name-exists callback.
	 */
	boolean isNewRecordVisible = true;
	/**
	 * Category the last context menu was opened on, kept for the edit or delete choice that
	 * follows.
	 */
	private GoodsCategory contextModel;
	/**
	 * True once the saved list position has been applied since the last onResume, so later loads
	 * keep the user's current position.
	 */
	private boolean resumeProcessed = false;
	
	protected void onCreate(final Bundle savedInstanceState) throws RuntimeException {
        // The controller is set before the base class's onCreate runs, so it is already in place
        // there.
        setController(new GoodsCategoriesController(this));
		super.onCreate(savedInstanceState);
		
		registerForContextMenu(grid);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(final AdapterView<?> adapter, final View v, final int position, final long id) {
				if (getController().getState() == 1){
					// The new-record row holds the unsaved category itself, a model row its cursor.
					Object item = grid.getAdapter().getItem(position);
					((GoodsCategoriesController)getController()).createEditForm(
							item instanceof Cursor ? GoodsCategoriesDao.fromCursor((Cursor)item) : (GoodsCategory)item);
				}
				else{
					// A cursor row yields its stored category. The one-row new-record list instead
					// yields a fresh category with no id, named after the trimmed filter text.
					if (ModelListAdapter.class.isInstance(grid.getAdapter())){
						((GoodsCategoriesController)getController()).onGoodsCategorySelected(GoodsCategoriesDao.fromCursor((Cursor)((ModelListAdapter)grid.getAdapter()).getItem(position)));
					}
					else{
						GoodsCategory model = new GoodsCategory();
						model.setName(filterEdit.getText().toString().trim());
						((GoodsCategoriesController)getController()).onGoodsCategorySelected(model);
					}
				}
			}
        	
        });
    }
	
	protected void onResume(){
		super.onResume();
		// Cleared so that the next cursor load restores the saved list position once more.
		resumeProcessed = false;
	}
	
	protected void onStop() {
		// Only the cursor adapter holds a cursor. The new-record adapter and a null adapter have
		// none to close.
		if (ModelListAdapter.class.isInstance(grid.getAdapter())){
			Log.d(TAG, "closing old cursor at onStop");
			((ModelListAdapter)grid.getAdapter()).getCursor().close();
		}
		super.onStop();
	}
	
	@Override
    public boolean onCreateOptionsMenu(final Menu menu) {
    	getMenuInflater().inflate(R.menu.goods_categories_list, menu);
		return true;
    }
	
	@Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
		// The flag is set in onCursorLoadComplete, which invalidates the menu so that this runs
		// again after the flag changes.
		menu.findItem(R.id.menuGoodsCategoriesListNewRecord).setVisible(isNewRecordVisible);
    	return super.onPrepareOptionsMenu(menu);
    }
	
	/**
     * Handles menu clicks
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        
        boolean handled = false;
        
        switch (item.getItemId()) {
        
        case R.id.menuGoodsCategoriesListNewRecord:
        	// In state 1 a non-empty filter opens the edit form on a category named after it; for
        	// example, filter " Bread " gives the name "Bread". An empty or null filter opens the
        	// plain add form.
        	if (getController().getState() == 1){
        		String filter = null;
    			if (filterEdit.getText() != null)
    				filter = filterEdit.getText().toString().trim();
    			
        		if (filter != null && filter.length() > 0){
        			GoodsCategory model = new GoodsCategory();
        			model.setName(filter);
        			((GoodsCategoriesController)getController()).createEditForm(model);
        		}
        		else
        			((GoodsCategoriesController)getController()).createAddForm();
        	}
        	else{
        		// In other states the item selects a category built from the trimmed filter text.
        		GoodsCategory model = new GoodsCategory();
        		model.setName(filterEdit.getText().toString().trim());
				((GoodsCategoriesController)getController()).onGoodsCategorySelected(model);
        	}
    	    handled = true;
    		break;

        default:
        	handled = super.onOptionsItemSelected(item);
        	break;
        }

    	return handled;
    }
    
	@Override
    public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
		if (v.getId() == R.id.baseListGrid) {
			getMenuInflater().inflate(R.menu.goods_categories_list_context, menu);
			final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
			// A cursor row is read into a full category. Otherwise the only row is the new-record
			// one, so a category with no id, named after the filter, is built.
			if (ModelListAdapter.class.isInstance(grid.getAdapter())){
				contextModel = GoodsCategoriesDao.fromCursor((Cursor)((ModelListAdapter)grid.getAdapter()).getItem(info.position));
			}
			else{
				contextModel = new GoodsCategory();
				contextModel.setName(filterEdit.getText().toString().trim());
			}
			menu.setHeaderTitle(
					String.format(
							getString(R.string.menuGoodsCategoriesListContextTitle),
							contextModel.getName()
						)
				);
			// Delete is disabled for an unsaved category, which has no id, and for a standard one.
			// Edit stays available.
			if (contextModel.getId() == null || contextModel.getStandard()){
				MenuItem item = menu.findItem(R.id.menuGoodsCategoriesListDeleteRecord);
				if (item != null)
					item.setEnabled(false);
			}
	    }
    }
	
	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		
		boolean handled = false;
		
		switch (item.getItemId()) {
		
		case R.id.menuGoodsCategoriesListEditRecord:
			((GoodsCategoriesController)getController()).createEditForm(contextModel);
			handled = true;
		    break;
    		
		case R.id.menuGoodsCategoriesListDeleteRecord:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	builder.setTitle(R.string.goodsCategoriesLiConfirmDeleteCaption);
	    	builder.setMessage(
	    			String.format(
	    					getString(R.string.goodsCategoriesLiConfirmDeleteDetails), 
	    					contextModel.getName()
	    				)
					)
	    		.setNegativeButton(R.string.formButtonCancel, new DialogInterface.OnClickListener() {
				           public void onClick(final DialogInterface dialog, final int id) {
				        	   // User canceled operation
				           }
				       })
	    		.setPositiveButton(R.string.formButtonDelete, new DialogInterface.OnClickListener() {
				           // Runs only on confirmation, and deletes by the id of contextModel at
				           // the moment the button is pressed.
				           public void onClick(final DialogInterface dialog, final int id) {
				        	   //perform delete
				        	   getController().delete(contextModel.getId());
				       		   Toast.makeText(GoodsCategoriesListActivity.this, R.string.goodsCategoriesLiItemDeleted, Toast.LENGTH_LONG).show();
			       		}
	    		});
	    			
	    	builder.create().show(); 
			handled = true;
		    break;
    		
		default:
			handled = super.onContextItemSelected(item);
			break;
		}
		
		return handled;
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
	    //request for edit/add
	    if((requestCode == GoodsCategoriesController.REQUEST_ADD || requestCode == GoodsCategoriesController.REQUEST_EDIT) && resultCode == RESULT_OK){
	        // The list reloads only when an add or edit form returned RESULT_OK, so cancelled
	        // forms leave it unchanged.
	        getController().refreshCursor();
	        
	        if (data != null){
		        // RESULT_EMPTY means the form sent no message. Any other value is a string resource
		        // shown as a toast.
		        int messageId = data.getIntExtra(GoodsCategoriesController.RESULT_MESSAGE_PARAM_NAME, RESULT_EMPTY);
		        if (messageId != RESULT_EMPTY)
		        	Toast.makeText(this, messageId, Toast.LENGTH_LONG).show();
	        }
	    }
	}

	/**
	 *This is where we display tinted text (needs new record option) on new record and list of
	 *tinted texts when we display existing records.
	 */
	@Override
	public void onCursorLoadComplete(Cursor cursor) {
		String newRec = null;
		if (filterEdit.getText() != null)
			newRec = filterEdit.getText().toString().trim();
		// With filter text present, visibility depends on an asynchronous name check; for example,
		// filter "Milk" hides the item when a category named "Milk" exists. Without filter text
		// the item shows only in state 1.
		if (newRec != null && newRec.length() > 0){
			((GoodsCategoriesController)getController()).isNameAlreadyExists(newRec, new OnModelLoadListener<Boolean>(){
				public void onLoadComplete(Boolean exists){
					isNewRecordVisible = !exists;
					// The callback can arrive after this method returns, so the menu is rebuilt
					// through the controller's activity.
					ActivityCompat.invalidateOptionsMenu(getController().getActivity());
				}
			});
		}
		else{
			isNewRecordVisible = getController().getState() == 1;
			ActivityCompat.invalidateOptionsMenu(this);
		}
		
		// The cursor held by the current adapter is closed before the new result is installed.
		if (ModelListAdapter.class.isInstance(grid.getAdapter())){
			Log.d(TAG, "closing old cursor");
			((ModelListAdapter)grid.getAdapter()).getCursor().close();
		}
		
		// When there are rows, an existing cursor adapter is reused through changeCursor;
		// otherwise one is created on the first load.
		if (cursor != null && cursor.getCount() > 0){
			if (grid.getAdapter() != null && ModelListAdapter.class.isInstance(grid.getAdapter())){
				((ModelListAdapter)grid.getAdapter()).changeCursor(cursor);
			}
			else{
				grid.setAdapter(new ModelListAdapter(grid.getContext(), cursor)); 
			}
		}
		else{
			// An empty cursor is closed at once because no adapter will hold it. The list then
			// shows the filter as one new-category row, for example "Milk" with the new-category
			// description, or nothing when the filter is blank.
			if (cursor != null) cursor.close();
			if (newRec != null && newRec.length() > 0){
				GoodsCategory newModel = new GoodsCategory();
				newModel.setName(newRec);
				grid.setAdapter(new NewRecordAdapter(grid.getContext(), R.layout.goods_categories_li, newModel)); 
			}
			else{
				grid.setAdapter(null);
			}
		}
		
		// Restored after the adapter is set, so the position applies to the rows just loaded.
		// resumeProcessed keeps later loads from jumping back to it.
		if (!resumeProcessed && gridState != null){
		    grid.onRestoreInstanceState(gridState);
		    resumeProcessed = true;
		}
	}

	@Override
	protected void onRestoreInstanceState(final Bundle state) {
		super.onRestoreInstanceState(state);
		// Only stored here, because the list is repositioned on the next cursor load.
		gridState = state.getParcelable(GRID_STATE);
	}

	@Override
	protected void onSaveInstanceState(final Bundle state) {
		super.onSaveInstanceState(state);
	    // Also kept in the field, so a reload after the next onResume can restore it.
	    gridState = grid.onSaveInstanceState();
	    state.putParcelable(GRID_STATE, gridState);
	}

	/**
	 * Adapter over exactly one unsaved category, which offers the filter text as a new record.
	 */
	public class NewRecordAdapter extends ArrayAdapter<GoodsCategory> {

		int resource;

		public NewRecordAdapter(final Context context, final int resource, final GoodsCategory newRecord) {
			super(context, resource, new GoodsCategory[] { newRecord });
			this.resource = resource;
		}

		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			View v = convertView;
			// A view passed in is reused as it is, and only a null one is inflated from the given
			// layout.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(resource, parent, false);
			}
			
			TextView name = (TextView) v.findViewById(R.id.goodsCategoriesLiName);
			name.setText(getItem(position).getName());
			
			TextView descr = (TextView) v.findViewById(R.id.goodsCategoriesLiDescr);
			// The description always shows the fixed new-category text in its own style, never the
			// model's description.
			descr.setText(R.string.goodsCategoriesLiNewCategoryDescr);
			descr.setTextAppearance(this.getContext(), R.style.goodsCategoriesLiDescrNewRecordStyle);
			
			return v;
		}
	}

	public class ModelListAdapter extends CursorAdapter {

		public ModelListAdapter(final Context context, final Cursor cursor) {
			super(context, cursor);
		}

		@Override
		public void bindView(final View view, final Context context, final Cursor cursor) {
			
			// Reads the category from the cursor row, which CursorAdapter has already moved to
			// this row's position.
			GoodsCategory model = GoodsCategoriesDao.fromCursor(cursor);
			TextView name = (TextView) view.findViewById(R.id.goodsCategoriesLiName);
			name.setText(model.getName());
			
			TextView descr = (TextView) view.findViewById(R.id.goodsCategoriesLiDescr);
			// A null or blank description hides the line as GONE, so the row takes no space for
			// it.
			if (model.getDescr() != null && model.getDescr().trim().length() > 0){
				descr.setText(model.getDescr());
				descr.setVisibility(View.VISIBLE);
			}
			else{
				descr.setVisibility(View.GONE);
			}
			
			ImageView icon = (ImageView) view.findViewById(R.id.goodsCategoriesLiIcon);
			String iconName = model.getIcon();
			// Rows without an icon get an empty image instead of a loaded one.
			if (iconName != null){
                LoadIconTask task = new LoadIconTask();
                task.loadIcon(icon, iconName, 1, true, getApplicationContext());
			}
			else{
				icon.setImageBitmap(null);
			}
			
		}

		@Override
		public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
			final LayoutInflater inflater = LayoutInflater.from(context);
			
			final View view = inflater.inflate(R.layout.goods_categories_li, parent, 
					false 
					);
			this.bindView(view, context, cursor);
			return view;
		}

	    @Override
		public int getItemViewType(final int position) {
	        // Every row reports IGNORE_ITEM_VIEW_TYPE, so the list hands no row back for reuse and
	        // each row view is created through newView.
	        return Adapter.IGNORE_ITEM_VIEW_TYPE;
	    }
	}
}
