/*
 * Reads and checks goods categories for the list and form screens: filterByName hands back a
 * cursor of live categories, and fromCursor reads its columns by name. The two exists checks ask
 * BaseDao whether a name or description is already used by another live category.
 */
package com.sydedor.shopping.dao;

import android.database.Cursor;

import com.j256.ormlite.support.ConnectionSource;
import com.sydedor.shopping.dao.model.GoodsCategory;

import java.sql.SQLException;

public class GoodsCategoriesDao extends BaseDao<GoodsCategory> {

	public GoodsCategoriesDao(ConnectionSource connectionSource, Class<GoodsCategory> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	/**
	 * Categories not deleted whose name holds the filter, by name.
	 */
	public Cursor filterByName(String filter) throws SQLException {
		// likeArg trims the filter and wraps it in percent signs, so " Fr " becomes %Fr% and
		// matches Fruits. SQLite's LIKE also ignores case for ASCII letters.
		return rawCursor("SELECT _id, name, descr, icon, standard FROM goods_categories"
				+ " WHERE deleted = 0 AND name LIKE ? ORDER BY name", likeArg(filter));
	}

	/**
	 * excludeId is the id of the category being edited, or null for a new one, so a record's own
	 * name is not counted as a clash.
	 */
	public boolean isNameAlreadyExists(String name, Integer excludeId) throws SQLException {
		return isValueAlreadyExists("name", name, excludeId);
	}

	public boolean isDescrAlreadyExists(String descr, Integer excludeId) throws SQLException {
		return isValueAlreadyExists("descr", descr, excludeId);
	}

	public static GoodsCategory fromCursor(Cursor cursor) {
		GoodsCategory model = new GoodsCategory();
		model.setId(cursor.getInt(cursor.getColumnIndex("_id")));
		model.setName(cursor.getString(cursor.getColumnIndex("name")));
		model.setDescr(cursor.getString(cursor.getColumnIndex("descr")));
		model.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
		// The boolean is stored as an integer column, and any non-zero value reads as true.
		model.setStandard(cursor.getInt(cursor.getColumnIndex("standard")) != 0);
		return model;
	}
}
