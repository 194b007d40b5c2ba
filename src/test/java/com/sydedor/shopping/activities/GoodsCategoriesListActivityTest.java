/*
 * Robolectric tests for the goods-category list: browsing and filtering it, adding, deleting and
 * picking categories. Small static helpers find the list view, build a row, tap a row, type into
 * the filter and rebuild the options or context menu. Each test drives one flow against the seeded
 * database from AppTestCase and then checks the rows, menus, toasts and stored records. Results of
 * started activities are handed back to the caller by hand, so each test calls receiveResult
 * itself.
 */
package com.sydedor.shopping.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.sydedor.shopping.AppTestCase;
import com.sydedor.shopping.R;
import com.sydedor.shopping.controllers.BaseFilterController;
import com.sydedor.shopping.controllers.GoodsCategoriesController;
import com.sydedor.shopping.dao.model.Good;
import com.sydedor.shopping.dao.model.GoodsCategory;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class GoodsCategoriesListActivityTest extends AppTestCase {

	static ListView grid(Activity a) {
		return (ListView) a.findViewById(R.id.baseListGrid);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Builds a fresh row view from the adapter with no view to reuse, so its texts match the
	 * current data and not whatever is on screen.
	 */
	static View row(Activity a, int pos) {
		return grid(a).getAdapter().getView(pos, null, grid(a));
	}

	static void tap(Activity a, int pos) {
		// The adapter's item id goes with the click, so the activity sees the same id it would get
		// from a real tap; idle runs any work the click posted.
		grid(a).performItemClick(row(a, pos), pos, grid(a).getAdapter().getItemId(pos));
		idle();
	}

	static void filter(Activity a, String text) {
		((EditText) a.findViewById(R.id.filterListFilterEdit)).setText(text);
		// The list reloads after the filter text changes, and idle lets that queued reload finish
		// before the test counts rows.
		idle();
	}

	static boolean newRecordShown(Activity a) {
		// A fresh menu goes through both create and prepare, so the item's visibility reflects the
		// current filter and not a cached menu.
		Menu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		a.onPrepareOptionsMenu(menu);
		return menu.findItem(R.id.menuGoodsCategoriesListNewRecord).isVisible();
	}

	static ContextMenuBuilder contextMenu(Activity a, int pos) {
		ContextMenuBuilder menu = new ContextMenuBuilder(a);
		// The context-menu info carries the built row and its position, with id 0; the activity
		// reads the position to decide which items to enable.
		a.onCreateContextMenu(menu, grid(a), new AdapterView.AdapterContextMenuInfo(row(a, pos), pos, 0));
		return menu;
	}

	@Test
	public void launcherOpensListAndFilterReloadsByName() throws Exception {
		Activity launcher = start(PurchasesListActivity.class, null);
		shadowOf(launcher).clickMenuItem(R.id.menuGoodsCategories);
		Activity list = startNext(launcher);
		// Seven rows means the seeded categories with no filter.
		assertEquals(7, grid(list).getCount());
		// "ru" matches part of a name, and only Fruits contains it.
		filter(list, "ru");
		assertEquals(1, grid(list).getCount());
		assertEquals("Fruits", text(row(list, 0), R.id.goodsCategoriesLiName));
		// A stored category hides its description line, unlike the new-record row.
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.goodsCategoriesLiDescr).getVisibility());
		assertNotNull(((android.widget.ImageView) row(list, 0).findViewById(R.id.goodsCategoriesLiIcon)).getDrawable());
	}

	@Test
	public void newRecordRowAndMenuItemFollowTheFilter() throws Exception {
		Activity list = start(GoodsCategoriesListActivity.class, intent(GoodsCategoriesListActivity.class, 1));
		filter(list, "Mea");
		// "Mea" is only part of a name, so the new-record item stays visible; the exact name
		// "Meat" hides it.
		assertTrue(newRecordShown(list));
		filter(list, "Meat");
		assertFalse(newRecordShown(list));
		// A quote in the filter must neither break the query nor match anything, so only the
		// new-record row is left.
		filter(list, "Tea's");
		assertEquals(1, grid(list).getCount());
		assertEquals("Tea's", text(row(list, 0), R.id.goodsCategoriesLiName));
		assertEquals(list.getString(R.string.goodsCategoriesLiNewCategoryDescr), text(row(list, 0), R.id.goodsCategoriesLiDescr));
		assertTrue(newRecordShown(list));

		// Tapping the new-record row opens the form already filled with the typed name and the
		// placeholder icon.
		tap(list, 0);
		GoodsCategoriesFormActivity form = startNext(list);
		assertEquals("Tea's", ((EditText) form.findViewById(R.id.goodsCategoriesFmNameEdit)).getText().toString());
		assertEquals(R.drawable.nothing, shadowOf(((android.widget.ImageView) form.findViewById(R.id.goodsCategoriesFmIcon))
				.getDrawable()).getCreatedFromResId());
		form.findViewById(R.id.formButtonSave).performClick();
		idle();
		// The finished form's result goes back through the request intent the list started, which
		// brings the "added" toast and the reload.
		shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent,
				shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		idle();
		assertEquals(list.getString(R.string.goodsCategoriesFmResultAdded), ShadowToast.getTextOfLatestToast());
		assertTrue(db().getGoodsCategoriesDao().isNameAlreadyExists("Tea's", null));
		assertEquals("Tea's", text(row(list, 0), R.id.goodsCategoriesLiName));
	}

	@Test
	public void deleteRemovesCategoryWithItsGoods() throws Exception {
		GoodsCategory spices = new GoodsCategory();
		spices.setName("Spices");
		db().getGoodsCategoriesDao().create(spices);
		Good pepper = new Good();
		pepper.setName("Pepper");
		pepper.setCategory(spices);
		db().getGoodsDao().create(pepper);

		Activity list = start(GoodsCategoriesListActivity.class, intent(GoodsCategoriesListActivity.class, 1));
		filter(list, "Spi");
		ContextMenuBuilder menu = contextMenu(list, 0);
		assertTrue(menu.findItem(R.id.menuGoodsCategoriesListDeleteRecord).isEnabled());
		list.onContextItemSelected(menu.findItem(R.id.menuGoodsCategoriesListDeleteRecord));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		// The category row is removed, while the good stays stored and no longer points to the
		// category.
		assertFalse(db().getGoodsCategoriesDao().isNameAlreadyExists("Spices", null));
		assertTrue(db().getGoodsDao().getGoodsByCategory(spices).isEmpty());
		assertNotNull(db().getGoodsDao().queryForId(pepper.getId()));
		// Once Spices is gone, "Spi" matches nothing, so the only row left is the new-record row
		// showing the filter text.
		assertEquals(1, grid(list).getCount());
		assertEquals("Spi", text(row(list, 0), R.id.goodsCategoriesLiName));
	}

	@Test
	public void deleteDisabledForStandardCategoryAndNewRecordRow() {
		Activity list = start(GoodsCategoriesListActivity.class, intent(GoodsCategoriesListActivity.class, 1));
		// With no filter, row 0 is a seeded category, which cannot be deleted.
		assertFalse(contextMenu(list, 0).findItem(R.id.menuGoodsCategoriesListDeleteRecord).isEnabled());
		// With "Tea", row 0 is the new-record row, which also cannot be deleted.
		filter(list, "Tea");
		assertFalse(contextMenu(list, 0).findItem(R.id.menuGoodsCategoriesListDeleteRecord).isEnabled());
	}

	@Test
	public void pickReturnsTappedCategoryToGoodsForm() throws Exception {
		// State 2 opens the goods form on a new good.
		Activity form = start(GoodsFormActivity.class, intent(GoodsFormActivity.class, 2));
		EditText category = (EditText) form.findViewById(R.id.goodsFmCategoryEdit);
		category.setText("Bak");
		category.performClick();
		Intent pick = shadowOf(form).peekNextStartedActivityForResult().intent;
		// The category field starts the list for a result with request code 3.
		assertEquals(3, shadowOf(form).peekNextStartedActivityForResult().requestCode);
		Activity list = startNext(form);
		// The text typed in the category field becomes the list's starting filter.
		assertEquals("Bak", ((EditText) list.findViewById(R.id.filterListFilterEdit)).getText().toString());
		tap(list, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		// RESULT_OK with the list's result intent fills the field with the picked name and stores
		// the category in its tag.
		shadowOf(form).receiveResult(pick, Activity.RESULT_OK, shadowOf(list).getResultIntent());
		idle();
		assertEquals("Bakery", category.getText().toString());
		assertNotNull(category.getTag());
	}

	@Test
	public void pickOfNewRecordRowOrItemReturnsUnsavedCategory() {
		// State 5 opens the list in pick mode, and the filter extra prefills the filter box.
		Intent intent = intent(GoodsCategoriesListActivity.class, 5).putExtra(BaseFilterController.FILTER, "Tea");
		Activity list = start(GoodsCategoriesListActivity.class, intent);
		// Tapping the new-record row returns a category that has only a name and no id, so nothing
		// was stored.
		tap(list, 0);
		GoodsCategory picked = (GoodsCategory) shadowOf(list).getResultIntent()
				.getSerializableExtra(GoodsCategoriesController.RESULT_PARAM_NAME);
		assertEquals("Tea", picked.getName());
		assertNull(picked.getId());

		list = start(GoodsCategoriesListActivity.class, intent);
		// The new-record menu item returns the same unsaved category and finishes the list at
		// once.
		shadowOf(list).clickMenuItem(R.id.menuGoodsCategoriesListNewRecord);
		picked = (GoodsCategory) shadowOf(list).getResultIntent().getSerializableExtra(GoodsCategoriesController.RESULT_PARAM_NAME);
		assertEquals("Tea", picked.getName());
		assertTrue(list.isFinishing());
	}
}
