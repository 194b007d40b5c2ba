/*
 * Formats a BigDecimal as text with a fixed number of fraction digits, using '.' as separator and
 * no digit grouping whatever the locale.
 */
package com.sydedor.shopping.utils;

import android.annotation.SuppressLint;
import android.os.Build;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class DecimalUtils {
	@SuppressLint("NewApi")
	public static String makeFormatString(BigDecimal value, int numbers) {
		// A null value prints as zero, e.g. "0.00" for two digits.
		if (value == null) {
			value = BigDecimal.ZERO;
		}
		// ROUND_DOWN truncates toward zero: 12.789 with two digits becomes 12.78 and -1.239
		// becomes -1.23.
		value = value.setScale(numbers, BigDecimal.ROUND_DOWN);
		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(numbers);
		df.setMinimumFractionDigits(numbers);
		DecimalFormatSymbols format;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
			format = new DecimalFormatSymbols();
		} else {
			format = DecimalFormatSymbols.getInstance();
		}
		format.setDecimalSeparator('.');
		df.setDecimalFormatSymbols(format);
		df.setGroupingUsed(false);
		return df.format(value);
	}    
}
