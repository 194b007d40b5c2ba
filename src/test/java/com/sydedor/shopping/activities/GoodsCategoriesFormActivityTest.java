/*
 * Tests the goods category form as reached from the category list. form opens it for a new record
 * through the options menu, or for Fruits by filtering the list and tapping the first cell, then
 * follows the started intent with startNext. save presses Save, checks that the form finished with
 * RESULT_OK, hands that result back to the list and checks the list's toast. Each test then checks
 * the database and the list.
 */
package com.sydedor.shopping.activities;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.sydedor.shopping.AppTestCase;
import com.sydedor.shopping.R;
import com.sydedor.shopping.dao.model.GoodsCategory;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static com.sydedor.shopping.activities.GoodsCategoriesListActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class GoodsCategoriesFormActivityTest extends AppTestCase {

	private Activity list;

	private GoodsCategoriesFormActivity form(boolean add) throws Exception {
		// The list is kept in a field because save must deliver the form's result to it.
		list = start(GoodsCategoriesListActivity.class, intent(GoodsCategoriesListActivity.class, 1));
		if (add) {
			shadowOf(list).clickMenuItem(R.id.menuGoodsCategoriesListNewRecord);
		} else {
			// filter, tap, grid and contextMenu come from GoodsCategoriesListActivityTest through
			// the static import.
			filter(list, "Fruits");
			tap(list, 0);
		}
		return startNext(list);
	}

	private static EditText edit(Activity form, int id) {
		return (EditText) form.findViewById(id);
	}

	private void save(Activity form, int messageId) {
		assertTrue(form.findViewById(R.id.formButtonSave).isEnabled());
		form.findViewById(R.id.formButtonSave).performClick();
		idle();
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		assertTrue(form.isFinishing());
		// The result is delivered by hand: the list's recorded request is paired with the form's
		// result code and result intent.
		shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent,
				Activity.RESULT_OK, shadowOf(form).getResultIntent());
		idle();
		assertEquals(list.getString(messageId), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void addSavesNameAndPickedIcon() throws Exception {
		GoodsCategoriesFormActivity form = form(true);
		// Save stays disabled while the required name is empty.
		assertFalse(form.findViewById(R.id.formButtonSave).isEnabled());
		ImageView icon = (ImageView) form.findViewById(R.id.goodsCategoriesFmIcon);
		assertEquals(R.drawable.nothing, shadowOf(icon.getDrawable()).getCreatedFromResId());
		// The surrounding spaces check that the name is trimmed on save, since the record is then
		// found as "Spices".
		edit(form, R.id.goodsCategoriesFmNameEdit).setText(" Spices ");
		GridView gallery = (GridView) form.findViewById(R.id.goodsCategoriesFmIconsGallery);
		assertEquals(7, gallery.getAdapter().getCount());
		// Picks the fourth icon; 3 is passed as both the position and the id.
		gallery.performItemClick(null, 3, 3);
		idle();
		// 64 pixels is the width the form shows an icon at, whether it was just picked or loaded
		// for an edit.
		assertEquals(64, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
		save(form, R.string.goodsCategoriesFmResultAdded);

		GoodsCategory saved = db().getGoodsCategoriesDao().queryForEq("name", "Spices").get(0);
		assertEquals(gallery.getAdapter().getItem(3), saved.getIcon());
		assertFalse(saved.getStandard());
		// The seven seeded categories plus Spices.
		assertEquals(8, grid(list).getCount());
	}

	@Test
	public void editSavesInPlaceWithTheFormSizedIcon() throws Exception {
		GoodsCategoriesFormActivity form = form(false);
		assertEquals("Fruits", edit(form, R.id.goodsCategoriesFmNameEdit).getText().toString());
		ImageView icon = (ImageView) form.findViewById(R.id.goodsCategoriesFmIcon);
		assertEquals(64, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
		edit(form, R.id.goodsCategoriesFmDescrEdit).setText("apples, pears");
		save(form, R.string.goodsCategoriesFmResultEdited);

		// Still seven rows: the edit updated Fruits instead of adding a record.
		assertEquals(7, db().getGoodsCategoriesDao().countOf());
		GoodsCategory saved = db().getGoodsCategoriesDao().queryForEq("name", "Fruits").get(0);
		assertEquals("apples, pears", saved.getDescr());
		// The icon is kept when only the description changes.
		assertEquals("fruits.png", saved.getIcon());
		// Fruits is a standard category, so the list's context menu disables delete for it.
		assertFalse(contextMenu(list, 0).findItem(R.id.menuGoodsCategoriesListDeleteRecord).isEnabled());
	}

	@Test
	public void nameRequiredAndUniqueOtherThanOwn() throws Exception {
		GoodsCategoriesFormActivity form = form(false);
		EditText name = edit(form, R.id.goodsCategoriesFmNameEdit);
		// Meat belongs to another category, so the name is flagged and Save is disabled.
		name.setText("Meat");
		assertFalse(form.findViewById(R.id.formButtonSave).isEnabled());
		assertEquals(form.getString(R.string.goodsCategoriesFmErrorAlreadyExists), name.getError().toString());
		// A blank name gives the specify-name error, not the clash error.
		name.setText(" ");
		assertEquals(form.getString(R.string.goodsCategoriesFmErrorSpecifyName), name.getError().toString());
		// The category's own name passes, because the id in the field's tag excludes the category
		// from the clash check.
		name.setText("Fruits");
		assertNull(name.getError());
		assertTrue(form.findViewById(R.id.formButtonSave).isEnabled());
	}
}
