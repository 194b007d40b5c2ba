/*
 * Lists the stored purchases and leads to the other screens. onCreate builds a PurchasesController
 * and registers a listener that puts each loaded cursor into the list: the first cursor creates
 * the adapter, and later ones are swapped in. onResume starts the load, so the list is queried
 * again whenever the activity returns to the front. Tapping a row opens the edit form with a
 * purchase that carries only the row's id. The menu opens the goods lookup for a new purchase, or
 * one of three lists in list state.
 */
package com.sydedor.shopping.activities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sydedor.engine.android.controllers.BaseController;
import com.sydedor.engine.android.controllers.OnCursorLoadListener;
import com.sydedor.shopping.R;
import com.sydedor.shopping.controllers.PurchasesController;
import com.sydedor.shopping.dao.model.Purchase;
import com.sydedor.shopping.tasks.LoadIconTask;
import com.sydedor.shopping.utils.DecimalUtils;

import java.math.BigDecimal;

import roboguice.inject.InjectView;

/**
 * The shopping list, the app's start: the purchases on the list, and a menu that reaches the
 * goods, categories and units.
 */
public class PurchasesListActivity extends BaseActivity {

	@InjectView(R.id.baseListGrid)
	private ListView grid;

	private PurchasesController controller;

	public class ModelListAdapter extends CursorAdapter {

		public ModelListAdapter(Context context, Cursor cursor) {
			// autoRequery is false, so the adapter never requeries by itself; new data arrives
			// only through changeCursor from the load listener.
			super(context, cursor, false);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			((TextView) view.findViewById(R.id.purchasesLiName)).setText(cursor.getString(cursor.getColumnIndex("name")));
			// count is read as text so that the BigDecimal keeps the stored digits exactly. It is
			// formatted to the row's decimals column, and the unit name is added after a space.
			String count = DecimalUtils.makeFormatString(new BigDecimal(cursor.getString(cursor.getColumnIndex("count"))),
					cursor.getInt(cursor.getColumnIndex("decimals")));
			((TextView) view.findViewById(R.id.purchasesLiCountAndUnits)).setText(
					count + " " + cursor.getString(cursor.getColumnIndex("unit_name")));
			((TextView) view.findViewById(R.id.purchasesLiDescr)).setText(cursor.getString(cursor.getColumnIndex("descr")));

			ImageView icon = (ImageView) view.findViewById(R.id.purchasesLiIcon);
			String iconName = cursor.getString(cursor.getColumnIndex("category_icon"));
			if (iconName != null) {
				// Rows are recycled, so the icon is always set: it is loaded from the category's
				// icon name, or cleared below when there is none, so a reused row never keeps an
				// earlier icon.
				new LoadIconTask().loadIcon(icon, iconName, 1, true, getApplicationContext());
			} else {
				icon.setImageBitmap(null);
			}
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return LayoutInflater.from(context).inflate(R.layout.purchases_li, parent, false);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_list);
		controller = new PurchasesController(this);
		controller.registerCursorLoadListener(new OnCursorLoadListener() {
			public void onLoadComplete(Cursor cursor) {
				// changeCursor closes the previous cursor, so each refresh replaces the old result
				// without leaving it open.
				if (grid.getAdapter() == null) {
					grid.setAdapter(new ModelListAdapter(grid.getContext(), cursor));
				} else {
					((ModelListAdapter) grid.getAdapter()).changeCursor(cursor);
				}
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
				Purchase model = new Purchase();
				// The list id is a long taken from the cursor's _id and is narrowed to Purchase's
				// int id; only the id is set on this model.
				model.setId((int) id);
				controller.createEditForm(model);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		controller.refreshCursor();
	}

	@Override
	protected void onDestroy() {
		// Passing null to changeCursor closes the last cursor before super.onDestroy releases the
		// database helper.
		if (grid.getAdapter() != null) {
			((ModelListAdapter) grid.getAdapter()).changeCursor(null);
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.purchases_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menuPurchasesListNewRecord:
			// A new purchase starts from the goods lookup with no filter.
			controller.createGoodsListActivity(null);
			return true;
		case R.id.menuGoods:
			startList(GoodsListActivity.class);
			return true;
		case R.id.menuGoodsCategories:
			startList(GoodsCategoriesListActivity.class);
			return true;
		case R.id.menuUnits:
			startList(UnitsListActivity.class);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void startList(Class<?> activityClass) {
		Intent intent = new Intent(this, activityClass);
		// State 1 opens each target activity in list mode.
		intent.putExtra(BaseController.STATE, 1);
		startActivity(intent);
	}
}
