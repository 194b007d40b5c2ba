/*
 * Form for a unit's name, description, decimals, type and default flag, in the add or edit state
 * that UnitsController reads from the intent. onCreate fills the type spinner. It then either
 * copies the unit passed in the intent into the fields or sets the default decimals, and wires
 * Cancel and Save to the controller. The validation annotations make the inherited checks run on
 * each text change, and onValidationResult keeps Save enabled only while they all pass.
 * createFromUi turns the fields back into a Unit.
 */
package com.sydedor.shopping.activities;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.sydedor.engine.android.annotations.CustomValidator;
import com.sydedor.engine.android.annotations.MinLength;
import com.sydedor.engine.android.validators.ValidationErrorList;
import com.sydedor.shopping.R;
import com.sydedor.shopping.controllers.UnitsController;
import com.sydedor.shopping.dao.model.Unit;
import com.sydedor.shopping.validators.UnitDecimalsValidator;

import roboguice.inject.InjectView;

/**
 * Form for adding (state 2) or editing (state 3) a unit.
 */
public class UnitsFormActivity extends BaseActivity {

	/**
	 * The names of the unit types, in the order of Unit.UnitType.
	 */
	private static final int[] UNIT_TYPE_NAMES = { R.string.unitsFmUnitTypeMass, R.string.unitsFmUnitTypeDistance,
			R.string.unitsFmUnitTypeSquare, R.string.unitsFmUnitTypeVolume, R.string.unitsFmUnitTypeCount };

	/**
	 * A minimum length of 1 on the trimmed text means a blank or spaces-only name fails.
	 */
	@MinLength(order=0, minLength=1, errorMessageId=R.string.unitsFmErrorSpecifyName)
	@InjectView(R.id.unitsFmNameEdit) private EditText nameEdit;

	@MinLength(order=0, minLength=1, errorMessageId=R.string.unitsFmErrorSpecifyDescr)
	@InjectView(R.id.unitsFmDescrEdit) private EditText descrEdit;

	/**
	 * The blank check at order 0 runs first, and the format check at order 1 runs only when the
	 * text is not blank, so the field shows at most one message.
	 */
	@MinLength(order=0, minLength=1, errorMessageId=R.string.unitsFmErrorSpecifyDecimals)
	@CustomValidator(order=1, errorMessageId=R.string.unitsFmErrorDecimalsWrongFormat,
		validatorClass=UnitDecimalsValidator.class)
	@InjectView(R.id.unitsFmDecimalsEdit) private EditText decimalsEdit;
	@InjectView(R.id.unitsFmUnitType) private Spinner unitTypeSpinner;
	@InjectView(R.id.unitsFmIsDefault) private CheckBox isDefaultCheck;

	@InjectView(R.id.formButtonCancel) private Button cancelButton;
	@InjectView(R.id.formButtonSave) private Button saveButton;

	private UnitsController controller;

	@Override
	protected void onCreate(final Bundle savedInstanceState) throws RuntimeException {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.units_form);

		controller = new UnitsController(this);

		String[] typeNames = new String[UNIT_TYPE_NAMES.length];
		for (int i = 0; i < typeNames.length; i++) {
			typeNames[i] = getString(UNIT_TYPE_NAMES[i]);
		}
		ArrayAdapter<String> typesAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, typeNames);
		typesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		unitTypeSpinner.setAdapter(typesAdapter);

		switch (controller.getState()) {
		case 3:
			setTitle(R.string.unitsFmTitleEdit);

			// The unit arrives as a Serializable under the controller's objectToEdit key, becomes
			// the controller's model (which an update needs for its id), and fills the views.
			Unit model = (Unit) getIntent().getSerializableExtra("com.sydedor.engine.android.controllers.BaseController.objectToEdit");
			controller.setModel(model);
			nameEdit.setText(model.getName());
			descrEdit.setText(model.getDescr());
			decimalsEdit.setText(Integer.toString(model.getDecimals()));
			// The spinner position is the UnitType ordinal, which holds only while UNIT_TYPE_NAMES
			// lists the names in the enum's order.
			unitTypeSpinner.setSelection(model.getUnitType().ordinal());
			isDefaultCheck.setChecked(model.getIsDefault());

			cancelButton.requestFocus();
			break;
		case 2:
			setTitle(R.string.unitsFmTitleAdd);
			// Only the decimals field starts with text, from a string resource; name and
			// description stay empty, so the first validation run still reports errors.
			decimalsEdit.setText(R.string.unitsFmDecimalsDefault);

			nameEdit.requestFocus();
			break;
		default:
			throw new IllegalStateException("Activity " + getClass().getSimpleName() + " parameter "
					+ "com.sydedor.engine.android.controllers.BaseController.state" + " has unsupported value: "
					+ Integer.toString(controller.getState()) + " or wasn't supplied at all");
		}

		cancelButton.setOnClickListener(controller.getCancelButtonOnClickListener());
		saveButton.setOnClickListener(controller.getSaveButtonOnClickListener(null));

		// In edit state, the setText calls above have already run validate through the field
		// watchers. Null disables Save again until the run in onPostCreate, which follows
		// onCreate.
		onValidationResult(null);
	}

	/**
	 * Builds a unit model from the form fields.
	 */
	public Unit createFromUi() {
		Unit model = new Unit();
		model.setName(nameEdit.getText().toString().trim());
		model.setDescr(descrEdit.getText().toString().trim());
		// parseInt throws on non-numeric text; Save, which builds the model, is enabled only after
		// validation passes.
		model.setDecimals(Integer.parseInt(decimalsEdit.getText().toString().trim()));
		// The selected position maps back to UnitType by ordinal, the reverse of setSelection in
		// onCreate.
		model.setUnitType(Unit.UnitType.values()[unitTypeSpinner.getSelectedItemPosition()]);
		model.setIsDefault(isDefaultCheck.isChecked());
		return model;
	}

	/**
	 * Save is enabled only while the last validation run found no errors.
	 */
	@Override
	public void onValidationResult(final ValidationErrorList errorList) {
		// Null, as passed from onCreate, disables Save; a list with no errors enables it.
		saveButton.setEnabled(errorList != null && errorList.getErrors().size() == 0);
	}
}
