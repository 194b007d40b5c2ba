/*
 * Guice module whose configure is empty, so it adds no bindings.
 */
package com.sydedor.shopping.utils;

import com.google.inject.AbstractModule;

public class RoboModule extends AbstractModule {

	@Override
	protected void configure() {		
	}

}
