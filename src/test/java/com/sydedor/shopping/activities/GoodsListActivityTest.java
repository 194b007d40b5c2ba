/*
 * Robolectric tests for the goods list in its two modes: managing goods, opened from the
 * launcher's goods menu, and choosing a good for a purchase, opened from its new-purchase item.
 * Static helpers build goods and rows and tap them; GoodsFormActivityTest imports them too, so
 * changing their signatures affects both classes. Purchases created directly in the database make
 * the lookup mode show purchase states, and tapping rows is checked through the
 * PurchasesFormActivity intents it starts.
 */
package com.sydedor.shopping.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.*;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.sydedor.engine.android.controllers.BaseController;
import com.sydedor.shopping.AppTestCase;
import com.sydedor.shopping.R;
import com.sydedor.shopping.dao.db.DatabaseHelper;
import com.sydedor.shopping.dao.model.*;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class GoodsListActivityTest extends AppTestCase {

	/**
	 * Looks up the category by name, and get(0) throws if it is not seeded. The default mass unit
	 * is used as the good's unit.
	 */
	static Good good(DatabaseHelper db, String name, String category) throws Exception {
		Good good = new Good();
		good.setName(name);
		good.setCategory(db.getGoodsCategoriesDao().queryForEq("name", category).get(0));
		good.setDefaultUnits(db.getUnitsDao().getDefaultUnit(Unit.UnitType.MASS));
		db.getGoodsDao().create(good);
		return good;
	}

	/**
	 * Creates a purchase of one unit in the good's default unit, so the lookup can mark the good
	 * with the given state.
	 */
	private void onList(Good good, Purchase.PurchaseState state) throws Exception {
		Purchase purchase = new Purchase();
		purchase.setGood(good);
		purchase.setUnits(good.getDefaultUnits());
		purchase.setCount(BigDecimal.ONE);
		purchase.setState(state);
		db().getPurchasesDao().create(purchase);
	}

	/**
	 * The launcher menu item decides the mode: R.id.menuGoods manages goods and
	 * R.id.menuPurchasesListNewRecord picks one.
	 */
	private GoodsListActivity fromLauncher(int menuItem) throws Exception {
		PurchasesListActivity launcher = start(PurchasesListActivity.class, null);
		shadowOf(launcher).clickMenuItem(menuItem);
		return startNext(launcher);
	}

	static ListView grid(Activity a) {
		return (ListView) a.findViewById(R.id.baseListGrid);
	}

	static String text(Activity a, int pos, int id) {
		return ((TextView) row(a, pos).findViewById(id)).getText().toString();
	}

	static View row(Activity a, int pos) {
		return grid(a).getAdapter().getView(pos, null, grid(a));
	}

	static void tap(Activity a, int pos) {
		// Unlike the categories test, this does not idle; callers read the started intent straight
		// away.
		grid(a).performItemClick(row(a, pos), pos, grid(a).getAdapter().getItemId(pos));
	}

	private static void filter(Activity a, String text) {
		((EditText) a.findViewById(R.id.filterListFilterEdit)).setText(text);
		idle();
	}

	private static boolean newRecordItemShown(Activity a) {
		RoboMenu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		a.onPrepareOptionsMenu(menu);
		return menu.findItem(R.id.menuGoodsListNewRecord).isVisible();
	}

	@Test
	public void listShowsCategoryAndFilters() throws Exception {
		good(db(), "Apples", "Fruits");
		good(db(), "Milk", "Dairy");
		GoodsListActivity list = fromLauncher(R.id.menuGoods);
		assertEquals("Goods", list.getTitle().toString());
		assertEquals(2, grid(list).getCount());
		assertEquals("Milk", text(list, 1, R.id.goodsLiName));
		assertEquals("Dairy", text(list, 1, R.id.goodsLiDescr));
		View row = row(list, 1);
		// Idle after building the row lets queued work for the row finish before its icon is
		// checked.
		idle();
		assertNotNull(((ImageView) row.findViewById(R.id.goodsLiIcon)).getDrawable());

		// "ppl" matches part of Apples only, so the new-record item is still shown; the exact name
		// "Apples" hides it.
		filter(list, "ppl");
		assertEquals(1, grid(list).getCount());
		assertEquals("Apples", text(list, 0, R.id.goodsLiName));
		assertTrue(newRecordItemShown(list));
		filter(list, "Apples");
		assertFalse(newRecordItemShown(list));
		// A name with a quote gives the new-record row, with its hint as the description.
		filter(list, "Kiwi'");
		assertEquals("New good, tap to add", text(list, 0, R.id.goodsLiDescr));
		assertTrue(newRecordItemShown(list));
	}

	@Test
	public void deleteAfterConfirmSoftDeletesAndReloads() throws Exception {
		Good apples = good(db(), "Apples", "Fruits");
		good(db(), "Milk", "Dairy");
		GoodsListActivity list = fromLauncher(R.id.menuGoods);
		ContextMenuBuilder menu = new ContextMenuBuilder(list);
		list.onCreateContextMenu(menu, grid(list), new AdapterView.AdapterContextMenuInfo(row(list, 0), 0, 0));
		// Choosing delete only opens a confirm dialog; the positive button performs the delete.
		list.onContextItemSelected(menu.findItem(R.id.menuGoodsListDeleteRecord));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Good deleted", ShadowToast.getTextOfLatestToast());
		// The good stays stored with its deleted flag set, and the list drops it.
		assertEquals(apples.getId(), db().getGoodsDao().queryForEq("deleted", true).get(0).getId());
		assertEquals(1, grid(list).getCount());
		assertEquals("Milk", text(list, 0, R.id.goodsLiName));
	}

	@Test
	public void lookupMarksGoodsOnListAndStartsPurchase() throws Exception {
		Good apples = good(db(), "Apples", "Fruits");
		Good milk = good(db(), "Milk", "Dairy");
		good(db(), "Tea", "Drinks");
		onList(apples, Purchase.PurchaseState.ENTERED);
		onList(milk, Purchase.PurchaseState.DELAYED);
		GoodsListActivity lookup = fromLauncher(R.id.menuPurchasesListNewRecord);
		assertEquals("Choose a good", lookup.getTitle().toString());
		// In lookup mode the description shows the purchase state in place of the category when
		// the good is on the list.
		assertEquals("Already in the list", text(lookup, 0, R.id.goodsLiDescr));
		assertEquals("In the list, delayed", text(lookup, 1, R.id.goodsLiDescr));
		assertEquals("Drinks", text(lookup, 2, R.id.goodsLiDescr));

		// A good already on the list opens its stored purchase in state 3 and finishes the lookup.
		tap(lookup, 0);
		assertPurchaseForm(lookup, 3, "Apples", db().getPurchasesDao().queryForAll().get(0).getId());
		assertTrue(lookup.isFinishing());
		// A good not on the list opens a new purchase in state 2 with no id.
		tap(lookup, 2);
		assertPurchaseForm(lookup, 2, "Tea", null);
		// "Kiwi" matches no good, so row 0 is the new-record row, and its purchase carries an
		// unsaved good.
		filter(lookup, "Kiwi");
		tap(lookup, 0);
		Purchase kiwi = assertPurchaseForm(lookup, 2, "Kiwi", null);
		assertNull(kiwi.getGood().getId());
	}

	private static Purchase assertPurchaseForm(Activity a, int state, String good, Integer id) {
		// getNextStartedActivity consumes the intent, so each call checks the form started by the
		// latest tap.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(PurchasesFormActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(state, next.getIntExtra(BaseController.STATE, 0));
		Purchase purchase = (Purchase) next.getSerializableExtra("com.sydedor.engine.android.controllers.BaseController.objectToEdit");
		assertEquals(good, purchase.getGood().getName());
		assertEquals(id, purchase.getId());
		return purchase;
	}
}
