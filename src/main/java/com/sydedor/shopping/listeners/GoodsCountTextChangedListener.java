package com.sydedor.shopping.listeners;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps a typed count one that new BigDecimal accepts: a comma becomes the point, other
 * characters and a second point are dropped, and a leading point gets a zero before it.
 */
public class GoodsCountTextChangedListener implements TextWatcher {

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		StringBuilder text = new StringBuilder();
		boolean point = false;
		for (char c : s.toString().toCharArray()) {
			if (c >= '0' && c <= '9') {
				text.append(c);
			} else if ((c == '.' || c == ',') && !point) {
				point = true;
				text.append(text.length() == 0 ? "0." : ".");
			}
		}
		if (!text.toString().equals(s.toString())) {
			s.replace(0, s.length(), text);
		}
	}
}
