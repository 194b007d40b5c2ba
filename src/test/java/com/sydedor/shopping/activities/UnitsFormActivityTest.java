/*
 * Robolectric tests for the unit form: adding a new default unit, the field checks that turn save
 * on and off, and a rejected start state. Purchases are stored directly so a test can check which
 * of them move to a newly made default unit. States 2 and 3 open the form for a new and for a
 * stored unit; state 1 makes the start throw.
 */
package com.sydedor.shopping.activities;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.sydedor.shopping.AppTestCase;
import com.sydedor.shopping.R;
import com.sydedor.shopping.dao.model.Good;
import com.sydedor.shopping.dao.model.Purchase;
import com.sydedor.shopping.dao.model.Unit;

import org.junit.Test;

import java.math.BigDecimal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class UnitsFormActivityTest extends AppTestCase {

	/**
	 * Stores a purchase of one unit in the given unit and state.
	 */
	private Purchase purchase(Good good, Unit unit, Purchase.PurchaseState state) throws Exception {
		Purchase p = new Purchase();
		p.setGood(good);
		p.setUnits(unit);
		p.setCount(BigDecimal.ONE);
		p.setState(state);
		db().getPurchasesDao().create(p);
		return p;
	}

	/**
	 * Reloads the purchase, so its unit id reflects what the save wrote.
	 */
	private int unitOf(Purchase p) throws Exception {
		return db().getPurchasesDao().queryForId(p.getId()).getUnits().getId();
	}

	@Test
	public void newDefaultTakesOverEnteredPurchasesOfOldDefault() throws Exception {
		Unit kg = db().getUnitsDao().getDefaultUnit(Unit.UnitType.MASS);
		Unit g = db().getUnitsDao().queryForEq("name", "g").get(0);
		Good good = new Good();
		good.setName("Flour");
		good.setCategory(db().getGoodsCategoriesDao().queryForEq("name", "Bakery").get(0));
		good.setDefaultUnits(kg);
		db().getGoodsDao().create(good);
		Purchase entered = purchase(good, kg, Purchase.PurchaseState.ENTERED);
		Purchase delayed = purchase(good, kg, Purchase.PurchaseState.DELAYED);
		Purchase inGrams = purchase(good, g, Purchase.PurchaseState.ENTERED);

		// The type spinner is not touched, so the new unit gets the form's default type, mass,
		// which is what makes it the new default mass unit below.
		UnitsFormActivity form = start(UnitsFormActivity.class, intent(UnitsFormActivity.class, 2));
		((EditText) form.findViewById(R.id.unitsFmNameEdit)).setText("lb");
		((EditText) form.findViewById(R.id.unitsFmDescrEdit)).setText("Pounds");
		((EditText) form.findViewById(R.id.unitsFmDecimalsEdit)).setText("2");
		((CheckBox) form.findViewById(R.id.unitsFmIsDefault)).setChecked(true);
		form.findViewById(R.id.formButtonSave).performClick();
		idle();

		Unit lb = db().getUnitsDao().getDefaultUnit(Unit.UnitType.MASS);
		assertEquals("lb", lb.getName());
		assertEquals(2, lb.getDecimals());
		// kg loses its default flag, so only one mass unit stays default.
		assertFalse(db().getUnitsDao().queryForId(kg.getId()).getIsDefault());
		// Only the entered purchase that used the old default moves to lb; the delayed one and the
		// one in grams keep their units.
		assertEquals((int) lb.getId(), unitOf(entered));
		assertEquals((int) kg.getId(), unitOf(delayed));
		assertEquals((int) g.getId(), unitOf(inGrams));
	}

	@Test
	public void eachValidationFailureDisablesSave() throws Exception {
		Unit litre = db().getUnitsDao().getDefaultUnit(Unit.UnitType.VOLUME);
		UnitsFormActivity form = start(UnitsFormActivity.class, intent(UnitsFormActivity.class, 3)
				.putExtra("com.sydedor.engine.android.controllers.BaseController.objectToEdit", litre));
		// State 3 with litre selects its volume type, at spinner position 3.
		assertEquals(3, ((Spinner) form.findViewById(R.id.unitsFmUnitType)).getSelectedItemPosition());
		assertTrue(form.findViewById(R.id.formButtonSave).isEnabled());
		// Each case holds a field, a value, and the expected error string id, where null means the
		// value is valid.
		Object[][] cases = {
				{ R.id.unitsFmNameEdit, " ", R.string.unitsFmErrorSpecifyName },
				{ R.id.unitsFmDescrEdit, "", R.string.unitsFmErrorSpecifyDescr },
				{ R.id.unitsFmDecimalsEdit, "", R.string.unitsFmErrorSpecifyDecimals },
				{ R.id.unitsFmDecimalsEdit, "1.5", R.string.unitsFmErrorDecimalsWrongFormat },
				{ R.id.unitsFmDecimalsEdit, "7", R.string.unitsFmErrorDecimalsWrongFormat },
				{ R.id.unitsFmDecimalsEdit, "6", null } };
		for (Object[] c : cases) {
			EditText field = (EditText) form.findViewById((Integer) c[0]);
			// The valid text is restored after each case, so each case fails on one field only.
			String valid = field.getText().toString();
			field.setText((String) c[1]);
			// The typed value is the assertion message; save must be enabled exactly when no error
			// is expected.
			assertEquals((String) c[1], c[2] == null, form.findViewById(R.id.formButtonSave).isEnabled());
			assertEquals(c[2] == null ? null : form.getString((Integer) c[2]), field.getError() == null ? null : field.getError().toString());
			field.setText(valid);
		}
	}

	@Test(expected = IllegalStateException.class)
	public void otherStatesThrow() {
		// State 1 is not one the form handles, so the start throws IllegalStateException.
		start(UnitsFormActivity.class, intent(UnitsFormActivity.class, 1));
	}
}
