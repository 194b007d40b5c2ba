/*
 * Shows a form to add or edit one goods category, choosing the mode from the controller's state:
 * state 3 fills the fields from a model passed in the launching intent, state 2 starts empty, and
 * any other value throws. The name and description fields carry validation annotations, and
 * onValidationResult turns each validation result into the Save button's enabled flag. The icon
 * ImageView's tag holds the chosen icon name. It is set when the form loads and again by taps in
 * the icon grid. createFromUi reads the trimmed texts and that tag into a new model.
 */
package com.sydedor.shopping.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.sydedor.engine.android.annotations.CustomValidator;
import com.sydedor.engine.android.annotations.MinLength;
import com.sydedor.engine.android.validators.ValidationErrorList;
import com.sydedor.shopping.R;
import com.sydedor.shopping.adapters.IconsGalleryAdapter;
import com.sydedor.shopping.controllers.GoodsCategoriesController;
import com.sydedor.shopping.dao.model.GoodsCategory;
import com.sydedor.shopping.tasks.LoadIconTask;
import com.sydedor.shopping.validators.GoodsCategoryDescrValidator;
import com.sydedor.shopping.validators.GoodsCategoryNameValidator;

import roboguice.inject.InjectView;

/**
 * Form for Goods categories of Goods-Categories master-detail relations.
 */
public class GoodsCategoriesFormActivity extends BaseActivity {
	
	//region Properties
	
	@MinLength(order=0, minLength=1, errorMessageId=R.string.goodsCategoriesFmErrorSpecifyName)
	@CustomValidator(order=1, errorMessageId=R.string.goodsCategoriesFmErrorAlreadyExists, 
		validatorClass=GoodsCategoryNameValidator.class)
	@InjectView(R.id.goodsCategoriesFmNameEdit) private EditText nameEdit;

	/**
	 * Description has only the custom check and no minimum length, so it may be left empty.
	 */
	@CustomValidator(order=1, errorMessageId=R.string.goodsCategoriesFmErrorAlreadyExists, 
		validatorClass=GoodsCategoryDescrValidator.class)
	@InjectView(R.id.goodsCategoriesFmDescrEdit) private EditText descrEdit;
	/**
	 * Its tag is the icon name that createFromUi saves. It stays null until an icon is loaded or
	 * picked.
	 */
	@InjectView(R.id.goodsCategoriesFmIcon) private ImageView icon;
	@InjectView(R.id.goodsCategoriesFmIconsGallery) private GridView iconsGallery;
	//endregion
	
	//region Buttons
	
	@InjectView(R.id.formButtonCancel) private Button cancelButton;
	@InjectView(R.id.formButtonSave)  private Button saveButton;
	//endregion
	
	private GoodsCategoriesController controller;
	
	/**
	 * Called when the activity is first created.
	 */
	@Override
    protected void onCreate(final Bundle savedInstanceState) throws RuntimeException {

		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.goods_categories_form);

        controller = new GoodsCategoriesController(this);
        
        // Set activity title based on which control were we running from and bring the keyboard
        switch (controller.getState()){
        case 3:
        	setTitle(R.string.goodsCategoriesFmTitleEdit);
        	
        	// The model must arrive as a Serializable extra under this key. The lines below use it
        	// directly, so a missing extra makes creation throw.
        	GoodsCategory model = (GoodsCategory) this.getIntent().getSerializableExtra("com.sydedor.engine.android.controllers.BaseController.objectToEdit");
        	controller.setModel(model);
            nameEdit.setText(model.getName());
            nameEdit.setTag(model.getId());
            descrEdit.setText(model.getDescr());
            descrEdit.setTag(model.getId());
            
            icon.setTag(model.getIcon());
            
            // Without an icon a placeholder drawable is shown and the tag stays null, so saving
            // keeps no icon unless one is picked.
            if (model.getIcon() != null){
	            LoadIconTask task = new LoadIconTask();
	            task.loadIcon(icon, model.getIcon(), 1, false, getApplicationContext());
            }
            else
	            icon.setImageResource(R.drawable.nothing);

            // Edit mode puts focus on Cancel, while add mode focuses the name field.
            cancelButton.requestFocus();
            
        	break;
        case 2:

	        setTitle(R.string.goodsCategoriesFmTitleAdd); // Set title on create activity form
	        
	        nameEdit.requestFocus();
        	
        	break;
        // Any state other than 2 or 3, including none at all, aborts creation with the value in
        // the message.
        default:
            throw new IllegalStateException(
        		"Activity ".concat(this.getClass().getSimpleName())
        		.concat(" parameter ")
        		.concat("com.sydedor.engine.android.controllers.BaseController.state")
        		.concat(" has unsupported value: ")
        		.concat(Integer.toString(controller.getState()))
        		.concat(" or wasn't supplied at all")
	    	);
        }	
        
        cancelButton.setOnClickListener(controller.getCancelButtonOnClickListener());
        saveButton.setOnClickListener(controller.getSaveButtonOnClickListener(null));
        
        iconsGallery.setAdapter(new IconsGalleryAdapter(getApplicationContext()));
        // A tap swaps both the shown icon and the tag, so the next createFromUi picks up the new
        // name.
        iconsGallery.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {
				String iconName = (String) iconsGallery.getAdapter().getItem(position);
				icon.setTag(iconName);
	            LoadIconTask task = new LoadIconTask();
	            task.loadIcon(icon, iconName, 1, false, getApplicationContext());
				
			}
        	
        });
        
        // Null counts as invalid, so Save starts disabled until a validation run reports an empty
        // error list.
        onValidationResult(null);
	}
	
	/**
	 * Builds a goods category model from the form fields.
	 */
	public GoodsCategory createFromUi(){
		// Only name, description and icon name are copied, with texts trimmed; for example " Dairy
		// " becomes "Dairy". No id is set on this model.
		GoodsCategory model = new GoodsCategory();
		model.setName(nameEdit.getText().toString().trim());
		model.setDescr(descrEdit.getText().toString().trim());
		model.setIcon((String) icon.getTag());
		return model;
	}
	
	/**
	 * Define business logic for enabling/disabling Save button, depending on validation status
	 */
	@Override
	public void onValidationResult(final ValidationErrorList errorList) {
    	// Save is enabled only for a non-null list with zero errors, so a single error or a null
    	// list disables it.
    	final boolean valid = errorList != null && errorList.getErrors().size() == 0;
    	saveButton.setEnabled(valid);
	}
}
