/*
 * Maps a row of the goods table. The category and default unit are foreign fields stored as ids in
 * category_id and default_units_id. Unless they are refreshed, a Good loaded by ORMLite holds
 * those objects with only their ids filled in.
 */
package com.sydedor.shopping.dao.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.sydedor.shopping.dao.GoodsDao;

import java.io.Serializable;

/**
 * A good of a category, bought by default in defaultUnits.
 */
@DatabaseTable(tableName = "goods", daoClass = GoodsDao.class)
public class Good implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The column is named _id so cursors over this table carry the column that Android's cursor
	 * adapters need.
	 */
	@DatabaseField(generatedId = true, columnName = "_id")
	private Integer id;

	@DatabaseField(canBeNull = false)
	private String name;

	@DatabaseField(foreign = true, canBeNull = false, columnName = "category_id")
	private GoodsCategory category;

	/**
	 * This field may be null: a good may have no default unit, and GoodsDao.fromCursor handles
	 * that case.
	 */
	@DatabaseField(foreign = true, columnName = "default_units_id")
	private Unit defaultUnits;

	/**
	 * BaseDao.softDelete sets this flag instead of removing the row, and the DAO queries filter on
	 * it. It has no accessors.
	 */
	@DatabaseField
	private boolean deleted;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public GoodsCategory getCategory() {
		return category;
	}

	public void setCategory(GoodsCategory category) {
		this.category = category;
	}

	public Unit getDefaultUnits() {
		return defaultUnits;
	}

	public void setDefaultUnits(Unit defaultUnits) {
		this.defaultUnits = defaultUnits;
	}
}
