/*
 * Robolectric tests for the goods form: it is opened from the goods list either on a new good, on
 * a stored good, or from the new-record row. Each test keeps the list, the intent that started the
 * form, and an ActivityController for the form, so it can stop and recreate the form as a device
 * would. Picking a category is faked by stopping the form and giving it a result, and saving hands
 * the form's result back to the list so the toast and reload happen. The tests then check the
 * stored good, its category and its unit.
 */
package com.sydedor.shopping.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.*;

import com.sydedor.shopping.AppTestCase;
import com.sydedor.shopping.R;
import com.sydedor.shopping.controllers.BaseFilterController;
import com.sydedor.shopping.controllers.GoodsCategoriesController;
import com.sydedor.shopping.dao.UnitsDao;
import com.sydedor.shopping.dao.model.*;

import org.junit.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.sydedor.engine.android.controllers.BaseController.STATE;
import static com.sydedor.shopping.activities.GoodsListActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class GoodsFormActivityTest extends AppTestCase {
	/**
	 * The list that started the form; it receives the form's result when the test saves.
	 */
	private GoodsListActivity list;
	/**
	 * The intent that started the form, used again as the request when the result goes back to the
	 * list.
	 */
	private Intent formIntent;
	/** The form, which goes through stop and recreation as on a device. */
	private ActivityController<GoodsFormActivity> fc;

	/**
	 * Tapping row 0 edits that row's good, or the new-record row when the filter matches nothing;
	 * the menu item opens a blank new good. The form is launched from the captured intent through
	 * a controller so its lifecycle can be driven.
	 */
	private GoodsFormActivity open(String filter, boolean tapRow) {
		list = start(GoodsListActivity.class, intent(GoodsListActivity.class, 1).putExtra(BaseFilterController.FILTER, filter));
		if (tapRow) tap(list, 0);
		else shadowOf(list).clickMenuItem(R.id.menuGoodsListNewRecord);
		formIntent = shadowOf(list).getNextStartedActivity();
		fc = launch(GoodsFormActivity.class, formIntent);
		return fc.get();
	}

	private static String field(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static boolean saveEnabled(Activity a) {
		return a.findViewById(R.id.formButtonSave).isEnabled();
	}

	private static String unit(Activity a) {
		// Spinner items are database cursors, so the selected row goes through UnitsDao.fromCursor
		// to get a unit name.
		return UnitsDao.fromCursor((Cursor) ((Spinner) a.findViewById(R.id.goodsFmUnitsSpinner)).getSelectedItem()).getName();
	}

	/** The category list covers the form, which stops, and hands the category back. */
	private void pickCategory(GoodsCategory category) {
		fc.get().findViewById(R.id.goodsFmCategoryEdit).performClick();
		Intent pick = shadowOf(fc.get()).getNextStartedActivity();
		assertEquals(GoodsCategoriesListActivity.class.getName(), pick.getComponent().getClassName());
		// State 5 is the pick mode of the category list.
		assertEquals(5, pick.getIntExtra(STATE, 0));
		// The form is stopped before the result arrives and resumed after it, the same order a
		// device uses while the category list covers it.
		fc.pause().stop().restart();
		shadowOf(fc.get()).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putExtra(GoodsCategoriesController.RESULT_PARAM_NAME, category));
		fc.resume();
		idle();
	}

	private void save(String toast) {
		GoodsFormActivity form = fc.get();
		form.findViewById(R.id.formButtonSave).performClick();
		idle();
		// Saving finishes the form; its result then goes to the list, which shows the toast under
		// test.
		assertTrue(form.isFinishing());
		shadowOf(list).receiveResult(formIntent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		idle();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void addStoresNamedGoodWithPickedCategoryAndUnit() throws Exception {
		// A stored Milk gives the duplicate-name case below.
		good(db(), "Milk", "Dairy");
		GoodsFormActivity form = open(null, false);
		assertEquals(2, formIntent.getIntExtra(STATE, 0));
		assertEquals("New good", form.getTitle().toString());
		EditText name = (EditText) form.findViewById(R.id.goodsFmNameEdit);
		name.setText("Milk");
		// The duplicate check runs while the name is typed, not only on save.
		assertEquals("A good with this name already exists", name.getError().toString());
		((Spinner) form.findViewById(R.id.goodsFmUnitsSpinner)).setSelection(5);
		pickCategory(db().getGoodsCategoriesDao().queryForEq("name", "Fruits").get(0));
		assertEquals("Fruits", field(form, R.id.goodsFmCategoryEdit));
		// A picked category is not enough while the name is a duplicate; once the name changes,
		// save enables.
		assertFalse(saveEnabled(form));
		// The spaces around the name are trimmed on save, since the good is later found as
		// "Pears".
		name.setText(" Pears ");
		assertTrue(saveEnabled(form));
		// Recreating the form must keep the unit selection (position 5, "pcs") and the picked
		// category.
		fc.recreate();
		idle();
		assertEquals("pcs", unit(fc.get()));
		save("Good added");

		Good pears = db().getGoodsDao().queryForEq("name", "Pears").get(0);
		// Picking a stored category adds no new category, so the count stays at the seeded seven.
		assertEquals(7, db().getGoodsCategoriesDao().countOf());
		assertEquals("Fruits", db().getGoodsCategoriesDao().queryForId(pears.getCategory().getId()).getName());
		assertEquals("pcs", db().getUnitsDao().queryForId(pears.getDefaultUnits().getId()).getName());
		assertEquals(2, grid(list).getCount());
	}

	@Test
	public void editLoadsGoodAndUpdatesIt() throws Exception {
		Good apples = good(db(), "Apples", "Fruits");
		// Row 0 is the stored Apples, so the form opens in edit mode.
		GoodsFormActivity form = open(null, true);
		assertEquals("Edit good", form.getTitle().toString());
		assertEquals("Apples", field(form, R.id.goodsFmNameEdit));
		assertEquals("Fruits", field(form, R.id.goodsFmCategoryEdit));
		assertEquals("kg", unit(form));
		assertTrue(saveEnabled(form));
		((EditText) form.findViewById(R.id.goodsFmNameEdit)).setText("Green apples");
		pickCategory(db().getGoodsCategoriesDao().queryForEq("name", "Dairy").get(0));
		// Recreating after the edits checks that the changed name and category survive it.
		fc.recreate();
		idle();
		save("Good saved");

		// One good in total means the save updated Apples and did not insert a copy.
		assertEquals(1, db().getGoodsDao().countOf());
		apples = db().getGoodsDao().queryForId(apples.getId());
		assertEquals("Green apples", apples.getName());
		assertEquals("Dairy", db().getGoodsCategoriesDao().queryForId(apples.getCategory().getId()).getName());
	}

	@Test
	public void newRecordRowOpensFormOnUnsavedGoodAndStoresNewCategoryWithIt() throws Exception {
		// "Kiwi" matches no good, so tapping row 0 opens the form from the new-record row, in
		// state 3.
		GoodsFormActivity form = open("Kiwi", true);
		assertEquals(3, formIntent.getIntExtra(STATE, 0));
		assertEquals("Kiwi", field(form, R.id.goodsFmNameEdit));
		assertEquals("", field(form, R.id.goodsFmCategoryEdit));
		// The unsaved good starts with "g" as its unit and has no category, so save stays
		// disabled.
		assertEquals("g", unit(form));
		assertFalse(saveEnabled(form));
		GoodsCategory exotic = new GoodsCategory();
		exotic.setName("Exotic");
		// An unsaved category is passed back; saving stores it along with the good.
		pickCategory(exotic);
		assertTrue(saveEnabled(form));
		save("Good added");

		Good kiwi = db().getGoodsDao().queryForEq("name", "Kiwi").get(0);
		assertEquals("Exotic", db().getGoodsCategoriesDao().queryForId(kiwi.getCategory().getId()).getName());
	}
}
