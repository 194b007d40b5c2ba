/*
 * Holds a static options-menu method whose body is empty, so calling it has no effect.
 */
package com.sydedor.shopping.utils;

public class MenuConfiguration {
	public static void configureOptionsMenu() {
	}
}
