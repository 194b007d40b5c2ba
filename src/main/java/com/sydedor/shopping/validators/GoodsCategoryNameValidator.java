package com.sydedor.shopping.validators;

import android.widget.TextView;

import com.sydedor.engine.android.activities.DataLinkActivity;
import com.sydedor.engine.android.validators.Validator;
import com.sydedor.shopping.dao.db.DatabaseHelper;

import java.sql.SQLException;

/**
 * No other category has this name; the category being edited has its id in the field's tag.
 */
public class GoodsCategoryNameValidator implements Validator {
	@Override
	public boolean isValid(DataLinkActivity<?> activity, TextView field) {
		try {
			return !((DatabaseHelper) activity.getDaoHelper()).getGoodsCategoriesDao()
					.isNameAlreadyExists(field.getText().toString().trim(), (Integer) field.getTag());
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
