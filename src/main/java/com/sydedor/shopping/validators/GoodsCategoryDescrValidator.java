package com.sydedor.shopping.validators;

import android.widget.TextView;

import com.sydedor.engine.android.activities.DataLinkActivity;
import com.sydedor.engine.android.validators.Validator;
import com.sydedor.shopping.dao.db.DatabaseHelper;

import java.sql.SQLException;

/**
 * A description, when given, belongs to no other category; the category being edited has its id
 * in the field's tag.
 */
public class GoodsCategoryDescrValidator implements Validator {
	@Override
	public boolean isValid(DataLinkActivity<?> activity, TextView field) {
		String descr = field.getText().toString().trim();
		try {
			return descr.length() == 0 || !((DatabaseHelper) activity.getDaoHelper()).getGoodsCategoriesDao()
					.isDescrAlreadyExists(descr, (Integer) field.getTag());
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
