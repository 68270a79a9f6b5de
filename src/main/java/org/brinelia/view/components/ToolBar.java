/*
 * Holds the current row of toolbar buttons, lays them out again whenever the width or the set
 * changes, and routes pointer events to them. A press marks the hit button, drags switch its
 * pressed look and a release clears it. click runs the onClick of the first hit button. render
 * paints the strip, its bottom line and each button.
 */
package org.brinelia.view.components;

import java.util.ArrayList;
import java.util.List;

import org.brinelia.managers.DensityManager;
import org.brinelia.objects.Button;
import org.brinelia.view.BaseDisplay;

/**
 * Strip at the top of the reader, y in [0, height), with its buttons spread evenly in one row.
 */
public class ToolBar {
	public int height;

	private BaseDisplay display;
	private int width;
	private List<Button> buttons = new ArrayList<Button>();
	private Button pressed;

	public ToolBar(BaseDisplay display) {
		this.display = display;
		height = DensityManager.getFingerTipSize() + 10;
	}

	public void setWidth(int width) {
		this.width = width;
		layout();
	}

	public void newSet(List<Button> set) {
		buttons = set;
		// Forgetting the pressed button keeps a later drag or release from touching a button of
		// the old set.
		pressed = null;
		layout();
	}

	/**
	 * Swaps in a sub-set (e.g. the rotate choices) in place of the shown buttons.
	 */
	public void nextSet(List<Button> set) {
		newSet(set);
	}

	private void layout() {
		if (buttons.isEmpty())
			return;
		int cell = width / buttons.size();
		for (int i = 0; i < buttons.size(); i++) {
			Button b = buttons.get(i);
			// Each button is centred in an equal cell: width 320 and four buttons give cells of
			// 80, so a 48-wide button i starts at i * 80 + 16.
			b.left = i * cell + (cell - b.getWidth()) / 2;
			b.top = (height - b.getHeight()) / 2;
		}
	}

	/**
	 * Runs the hit button's onClick; toggled buttons have none. The handler may swap the set, so
	 * the loop ends with it.
	 */
	public void click(int x, int y) throws Exception {
		for (Button b : buttons) {
			if (b.isUnderPointer(x, y) && b.onClick != null) {
				b.onClick.execute();
				return;
			}
		}
	}

	public void pointerPressed(int x, int y) {
		for (Button b : buttons) {
			// Buttons without onClick never take the pressed look.
			if (b.isUnderPointer(x, y) && b.onClick != null) {
				b.press();
				pressed = b;
				return;
			}
		}
	}

	/**
	 * The pressed look follows the pointer off and back onto the pressed button.
	 */
	public void pointerDragged(int x, int y) {
		if (pressed != null) {
			if (pressed.isUnderPointer(x, y))
				pressed.press();
			else
				pressed.release();
		}
	}

	public void pointerReleased(int x, int y) {
		if (pressed != null) {
			pressed.release();
			pressed = null;
		}
	}

	public void render() {
		display.fillRect(0, 0, width, height, 0xFF1E1E1D);
		display.drawLine(0, height - 1, width, height - 1, 0xFF555555);
		for (Button b : buttons) {
			b.render(display);
		}
	}
}
