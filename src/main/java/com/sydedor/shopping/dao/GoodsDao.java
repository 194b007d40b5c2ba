/*
 * Reads goods for the goods screens. filterByName joins each live good to its category and to any
 * live purchase of it. getGoodsByCategory loads whole Good objects through ORMLite. fromCursor
 * turns a filterByName row back into a Good whose category holds only its id and name. The name
 * check defers to BaseDao.
 */
package com.sydedor.shopping.dao;

import android.database.Cursor;

import com.j256.ormlite.support.ConnectionSource;
import com.sydedor.shopping.dao.model.Good;
import com.sydedor.shopping.dao.model.GoodsCategory;
import com.sydedor.shopping.dao.model.Purchase;
import com.sydedor.shopping.dao.model.Unit;

import java.sql.SQLException;
import java.util.List;

public class GoodsDao extends BaseDao<Good> {

	public GoodsDao(ConnectionSource connectionSource, Class<Good> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	/**
	 * Goods not deleted whose name holds the filter, by name, with their category's name and icon,
	 * and the purchase on the list for each (purchase_id null when there is none; purchase_delayed
	 * 1 when it is delayed).
	 */
	public Cursor filterByName(String filter) throws SQLException {
		// The first ? is the state compared in purchase_delayed and the second is the LIKE
		// pattern, so the two arguments must stay in this order. When a good has no purchase,
		// p.state is NULL, so purchase_delayed is NULL too.
		return rawCursor("SELECT g._id, g.name, g.category_id, g.default_units_id,"
				+ " c.name AS category_name, c.icon AS category_icon,"
				+ " p._id AS purchase_id, p.state = ? AS purchase_delayed"
				+ " FROM goods g JOIN goods_categories c ON c._id = g.category_id"
				+ " LEFT JOIN purchases p ON p.good_id = g._id AND p.deleted = 0"
				+ " WHERE g.deleted = 0 AND g.name LIKE ? ORDER BY g.name",
				Purchase.PurchaseState.DELAYED.name(), likeArg(filter));
	}

	public List<Good> getGoodsByCategory(GoodsCategory category) throws SQLException {
		// Only the category's id is compared, so a category with just its id set is enough.
		return queryBuilder().where().eq("category_id", category.getId()).and().eq("deleted", false).query();
	}

	public boolean isNameAlreadyExists(String name, Integer excludeId) throws SQLException {
		return isValueAlreadyExists("name", name, excludeId);
	}

	public static Good fromCursor(Cursor cursor) {
		Good model = new Good();
		model.setId(cursor.getInt(cursor.getColumnIndex("_id")));
		model.setName(cursor.getString(cursor.getColumnIndex("name")));
		GoodsCategory category = new GoodsCategory();
		category.setId(cursor.getInt(cursor.getColumnIndex("category_id")));
		category.setName(cursor.getString(cursor.getColumnIndex("category_name")));
		model.setCategory(category);
		// A good may have no default unit. The unit is set only when the column is not NULL, and
		// then it holds just its id.
		int unitField = cursor.getColumnIndex("default_units_id");
		if (!cursor.isNull(unitField)) {
			Unit unit = new Unit();
			unit.setId(cursor.getInt(unitField));
			model.setDefaultUnits(unit);
		}
		return model;
	}
}
