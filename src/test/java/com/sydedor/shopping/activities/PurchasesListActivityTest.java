/*
 * Robolectric test that a purchase stored directly in the database shows on the launcher list with
 * its good's name, its description, and its count joined with the unit name.
 */
package com.sydedor.shopping.activities;

import android.widget.ListView;
import android.widget.TextView;

import com.sydedor.shopping.AppTestCase;
import com.sydedor.shopping.R;
import com.sydedor.shopping.dao.model.Good;
import com.sydedor.shopping.dao.model.GoodsCategory;
import com.sydedor.shopping.dao.model.Purchase;
import com.sydedor.shopping.dao.model.Unit;

import org.junit.Test;

import java.math.BigDecimal;

import static org.junit.Assert.assertEquals;

public class PurchasesListActivityTest extends AppTestCase {

	@Test
	public void launcherListsStoredPurchase() throws Exception {
		Unit kg = db().getUnitsDao().getDefaultUnit(Unit.UnitType.MASS);
		Good good = new Good();
		good.setName("Apples");
		good.setCategory(db().getGoodsCategoriesDao().queryForEq("name", "Fruits").get(0));
		good.setDefaultUnits(kg);
		db().getGoodsDao().create(good);
		Purchase purchase = new Purchase();
		purchase.setGood(good);
		purchase.setUnits(kg);
		purchase.setCount(new BigDecimal("1.5"));
		purchase.setDescr("green ones");
		purchase.setState(Purchase.PurchaseState.ENTERED);
		db().getPurchasesDao().create(purchase);

		// The activity starts after the purchase is stored, so its first load must include it.
		PurchasesListActivity activity = start(PurchasesListActivity.class, null);

		ListView grid = (ListView) activity.findViewById(R.id.baseListGrid);
		assertEquals(1, grid.getCount());
		android.view.View row = grid.getAdapter().getView(0, null, grid);
		assertEquals("Apples", ((TextView) row.findViewById(R.id.purchasesLiName)).getText().toString());
		// A count of 1.5 in kg shows with three decimals followed by the unit name.
		assertEquals("1.500 kg", ((TextView) row.findViewById(R.id.purchasesLiCountAndUnits)).getText().toString());
		assertEquals("green ones", ((TextView) row.findViewById(R.id.purchasesLiDescr)).getText().toString());
	}
}
