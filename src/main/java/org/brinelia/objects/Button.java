/*
 * Holds a button's position, size, label or image and press state, and draws itself through
 * BaseDisplay. Callers set left and top, call press and release as the pointer moves, test hits
 * with isUnderPointer and run onClick themselves.
 */
package org.brinelia.objects;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextPaint;

import org.brinelia.managers.DensityManager;
import org.brinelia.menu.Event;
import org.brinelia.utils.Font;
import org.brinelia.utils.Utils;
import org.brinelia.view.BaseDisplay;

/**
 * Icon button of a toolbar or text button of a message box, drawn at left/top. A button with
 * neither text nor image is hidden and takes no taps.
 */
public class Button {
	public int left;
	public int top;
	public Event onClick;

	private int width;
	private int height;
	private String text;
	private Bitmap image;
	private boolean pressed;
	private boolean toggled;
	private TextPaint font;

	/**
	 * A square icon button of finger-tip size.
	 */
	public Button() {
		this(DensityManager.getFingerTipSize(), DensityManager.getFingerTipSize());
	}

	public Button(int width, int height) {
		this.width = width;
		this.height = height;
		// The text is bold at 40% of the height: a 60 px button gets 24 px text.
		font = Utils.getFont(Font.TYPE_DEFAULT, Font.STYLE_BOLD, (int) (height * 0.4));
		font.setColor(Color.WHITE);
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public void setImage(Bitmap image) {
		this.image = image;
	}

	/**
	 * A toggled button is the current choice: drawn apart and never shown pressed.
	 */
	public void setToggled(boolean toggled) {
		this.toggled = toggled;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public void press() {
		if (!toggled)
			pressed = true;
	}

	public void release() {
		pressed = false;
	}

	public boolean isPressed() {
		return pressed;
	}

	public boolean isUnderPointer(int x, int y) {
		// The ranges are half-open: a 60 px button at left 0 takes x 0 to 59.
		return (text != null || image != null) && x >= left && x < left + width && y >= top && y < top + height;
	}

	public void render(BaseDisplay g) {
		// Only one background is drawn: pressed beats toggled, and an icon button in neither state
		// gets none.
		if (pressed) {
			g.fillRoundRect(left, top, width, height, 6, 0xFF4F7FB8);
		} else if (toggled) {
			g.fillRoundRect(left, top, width, height, 6, 0xFF2E4A2E);
			g.drawRoundRect(left, top, width - 1, height - 1, 6, 0xFF7FC07F);
		} else if (text != null) {
			g.fillRoundRect(left, top, width, height, 6, 0xFF3C3C3B);
		}
		if (text != null) {
			// The outline uses width - 1 and height - 1 so its right and bottom edges stay inside
			// the button.
			g.drawRoundRect(left, top, width - 1, height - 1, 6, 0xFF6A6A6A);
			String shownText = Utils.cutText(text, font, width - 10);
			// The text is first cut 10 px short of the width. Example: width 200 and text 80 px
			// wide put the text at left + 60.
			g.drawString(shownText, left + (int) (width - font.measureText(shownText)) / 2, top + (int) (height - font.getTextSize()) / 2, font);
		}
		if (image != null) {
			g.drawImage(image, left + (width - image.getWidth()) / 2, top + (height - image.getHeight()) / 2);
		}
	}
}
