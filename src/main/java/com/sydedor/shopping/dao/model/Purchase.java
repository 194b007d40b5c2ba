/*
 * Maps a row of purchases: a good, the unit and count it is wanted in, a note and a state. ORMLite
 * stores good and units as their ids. GoodsDao.filterByName reads the state back to flag delayed
 * purchases, and PurchasesDao queries by state and unit.
 */
package com.sydedor.shopping.dao.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.sydedor.shopping.dao.PurchasesDao;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A good on the shopping list: count of it in units, with a description.
 */
@DatabaseTable(tableName = "purchases", daoClass = PurchasesDao.class)
public class Purchase implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Stored by constant name, so renaming a constant breaks rows already saved and the DELAYED
	 * check in GoodsDao.filterByName.
	 */
	public enum PurchaseState {
		ENTERED, DELAYED
	}

	@DatabaseField(generatedId = true, columnName = "_id")
	private Integer id;

	@DatabaseField(foreign = true, canBeNull = false, columnName = "good_id")
	private Good good;

	@DatabaseField(foreign = true, canBeNull = false, columnName = "units_id")
	private Unit units;

	/**
	 * Kept as text, so the scale it was saved with comes back.
	 */
	@DatabaseField(canBeNull = false)
	private BigDecimal count;

	@DatabaseField
	private String descr;

	/**
	 * A purchase cannot be saved without a state.
	 */
	@DatabaseField(canBeNull = false)
	private PurchaseState state;

	/**
	 * BaseDao.softDelete sets this flag. Each query in PurchasesDao skips rows where it is true,
	 * and so does the purchase join in GoodsDao.
	 */
	@DatabaseField
	private boolean deleted;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Good getGood() {
		return good;
	}

	public void setGood(Good good) {
		this.good = good;
	}

	public Unit getUnits() {
		return units;
	}

	public void setUnits(Unit units) {
		this.units = units;
	}

	public BigDecimal getCount() {
		return count;
	}

	public void setCount(BigDecimal count) {
		this.count = count;
	}

	public String getDescr() {
		return descr;
	}

	public void setDescr(String descr) {
		this.descr = descr;
	}

	public PurchaseState getState() {
		return state;
	}

	public void setState(PurchaseState state) {
		this.state = state;
	}
}
