package com.sydedor.shopping.dao;

import android.database.Cursor;

import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.StatementBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.CompiledStatement;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;

import java.sql.SQLException;

/**
 * What the DAOs of the app share: records are soft-deleted (the deleted column) and lists are
 * read as cursors with an _id column.
 */
public class BaseDao<T> extends BaseDaoImpl<T, Integer> {

	protected BaseDao(ConnectionSource connectionSource, Class<T> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	/**
	 * Runs a select whose ? placeholders take args in order.
	 */
	protected Cursor rawCursor(String sql, String... args) throws SQLException {
		DatabaseConnection connection = getConnectionSource().getReadOnlyConnection(getTableName());
		try {
			CompiledStatement statement = connection.compileStatement(sql, StatementBuilder.StatementType.SELECT,
					new FieldType[0], DatabaseConnection.DEFAULT_RESULT_FLAGS, false);
			for (int i = 0; i < args.length; i++) {
				statement.setObject(i, args[i], SqlType.STRING);
			}
			return ((AndroidDatabaseResults) statement.runQuery(null)).getRawCursor();
		} finally {
			getConnectionSource().releaseConnection(connection);
		}
	}

	public void softDelete(Integer id) throws SQLException {
		UpdateBuilder<T, Integer> builder = updateBuilder();
		builder.updateColumnValue("deleted", true);
		builder.where().idEq(id);
		builder.update();
	}

	/**
	 * True when a record that is not deleted, other than the one with excludeId, has this value.
	 */
	protected boolean isValueAlreadyExists(String column, String value, Integer excludeId) throws SQLException {
		QueryBuilder<T, Integer> builder = queryBuilder();
		Where<T, Integer> where = builder.where().eq(column, new SelectArg(value)).and().eq("deleted", false);
		if (excludeId != null) {
			where.and().ne("_id", excludeId);
		}
		return builder.countOf() > 0;
	}

	/**
	 * The value for a LIKE that finds filter anywhere in a name; a null filter finds all.
	 */
	protected static String likeArg(String filter) {
		return "%" + (filter != null ? filter.trim() : "") + "%";
	}
}
