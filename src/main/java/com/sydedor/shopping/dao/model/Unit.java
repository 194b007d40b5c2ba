package com.sydedor.shopping.dao.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.sydedor.shopping.dao.UnitsDao;

import java.io.Serializable;

/**
 * A unit of measure. Each unit type has one default unit; decimals is the number of digits that
 * counts in this unit show after the point.
 */
@DatabaseTable(tableName = "units", daoClass = UnitsDao.class)
public class Unit implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * In the order of the unitsFmUnitType* strings.
	 */
	public enum UnitType {
		MASS, DISTANCE, SQUARE, VOLUME, COUNT
	}

	@DatabaseField(generatedId = true, columnName = "_id")
	private Integer id;

	@DatabaseField(canBeNull = false)
	private String name;

	@DatabaseField
	private String descr;

	@DatabaseField
	private int decimals;

	@DatabaseField(canBeNull = false)
	private UnitType unitType;

	@DatabaseField
	private boolean isDefault;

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

	public int getDecimals() {
		return decimals;
	}

	public void setDecimals(int decimals) {
		this.decimals = decimals;
	}

	public UnitType getUnitType() {
		return unitType;
	}

	public void setUnitType(UnitType unitType) {
		this.unitType = unitType;
	}

	public boolean getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}
}
