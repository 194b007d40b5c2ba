/*
 * Robolectric tests for the purchase form: adding a purchase from the launcher through the goods
 * lookup, and picking a new good and a new category inside a running form. They also cover editing
 * a stored purchase and how the count field follows the unit's decimals and the user's typing. The
 * helpers build a stored good and launch a new-purchase form in state 2 through an
 * ActivityController, so a test can deliver new intents and stop or resume the form.
 */
package com.sydedor.shopping.activities;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sydedor.shopping.AppTestCase;
import com.sydedor.shopping.R;
import com.sydedor.shopping.controllers.GoodsCategoriesController;
import com.sydedor.shopping.dao.model.Good;
import com.sydedor.shopping.dao.model.GoodsCategory;
import com.sydedor.shopping.dao.model.Purchase;
import com.sydedor.shopping.dao.model.Unit;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PurchasesFormActivityTest extends AppTestCase {
	/**
	 * Extra key under which the form receives the purchase to edit.
	 */
	private static final String EDIT = "com.sydedor.engine.android.controllers.BaseController.objectToEdit";

	private Good apples() throws Exception {
		Good good = new Good();
		good.setName("Apples");
		good.setCategory(db().getGoodsCategoriesDao().queryForEq("name", "Fruits").get(0));
		good.setDefaultUnits(db().getUnitsDao().getDefaultUnit(Unit.UnitType.MASS));
		db().getGoodsDao().create(good);
		return good;
	}

	/**
	 * The purchase has no count and no state set; the form fills in the count it shows.
	 */
	private ActivityController<PurchasesFormActivity> form(Good good) {
		Purchase purchase = new Purchase();
		purchase.setGood(good);
		purchase.setUnits(good.getDefaultUnits());
		return launch(PurchasesFormActivity.class, intent(PurchasesFormActivity.class, 2).putExtra(EDIT, purchase));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static EditText edit(Activity a, int id) {
		return (EditText) a.findViewById(id);
	}

	private static void click(Activity a, int row) {
		ListView grid = (ListView) a.findViewById(R.id.baseListGrid);
		grid.performItemClick(grid.getAdapter().getView(row, null, grid), row, grid.getAdapter().getItemId(row));
		idle();
	}

	private static void save(Activity a) {
		a.findViewById(R.id.formButtonSave).performClick();
		idle();
	}

	@Test
	public void addsPurchaseOfStoredGoodFromLauncher() throws Exception {
		apples();
		ActivityController<PurchasesListActivity> list = launch(PurchasesListActivity.class, null);
		shadowOf(list.get()).clickMenuItem(R.id.menuPurchasesListNewRecord);
		GoodsListActivity lookup = startNext(list.get());
		click(lookup, 0);
		PurchasesFormActivity form = startNext(lookup);

		assertEquals("Apples", text(form, R.id.purchasesFmNameEdit));
		assertEquals("Fruits", text(form, R.id.purchasesFmCategoryEdit));
		// A new purchase starts at a count of one, shown with three decimals.
		assertEquals("1.000", text(form, R.id.purchasesFmCountEdit));
		edit(form, R.id.purchasesFmCountEdit).setText("2.5");
		save(form);

		assertEquals("Added to the list", ShadowToast.getTextOfLatestToast());
		assertTrue(form.isFinishing());
		// Pausing and resuming the launcher makes it reload and show the saved purchase.
		list.pause().resume();
		idle();
		ListView grid = (ListView) list.get().findViewById(R.id.baseListGrid);
		assertEquals(1, grid.getCount());
		assertEquals("2.500 kg", ((TextView) grid.getAdapter().getView(0, null, grid)
				.findViewById(R.id.purchasesLiCountAndUnits)).getText().toString());
	}

	@Test
	public void addsPurchaseOfNewGoodPickedIntoRunningForm() throws Exception {
		ActivityController<PurchasesFormActivity> running = form(apples());
		PurchasesFormActivity form = running.get();
		// Clicking the name field opens the goods lookup with the current good's name as its
		// filter.
		form.findViewById(R.id.purchasesFmNameEdit).performClick();
		GoodsListActivity lookup = startNext(form);
		assertEquals("Apples", text(lookup, R.id.filterListFilterEdit));
		edit(lookup, R.id.filterListFilterEdit).setText("Kiwi");
		idle();
		click(lookup, 0);
		// The lookup starts the form again, and the running form gets that intent as a new intent,
		// not as a result.
		running.newIntent(shadowOf(lookup).getNextStartedActivity());
		idle();

		assertEquals("Kiwi", text(form, R.id.purchasesFmNameEdit));
		assertEquals("", text(form, R.id.purchasesFmCategoryEdit));
		// The new good has no category yet, so save stays disabled.
		assertFalse(form.findViewById(R.id.formButtonSave).isEnabled());
		((Spinner) form.findViewById(R.id.purchasesFmUnitsSpinner)).setSelection(5); // pcs
		form.findViewById(R.id.purchasesFmCategoryEdit).performClick();
		running.pause().stop().restart(); // the category pick covers the form
		GoodsCategory exotic = new GoodsCategory();
		exotic.setName("Exotic");
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra(GoodsCategoriesController.RESULT_PARAM_NAME, exotic));
		running.resume();
		idle();
		save(form);

		Good kiwi = db().getGoodsDao().queryForEq("name", "Kiwi").get(0);
		assertEquals("Exotic", db().getGoodsCategoriesDao().queryForId(kiwi.getCategory().getId()).getName());
		Purchase stored = db().getPurchasesDao().queryForEq("good_id", kiwi.getId()).get(0);
		// The count was never typed, so the default of one is stored.
		assertEquals(new BigDecimal("1"), stored.getCount());
		assertEquals("pcs", db().getUnitsDao().queryForId(stored.getUnits().getId()).getName());
		// The purchase's unit also becomes the new good's default unit.
		assertEquals(stored.getUnits().getId(), kiwi.getDefaultUnits().getId());
	}

	@Test
	public void editsPurchaseTappedOnLauncher() throws Exception {
		Good good = apples();
		Purchase purchase = new Purchase();
		purchase.setGood(good);
		purchase.setUnits(db().getUnitsDao().getDefaultUnit(Unit.UnitType.COUNT)); // not the good's kg
		purchase.setCount(new BigDecimal("3"));
		purchase.setDescr("green ones");
		purchase.setState(Purchase.PurchaseState.ENTERED);
		db().getPurchasesDao().create(purchase);
		PurchasesListActivity list = start(PurchasesListActivity.class, null);
		click(list, 0);
		PurchasesFormActivity form = startNext(list);

		assertEquals("Edit purchase", form.getTitle().toString());
		assertEquals("Apples", text(form, R.id.purchasesFmNameEdit));
		assertEquals("Fruits", text(form, R.id.purchasesFmCategoryEdit));
		// A stored count of 3 shows as typed, with no padding to the unit's decimals.
		assertEquals("3", text(form, R.id.purchasesFmCountEdit));
		assertEquals("green ones", text(form, R.id.purchasesFmDescrEdit));
		Spinner units = (Spinner) form.findViewById(R.id.purchasesFmUnitsSpinner);
		// The spinner opens on the purchase's own unit, not on the good's default kg.
		assertEquals(purchase.getUnits().getId().longValue(), units.getSelectedItemId());
		units.setSelection(0); // g
		idle();
		save(form);

		assertEquals("Purchase saved", ShadowToast.getTextOfLatestToast());
		Purchase stored = db().getPurchasesDao().queryForAll().get(0);
		assertEquals(1, db().getPurchasesDao().countOf());
		assertEquals(purchase.getId(), stored.getId());
		assertEquals(new BigDecimal("3"), stored.getCount());
		assertEquals(units.getSelectedItemId(), stored.getUnits().getId().longValue());
		// Changing the unit on a purchase also moves the good's default unit to "g".
		assertEquals("g", db().getUnitsDao().queryForId(
				db().getGoodsDao().queryForId(good.getId()).getDefaultUnits().getId()).getName());
	}

	@Test
	public void countFollowsUnitAndTypingAndIsRequired() throws Exception {
		PurchasesFormActivity form = form(apples()).get();
		Spinner units = (Spinner) form.findViewById(R.id.purchasesFmUnitsSpinner);
		EditText count = edit(form, R.id.purchasesFmCountEdit);
		count.setText("1.239");
		units.setSelection(2); // l, 2 decimals
		idle();
		// Switching to a unit with two decimals cuts the value to 1.23; it does not round it to
		// 1.24.
		assertEquals("1.23", count.getText().toString());

		// The comma acts as the decimal separator, and extra separators and letters are dropped,
		// so "1,2,5x" becomes 1.25.
		count.setText("1,2,5x");
		assertEquals("1.25", count.getText().toString());
		assertTrue(form.findViewById(R.id.formButtonSave).isEnabled());
		// An empty count disables save.
		count.setText("");
		assertFalse(form.findViewById(R.id.formButtonSave).isEnabled());
	}
}
