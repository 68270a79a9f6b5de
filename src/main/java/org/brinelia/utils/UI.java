/*
 * Loads bitmaps once and keeps them in a static map keyed by name, with resource ids under an
 * "id:" prefix so they don't meet asset names. It also draws a title cover and progress bars. init
 * must run first, as both getImage methods read the stored Resources.
 */
package org.brinelia.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.brinelia.managers.DensityManager;

/**
 * Images from the drawable resources and assets/images, cached, and small generated pictures.
 */
public class UI {
	private static Resources resources;
	/**
	 * Never emptied: every loaded image stays for the life of the class.
	 */
	private static Map<String, CachedImage> cache = new HashMap<String, CachedImage>();

	public static void init(Resources res) {
		resources = res;
	}

	public static synchronized Bitmap getImage(int id) {
		CachedImage cached = cache.get("id:" + id);
		if (cached == null) {
			cached = new CachedImage("id:" + id);
			cached.image = BitmapFactory.decodeResource(resources, id);
			cache.put(cached.key, cached);
		}
		return cached.image;
	}

	/**
	 * Reads assets/images/<name>.png. A missing file is printed and gives null.
	 */
	public static synchronized Bitmap getImage(String name) {
		CachedImage cached = cache.get(name);
		if (cached == null) {
			cached = new CachedImage(name);
			try {
				InputStream in = resources.getAssets().open("images/" + name + ".png");
				cached.image = BitmapFactory.decodeStream(in);
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Cached even when loading failed, so later calls return null at once without opening
			// the asset again.
			cache.put(name, cached);
		}
		return cached.image;
	}

	/**
	 * A new mutable cover of the library cover size with the title written on it.
	 */
	public static Bitmap getBookCover(String title) {
		// Example: a fingertip size of 52 gives height 78 and width 60, so the font size is max(8,
		// 10) = 10 and lines may be 54 px wide.
		int height = (int) (DensityManager.getFingerTipSize() * 1.5);
		int width = (int) (height / 1.3);
		Bitmap cover = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(cover);
		canvas.drawColor(0xFF5B4A3A);
		TextPaint font = Utils.getFont(Font.TYPE_DEFAULT, Font.STYLE_BOLD, Math.max(8, width / 6));
		font.setColor(0xFFEEE3C8);
		String[] lines = Utils.splitToLines(title, font, width - 6);
		if (lines != null) {
			float y = 4 + font.getTextSize();
			for (String line : lines) {
				// Stops once a baseline would fall lower than 4 px above the bottom edge; each
				// drawn line is also cut to the width.
				if (y > height - 4)
					break;
				canvas.drawText(Utils.cutText(line, font, width - 6), 3, y, font);
				y += font.getTextSize() + 1;
			}
		}
		return cover;
	}

	/**
	 * A 6 px high frame, filled to progress percent.
	 */
	public static void drawProgressBar(Canvas canvas, int x, int y, int width, int progress, int color) {
		Paint p = new Paint();
		p.setColor(color);
		p.setStyle(Paint.Style.STROKE);
		canvas.drawRect(x, y, x + width - 1, y + 5, p);
		p.setStyle(Paint.Style.FILL);
		// Example: width 104 and progress 50 fill from x + 2 to x + 52.
		canvas.drawRect(x + 2, y + 2, x + 2 + (width - 4) * progress / 100, y + 4, p);
	}
}
