/*
 * Opens shopping.db through ORMLite and hands out the four typed DAOs. When the database is first
 * created, onCreate builds the tables and fills in the units and the standard categories. The DAO
 * getters cast what getDao returns, which works because each model's @DatabaseTable names its DAO
 * class. createUnit and createCategory save through those same getters.
 */
package com.sydedor.shopping.dao.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.sydedor.shopping.dao.GoodsCategoriesDao;
import com.sydedor.shopping.dao.GoodsDao;
import com.sydedor.shopping.dao.PurchasesDao;
import com.sydedor.shopping.dao.UnitsDao;
import com.sydedor.shopping.dao.model.Good;
import com.sydedor.shopping.dao.model.GoodsCategory;
import com.sydedor.shopping.dao.model.Purchase;
import com.sydedor.shopping.dao.model.Unit;

import java.sql.SQLException;

/**
 * The database of the shopping list: the schema, and on a first start the units and the standard
 * categories.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	private static final String DATABASE_NAME = "shopping.db";

	/**
	 * Raising this number makes the helper call onUpgrade on databases that already exist.
	 */
	private static final int DATABASE_VERSION = 1;

	public DatabaseHelper(Context context) {
		// The null is the cursor factory, so SQLite's default factory is used.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			// Units and categories are created first. Goods refer to categories and units, and
			// purchases refer to goods and units.
			TableUtils.createTable(connectionSource, Unit.class);
			TableUtils.createTable(connectionSource, GoodsCategory.class);
			TableUtils.createTable(connectionSource, Good.class);
			TableUtils.createTable(connectionSource, Purchase.class);

			// Each seeded unit type gets exactly one default: pcs for COUNT, kg for MASS, l for
			// VOLUME and m for DISTANCE. SQUARE gets no unit at all, so getDefaultUnit returns
			// null for it on a fresh database.
			createUnit("pcs", "Pieces", 0, Unit.UnitType.COUNT, true);
			createUnit("pack", "Packs", 0, Unit.UnitType.COUNT, false);
			createUnit("kg", "Kilograms", 3, Unit.UnitType.MASS, true);
			createUnit("g", "Grams", 0, Unit.UnitType.MASS, false);
			createUnit("l", "Litres", 2, Unit.UnitType.VOLUME, true);
			createUnit("m", "Metres", 2, Unit.UnitType.DISTANCE, true);

			// A fresh database holds these seven standard categories, each with a file name as its
			// icon. The form test counts on seven rows.
			createCategory("Fruits", "fruits.png");
			createCategory("Vegetables", "vegetables.png");
			createCategory("Meat", "meat.png");
			createCategory("Dairy", "dairy.png");
			createCategory("Bakery", "bakery.png");
			createCategory("Drinks", "drinks.png");
			createCategory("Household", "household.png");
		} catch (SQLException e) {
			// onCreate cannot declare SQLException, so a failure is rethrown unchecked and
			// creation stops.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Version 1 is the only schema so far: there is nothing to upgrade from.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
	}

	public GoodsCategoriesDao getGoodsCategoriesDao() throws SQLException {
		return getDao(GoodsCategory.class);
	}

	public GoodsDao getGoodsDao() throws SQLException {
		return getDao(Good.class);
	}

	public UnitsDao getUnitsDao() throws SQLException {
		return getDao(Unit.class);
	}

	public PurchasesDao getPurchasesDao() throws SQLException {
		return getDao(Purchase.class);
	}

	private void createUnit(String name, String descr, int decimals, Unit.UnitType type, boolean isDefault) throws SQLException {
		Unit unit = new Unit();
		unit.setName(name);
		unit.setDescr(descr);
		unit.setDecimals(decimals);
		unit.setUnitType(type);
		unit.setIsDefault(isDefault);
		getUnitsDao().create(unit);
	}

	private void createCategory(String name, String icon) throws SQLException {
		GoodsCategory category = new GoodsCategory();
		category.setName(name);
		category.setIcon(icon);
		category.setStandard(true);
		getGoodsCategoriesDao().create(category);
	}
}
