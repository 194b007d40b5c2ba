/*
 * Lists live purchases for the shopping list with the good, unit and category that each one joins
 * to. It also finds purchases by state and unit through ORMLite.
 */
package com.sydedor.shopping.dao;

import android.database.Cursor;

import com.j256.ormlite.support.ConnectionSource;
import com.sydedor.shopping.dao.model.Purchase;
import com.sydedor.shopping.dao.model.Unit;

import java.sql.SQLException;
import java.util.List;

public class PurchasesDao extends BaseDao<Purchase> {

	public PurchasesDao(ConnectionSource connectionSource, Class<Purchase> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	/**
	 * The purchases on the list, by good name, with the count's unit and the category's icon.
	 */
	public Cursor fetchAll() throws SQLException {
		// The inner joins drop any purchase whose good, category or unit row is missing.
		// u.decimals comes along so the count can be shown with its unit's number of digits.
		return rawCursor("SELECT p._id, g.name, p.count, p.descr, u.name AS unit_name, u.decimals,"
				+ " c.icon AS category_icon"
				+ " FROM purchases p JOIN goods g ON g._id = p.good_id"
				+ " JOIN goods_categories c ON c._id = g.category_id JOIN units u ON u._id = p.units_id"
				+ " WHERE p.deleted = 0 ORDER BY g.name");
	}

	public List<Purchase> getPurchasesByStateAndUnit(Purchase.PurchaseState state, Unit unit) throws SQLException {
		// The unit is compared by id, so a Unit with only its id set is enough.
		return queryBuilder().where().eq("state", state).and().eq("units_id", unit.getId())
				.and().eq("deleted", false).query();
	}
}
