/*
 * Draws a reading-status strip into an offscreen ARGB bitmap sized in the constructor and copies
 * it onto the display at the public x, y. Callers set the read percentage, then render() repaints
 * the whole bitmap and flushes it: the background, a 2-pixel progress line, the percentage text,
 * and the battery charge as text and icon. clear() repaints the bitmap in the page colour instead.
 * Because the bitmap persists, flush() alone puts the last state back without recomputing
 * anything.
 */
package org.brinelia.view.components;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;

import java.util.Locale;

import org.brinelia.Brinelia;
import org.brinelia.managers.DensityManager;
import org.brinelia.managers.SettingsManager;
import org.brinelia.utils.Font;
import org.brinelia.utils.Utils;
import org.brinelia.view.BaseDisplay;

/**
 * Status line under the page: the read percentage on the left with a progress line along the top,
 * the battery on the right. The bar is drawn into its own bitmap, so flush() can put the last one
 * back on the display.
 */
public class BookViewStatus {
	// the one size there is: text about a third of an icon high
	public static int STATUS_SMALL = 0;

	private static final int BACKGROUND = 0xff303030;
	private static final int TEXT = 0xffe0e0e0;
	private static final int PROGRESS = 0xff4a90d9;

	public int x;
	public int y;
	public int height;

	private BaseDisplay display;
	private int width;
	private double readPosition;
	private TextPaint font;
	private Bitmap image;
	private Canvas canvas;

	public BookViewStatus(BaseDisplay display, int width, int type) {
		this.display = display;
		this.width = width;
		// Text size is 30% of the icon size and the bar is 1.5 text heights tall: an icon size of
		// 60 gives 18-pixel text and a height of 27, so pad below is 9.
		font = Utils.getFont(Font.TYPE_DEFAULT, Font.STYLE_NORMAL, (int) (DensityManager.getIconSize() * 0.3));
		font.setColor(TEXT);
		height = (int) (font.getTextSize() * 1.5);
		image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(image);
	}

	/**
	 * percent: 0..100
	 */
	public void setReadPosition(double percent) {
		readPosition = percent;
	}

	public void render() {
		canvas.drawColor(BACKGROUND);
		Paint paint = new Paint();
		paint.setColor(PROGRESS);
		// The progress line spans width * percent / 100, e.g. 80 pixels at 25% on a 320-wide bar.
		canvas.drawRect(0, 0, (float) (width * readPosition / 100), 2, paint);

		float baseline = (height + font.getTextSize()) / 2 - font.getFontMetrics().descent;
		int pad = height / 3;
		canvas.drawText(String.format(Locale.US, "%.1f%%", readPosition), pad, baseline, font);

		// the charge in percent, at most 100
		int charge = Math.min(100, Brinelia.getBatteryCharge());
		String text = charge + "%";
		float textX = width - pad - font.measureText(text);
		canvas.drawText(text, textX, baseline, font);

		// battery: outline, cap and a fill as long as the charge
		int bw = height;
		int bh = height / 2;
		// The icon sits one pad left of the charge text, so its place shifts with the measured
		// width of that text.
		float bx = textX - pad - bw;
		float by = (height - bh) / 2f;
		paint.setColor(TEXT);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(bx, by, bx + bw, by + bh, paint);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(bx + bw, by + bh / 3f, bx + bw + 2, by + bh * 2 / 3f, paint);
		// The fill is inset 2 pixels and scaled to the charge: with bw 27 at 80% it is 23 * 0.8 =
		// 18.4 pixels wide.
		canvas.drawRect(bx + 2, by + 2, bx + 2 + (bw - 4) * charge / 100f, by + bh - 2, paint);
		flush();
	}

	/**
	 * An empty bar in the page colour, e.g. under the cover pages.
	 */
	public void clear() {
		canvas.drawColor(SettingsManager.instance.getSettings().pageColor);
		flush();
	}

	public void flush() {
		display.drawImage(image, x, y);
	}
}
