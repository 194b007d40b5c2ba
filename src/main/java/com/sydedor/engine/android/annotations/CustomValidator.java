/*
 * Field annotation read at run time by DataLinkActivity.validate, which instantiates
 * validatorClass on every check; order ranks it against a MinLength on the same field, and
 * MinLength wins a tie.
 */
package com.sydedor.engine.android.annotations;

import com.sydedor.engine.android.validators.Validator;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The annotated field must pass the check of validatorClass.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface CustomValidator {
	int order();
	int errorMessageId();
	Class<? extends Validator> validatorClass();
}
