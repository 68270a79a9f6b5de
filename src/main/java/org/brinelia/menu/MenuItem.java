/*
 * Base class for menu rows. The menu view sets y and calls render. click runs the row's event and
 * ignores the coordinates here. Subclasses override render and click to add content and behaviour.
 */
package org.brinelia.menu;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.brinelia.managers.DensityManager;

/**
 * A menu row: its size, its place on the canvas (set by the menu view), the click action, and the
 * row background with the pressed state and the expand arrow. Subclasses draw their content on top.
 */
public class MenuItem {
	/**
	 * The menu this row was added to; Select returns to it.
	 */
	Menu menu;
	private int width;
	private int height;
	private int y;
	private boolean expandable;
	private boolean selected;
	private Event clickEvent;

	public MenuItem() {
		// Rows are one finger-tip tall by default; Separator sets its own height.
		height = DensityManager.getFingerTipSize();
		// Overridable on purpose: Label updates its text width from here.
		setWidth(DensityManager.getScreenWidth());
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * The row height without the 1 px divider at its bottom; content is centred in it.
	 */
	public int getMenuItemHeight() {
		return height - 1;
	}

	/**
	 * Top of the row on the canvas it is rendered to.
	 */
	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public boolean isExpandable() {
		return expandable;
	}

	public void setExpandable(boolean expandable) {
		this.expandable = expandable;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setClickEvent(Event clickEvent) {
		this.clickEvent = clickEvent;
	}

	public void click(int x, int y) throws Exception {
		// A row without an event ignores clicks.
		if (clickEvent != null)
			clickEvent.execute();
	}

	/**
	 * Called when the menu holding this row is dropped. Nothing to release here; subclasses drop
	 * their links.
	 */
	public void destroy() {
	}

	public void render(Canvas c) throws Exception {
		Paint p = new Paint();
		p.setColor(selected ? 0xFF0F72D0 : 0xFFF7F7F7);
		c.drawRect(0, y, width, y + height, p);
		// The divider is drawn over the bottom pixel of the row's background.
		p.setColor(0xFFD0D0D0);
		c.drawLine(0, y + height - 1, width, y + height - 1, p);

		if (isExpandable()) {
			// A chevron centred in the 20 px Label keeps free, 10 px from the right edge.
			int cx = width - 20;
			// Example: y 100 and height 60 give an item height of 59 and cy 129. With width 480
			// the chevron spans x 457 to 463 and y 123 to 135.
			int cy = y + getMenuItemHeight() / 2;
			p.setColor(selected ? Color.WHITE : 0xFF737373);
			p.setStrokeWidth(2);
			p.setAntiAlias(true);
			c.drawLine(cx - 3, cy - 6, cx + 3, cy, p);
			c.drawLine(cx + 3, cy, cx - 3, cy + 6, p);
		}
	}
}
