/*
 * Reads units for the units screens. fetchAll hands back a cursor of live units whose columns
 * fromCursor reads by name, and getDefaultUnit asks ORMLite for the first live default unit of a
 * type.
 */
package com.sydedor.shopping.dao;

import android.database.Cursor;

import com.j256.ormlite.support.ConnectionSource;
import com.sydedor.shopping.dao.model.Unit;

import java.sql.SQLException;

public class UnitsDao extends BaseDao<Unit> {

	public UnitsDao(ConnectionSource connectionSource, Class<Unit> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	/**
	 * Units not deleted, by name.
	 */
	public Cursor fetchAll() throws SQLException {
		return rawCursor("SELECT _id, name, descr, decimals, unitType, isDefault FROM units"
				+ " WHERE deleted = 0 ORDER BY name");
	}

	/**
	 * The default unit of the type, or null when the type has none.
	 */
	public Unit getDefaultUnit(Unit.UnitType unitType) throws SQLException {
		// queryForFirst returns null when no row matches. If more than one live unit of a type is
		// marked default, only one of them comes back.
		return queryBuilder().where().eq("unitType", unitType).and().eq("isDefault", true)
				.and().eq("deleted", false).queryForFirst();
	}

	public static Unit fromCursor(Cursor cursor) {
		Unit model = new Unit();
		model.setId(cursor.getInt(cursor.getColumnIndex("_id")));
		model.setName(cursor.getString(cursor.getColumnIndex("name")));
		model.setDescr(cursor.getString(cursor.getColumnIndex("descr")));
		model.setDecimals(cursor.getInt(cursor.getColumnIndex("decimals")));
		// unitType is stored as the enum constant's name, so valueOf maps it back. A stored name
		// that is not a UnitType constant throws IllegalArgumentException.
		model.setUnitType(Unit.UnitType.valueOf(cursor.getString(cursor.getColumnIndex("unitType"))));
		model.setIsDefault(cursor.getInt(cursor.getColumnIndex("isDefault")) != 0);
		return model;
	}
}
