/*
 * Maps a row of goods_categories. ORMLite fills it when queried, and GoodsCategoriesDao.fromCursor
 * builds one from a list cursor. Only DatabaseHelper sets standard to true, for the seeded
 * categories. deleted is written by BaseDao.softDelete rather than through a setter.
 */
package com.sydedor.shopping.dao.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.sydedor.shopping.dao.GoodsCategoriesDao;

import java.io.Serializable;

/**
 * A category of goods, with the name of its icon in assets. Standard categories come with the
 * database and cannot be deleted.
 */
@DatabaseTable(tableName = "goods_categories", daoClass = GoodsCategoriesDao.class)
public class GoodsCategory implements Serializable {
	private static final long serialVersionUID = 1L;

	@DatabaseField(generatedId = true, columnName = "_id")
	private Integer id;

	@DatabaseField(canBeNull = false)
	private String name;

	@DatabaseField
	private String descr;

	/**
	 * Holds a file name such as fruits.png, not an image. The form test compares it with the item
	 * the icon gallery hands back.
	 */
	@DatabaseField
	private String icon;

	/**
	 * The seeded categories have this set, and the list disables deleting them; the form test
	 * checks this for Fruits.
	 */
	@DatabaseField
	private boolean standard;

	/**
	 * Has no getter or setter: only the update in softDelete and the query filters use it.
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

	public String getDescr() {
		return descr;
	}

	public void setDescr(String descr) {
		this.descr = descr;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public boolean getStandard() {
		return standard;
	}

	public void setStandard(boolean standard) {
		this.standard = standard;
	}
}
