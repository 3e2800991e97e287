package com.obbedor.app.core.listener;

import android.text.InputType;
import android.text.method.NumberKeyListener;

/**
 * Key listener for whole numbers: accepts the digits 0-9 only and asks for the numeric keypad.
 */
public class IntegerKeyListener extends NumberKeyListener {

	private static final char[] DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };

	@Override
	protected char[] getAcceptedChars() {
		// With no sign and no decimal point, negative and fractional values cannot be typed.
		return DIGITS;
	}

	@Override
	public int getInputType() {
		return InputType.TYPE_CLASS_NUMBER;
	}
}
