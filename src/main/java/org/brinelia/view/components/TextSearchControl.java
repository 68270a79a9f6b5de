/*
 * Draws and hit-tests a three-button search bar, one fingertip high, spanning the renderer's left
 * and width at row y. Taps are mapped to thirds of that span and sent on to the renderer's
 * prevSearch, nextSearch or stopSearch. The enable flags are set from outside and decide both
 * whether prev and next react and whether they are drawn faded.
 */
package org.brinelia.view.components;

import android.graphics.Bitmap;
import android.graphics.Paint;

import org.brinelia.managers.DensityManager;
import org.brinelia.objects.book.SearchResult;
import org.brinelia.render.BookSourceRenderer;
import org.brinelia.utils.UI;
import org.brinelia.view.BaseDisplay;
import org.mitatia.R;

/**
 * Bar at the bottom of the page while a search is shown: previous, next and stop, each in a third
 * of the bar. y is set by the renderer.
 */
public class TextSearchControl {
	public SearchResult searchResult;
	public int y;

	private BaseDisplay display;
	private BookSourceRenderer renderer;
	private int height;
	private Bitmap prev, next, stop;
	private boolean prevEnabled = true;
	private boolean nextEnabled = true;
	private Paint disabled = new Paint();

	public TextSearchControl(BaseDisplay display, BookSourceRenderer renderer, SearchResult searchResult) {
		this.display = display;
		this.renderer = renderer;
		this.searchResult = searchResult;
		height = DensityManager.getFingerTipSize();
		prev = UI.getImage(R.drawable.search_prev);
		next = UI.getImage(R.drawable.search_next);
		stop = UI.getImage(R.drawable.search_stop);
		// Drawing through this paint at alpha 60 makes a disabled button's image faint.
		disabled.setAlpha(60);
	}

	public int getHeight() {
		return height;
	}

	/**
	 * True when the tap hit the bar. A disabled button takes the tap and does nothing.
	 */
	public boolean click(int x, int y) throws Exception {
		if (y < this.y || y >= this.y + height)
			return false;
		// With left 0 and width 300, x = 150 gives 150 * 3 / 300 = 1, the next button; x = 300
		// gives 3, and the tap is refused.
		int third = (x - renderer.getLeft()) * 3 / renderer.getWidth();
		if (third == 0) {
			if (prevEnabled)
				renderer.prevSearch();
		} else if (third == 1) {
			if (nextEnabled)
				renderer.nextSearch();
		} else if (third == 2) {
			renderer.stopSearch();
		} else {
			return false;
		}
		return true;
	}

	public void enablePrevButton() {
		prevEnabled = true;
	}

	public void disablePrevButton() {
		prevEnabled = false;
	}

	public void enableNextButton() {
		nextEnabled = true;
	}

	public void disableNextButton() {
		nextEnabled = false;
	}

	public void render() {
		int left = renderer.getLeft();
		int width = renderer.getWidth();
		display.fillRect(left, y, width, height, 0xE01E1E1D);
		display.drawLine(left, y, left + width, y, 0xFF555555);
		drawButton(prev, left, width, 0, prevEnabled);
		drawButton(next, left, width, 1, nextEnabled);
		// Stop has no enable flag and is always drawn at full opacity.
		drawButton(stop, left, width, 2, true);
	}

	private void drawButton(Bitmap image, int left, int width, int third, boolean enabled) {
		// Centres the image in its third: width 300, third 1 and a 48-pixel image give 100 + (100
		// - 48) / 2 = 126.
		int x = left + width * third / 3 + (width / 3 - image.getWidth()) / 2;
		display.drawImage(image, x, y + (height - image.getHeight()) / 2, enabled ? null : disabled);
	}
}
