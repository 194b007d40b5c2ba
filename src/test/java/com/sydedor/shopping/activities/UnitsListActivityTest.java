/*
 * Robolectric tests for the units list opened from the launcher menu: which units are listed and
 * in what order, adding a unit, editing one and making it default, and deleting one after
 * confirmation. The list and its ListView are kept in fields set by openList, which each test must
 * call first. Forms are started for a result, and save returns the form's result to the list by
 * hand.
 */
package com.sydedor.shopping.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.sydedor.shopping.AppTestCase;
import com.sydedor.shopping.R;
import com.sydedor.shopping.dao.model.Unit;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UnitsListActivityTest extends AppTestCase {
	/**
	 * Set by openList and used by every helper.
	 */
	private UnitsListActivity list;
	private ListView grid;

	private void openList() throws Exception {
		PurchasesListActivity launcher = start(PurchasesListActivity.class, null);
		shadowOf(launcher).clickMenuItem(R.id.menuUnits);
		list = startNext(launcher);
		grid = (ListView) list.findViewById(R.id.baseListGrid);
	}

	private String name(int pos) {
		return ((TextView) grid.getAdapter().getView(pos, null, grid).findViewById(R.id.unitsLiName)).getText().toString();
	}

	/** Picks a context menu item on the row at pos. */
	private void context(int pos, int itemId) {
		ContextMenuBuilder menu = new ContextMenuBuilder(list);
		// Only the position and the item id read from the list matter here; the row view is passed
		// as null.
		list.onCreateContextMenu(menu, grid, new AdapterView.AdapterContextMenuInfo(null, pos, grid.getItemIdAtPosition(pos)));
		list.onContextItemSelected(menu.findItem(itemId));
	}

	/** Saves the open form and hands its result back to the list. */
	private void save(UnitsFormActivity form) {
		// The request intent is captured before saving, since the result must go back through it.
		Intent started = shadowOf(list).getNextStartedActivityForResult().intent;
		form.findViewById(R.id.formButtonSave).performClick();
		idle();
		assertTrue(form.isFinishing());
		shadowOf(list).receiveResult(started, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		idle();
	}

	@Test
	public void listsUnitsNotDeletedByName() throws Exception {
		Unit gone = db().getUnitsDao().queryForEq("name", "pack").get(0);
		// Soft-deleting "pack" leaves five of the six seeded units on the list.
		db().getUnitsDao().softDelete(gone.getId());
		openList();
		assertEquals(5, grid.getCount());
		// Rows are in name order: "g" is first and "pcs" last.
		assertEquals("g", name(0));
		assertEquals("Grams", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.unitsLiDescr)).getText().toString());
		assertEquals("pcs", name(4));
	}

	@Test
	public void addFromMenu() throws Exception {
		openList();
		shadowOf(list).clickMenuItem(R.id.menuUnitsListNewRecord);
		UnitsFormActivity form = startNext(list);
		((EditText) form.findViewById(R.id.unitsFmNameEdit)).setText("box");
		((EditText) form.findViewById(R.id.unitsFmDescrEdit)).setText("Boxes");
		save(form);
		// The new unit makes seven rows, and "box" sorts to the top.
		assertEquals(7, grid.getCount());
		assertEquals("box", name(0));
		assertEquals("Unit added", ShadowToast.getTextOfLatestToast());
		Unit box = db().getUnitsDao().queryForEq("name", "box").get(0);
		// Without touching the type or decimals, the new unit is stored as mass with 0 decimals.
		assertEquals(Unit.UnitType.MASS, box.getUnitType());
		assertEquals(0, box.getDecimals());
	}

	@Test
	public void editFromContextMenuMakesDefault() throws Exception {
		openList();
		// Row 0 is "g", which opens in the form for editing.
		context(0, R.id.menuUnitsListEditRecord);
		UnitsFormActivity form = startNext(list);
		EditText descr = (EditText) form.findViewById(R.id.unitsFmDescrEdit);
		assertEquals("Grams", descr.getText().toString());
		descr.setText("Gram");
		((CheckBox) form.findViewById(R.id.unitsFmIsDefault)).setChecked(true);
		save(form);
		assertEquals("Unit saved", ShadowToast.getTextOfLatestToast());
		assertEquals("g", db().getUnitsDao().getDefaultUnit(Unit.UnitType.MASS).getName());
		assertEquals("Gram", db().getUnitsDao().queryForEq("name", "g").get(0).getDescr());
		// Making "g" default clears the flag on kg.
		assertFalse(db().getUnitsDao().queryForEq("name", "kg").get(0).getIsDefault());
	}

	@Test
	public void deleteAfterConfirm() throws Exception {
		openList();
		// Delete only asks first; the positive button removes "g", leaving five rows with "kg"
		// first.
		context(0, R.id.menuUnitsListDeleteRecord);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(5, grid.getCount());
		assertEquals("kg", name(0));
		assertEquals("Unit deleted", ShadowToast.getTextOfLatestToast());
	}
}
