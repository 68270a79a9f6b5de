/*
 * Keeps a checked flag and mirrors it in the row icon.
 */
package org.brinelia.menu;

import org.brinelia.utils.UI;
import org.mitatia.R;

/**
 * An on/off row. A click toggles the state first, so the click event reads the new value.
 */
public class Switch extends Label {
	private boolean checked;

	public Switch() {
		setChecked(false);
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		// The icon is set together with the state, so any caller of setChecked keeps the two in
		// step.
		setIcon(UI.getImage(checked ? R.drawable.checked : R.drawable.unchecked));
	}

	@Override
	public void click(int x, int y) throws Exception {
		setChecked(!checked);
		super.click(x, y);
	}
}
