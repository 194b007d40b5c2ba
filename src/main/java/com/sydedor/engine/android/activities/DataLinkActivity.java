package com.sydedor.engine.android.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.sydedor.engine.android.annotations.CustomValidator;
import com.sydedor.engine.android.annotations.MinLength;
import com.sydedor.engine.android.validators.ValidationErrorList;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import roboguice.activity.RoboActivity;

/**
 * Activity linked to the database through the ORMLite helper H. Text fields annotated with
 * MinLength or CustomValidator are validated each time a text changes, and every run is handed to
 * onValidationResult.
 */
public class DataLinkActivity<H extends OrmLiteSqliteOpenHelper> extends RoboActivity {

	private H daoHelper;

	private final List<Field> validatedFields = new ArrayList<Field>();

	/**
	 * The helper class is the type argument H that a subclass gives.
	 */
	@SuppressWarnings("unchecked")
	public H getDaoHelper() {
		if (daoHelper == null) {
			for (Class<?> c = getClass(); daoHelper == null; c = c.getSuperclass()) {
				Type type = c.getGenericSuperclass();
				if (type instanceof ParameterizedType) {
					Type helperType = ((ParameterizedType) type).getActualTypeArguments()[0];
					daoHelper = (H) OpenHelperManager.getHelper(this, (Class<H>) helperType);
				}
			}
		}
		return daoHelper;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (daoHelper != null) {
			OpenHelperManager.releaseHelper();
			daoHelper = null;
		}
	}

	/**
	 * Views are injected by now: the annotated fields get their text watchers.
	 */
	@Override
	public void onContentChanged() {
		super.onContentChanged();
		validatedFields.clear();
		for (Class<?> c = getClass(); c != DataLinkActivity.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (field.isAnnotationPresent(MinLength.class) || field.isAnnotationPresent(CustomValidator.class)) {
					field.setAccessible(true);
					validatedFields.add(field);
					getField(field).addTextChangedListener(new TextWatcher() {
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						}

						public void onTextChanged(CharSequence s, int start, int before, int count) {
						}

						public void afterTextChanged(Editable s) {
							validate();
						}
					});
				}
			}
		}
	}

	/**
	 * A first run once the fields are filled, so that a form opened on valid data can be saved.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (!validatedFields.isEmpty()) {
			validate();
		}
	}

	/**
	 * Checks every annotated field in the order its annotations give; the first failure of a field
	 * is shown on it and added to the list.
	 */
	public void validate() {
		ValidationErrorList errorList = new ValidationErrorList();
		for (Field field : validatedFields) {
			TextView view = getField(field);
			MinLength minLength = field.getAnnotation(MinLength.class);
			CustomValidator custom = field.getAnnotation(CustomValidator.class);
			boolean minLengthFirst = custom == null || (minLength != null && minLength.order() <= custom.order());
			Integer errorId = minLengthFirst ? checkMinLength(minLength, view) : checkCustom(custom, view);
			if (errorId == null) {
				errorId = minLengthFirst ? checkCustom(custom, view) : checkMinLength(minLength, view);
			}
			String error = errorId != null ? getString(errorId) : null;
			view.setError(error);
			if (error != null) {
				errorList.getErrors().add(error);
			}
		}
		onValidationResult(errorList);
	}

	/**
	 * Called with the result of each validation run; forms enable their controls from it.
	 */
	public void onValidationResult(ValidationErrorList errorList) {
	}

	private Integer checkMinLength(MinLength minLength, TextView view) {
		if (minLength != null && view.getText().toString().trim().length() < minLength.minLength()) {
			return minLength.errorMessageId();
		}
		return null;
	}

	private Integer checkCustom(CustomValidator custom, TextView view) {
		try {
			if (custom != null && !custom.validatorClass().newInstance().isValid(this, view)) {
				return custom.errorMessageId();
			}
			return null;
		} catch (InstantiationException e) {
			throw new IllegalStateException(e);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private TextView getField(Field field) {
		try {
			return (TextView) field.get(this);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
