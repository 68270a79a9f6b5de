/*
 * Draws a bold header row whose text size comes from the icon size, with the text clipped to fit
 * the row.
 */
package org.brinelia.menu;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;

import org.brinelia.managers.DensityManager;
import org.brinelia.utils.Font;
import org.brinelia.utils.Utils;

/**
 * A section header between rows. It has no click event and never shows pressed.
 */
public class Separator extends MenuItem {
	private String text;
	private TextPaint font;

	public Separator() {
		font = Utils.getFont(Font.TYPE_DEFAULT, Font.STYLE_BOLD, (int) (DensityManager.getIconSize() * 0.3));
		font.setColor(0xFF505050);
		// The height is twice the text size, which leaves room above and below the text.
		setHeight((int) (font.getTextSize() * 2));
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public void setSelected(boolean selected) {
	}

	@Override
	public void render(Canvas c) throws Exception {
		Paint p = new Paint();
		p.setColor(0xFFD6D6D6);
		c.drawRect(0, getY(), getWidth(), getY() + getHeight(), p);
		if (text != null) {
			float top = (getHeight() - font.getTextSize()) / 2;
			// Example: text size 20 gives height 40 and top 10, so the baseline sits at y + 30
			// minus the descent. The text starts at x 10 and is cut 20 px short of the width.
			c.drawText(Utils.cutText(text, font, getWidth() - 20), 10, getY() + top + font.getTextSize() - font.getFontMetrics().descent, font);
		}
	}
}
