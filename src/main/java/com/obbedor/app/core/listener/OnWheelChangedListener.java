/*
 * Callback given a wheel's previous and new value when it changes.
 */
package com.obbedor.app.core.listener;

import com.obbedor.app.core.views.WheelView;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
