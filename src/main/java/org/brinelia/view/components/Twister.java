/*
 * Animates a radial menu of TwisterItem buttons around a point on the BookView. showMenu spreads
 * the items evenly by angle and plays the showSizes frames, which grow and spin them into place.
 * hideMenu plays hideSizes while spinning them back, then calls hideSelectedMenu on the view. Each
 * frame redraws the page with fastRender, renders every item at the shared centre x, y and flushes
 * only a square around it. showMenu must run before the other calls, since they read menuItems.
 */
package org.brinelia.view.components;

import java.util.List;

import org.brinelia.managers.DensityManager;
import org.brinelia.view.BaseDisplay;
import org.brinelia.view.BookView;

public class Twister {
	public boolean shown = false;
	private int x;
	private int y;
	/**
	 * Per-frame size percentages: showSizes overshoots to 120 and settles at 100, hideSizes
	 * shrinks from 99 to 20. Their step differences also drive the spin.
	 */
	private int[] showSizes = {20, 27, 35, 47, 62, 84, 105, 120, 119, 117, 112, 105, 100, 95, 94, 95, 96, 98, 101, 102, 101, 101, 100};
	private int[] hideSizes = {99, 96, 91, 83, 67, 40, 20};
	private BookView bookView;
	private int screenWidth;
	private int screenHeight;
	private BaseDisplay display;
	private List<TwisterItem> menuItems;
	private int size;
	private TwisterItem selectedItem;
	private TwisterItem parentItem;
	
	public Twister(BookView bookView) {
		this.bookView = bookView;
		this.display = bookView.getDisplay();
		this.screenWidth = display.getWidth();
		this.screenHeight = display.getHeight();
		// Base item size is 1.25 times DensityManager's fingertip size, fixed at construction; the
		// screen bounds change only through the two setters.
		size = (int) (DensityManager.getFingerTipSize() * 1.25);
	}
	
	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}
	
	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}
	
	public void showMenu(List<TwisterItem> menuItems, TwisterItem parentItem, int clickX, int clickY) {
		this.x = clickX;
		this.y = clickY;
		
		this.parentItem = parentItem;
		this.menuItems = menuItems;
		
		// menuItems must not be empty, or 360 / 0 throws ArithmeticException. Integer division can
		// leave an uneven gap: 7 items get steps of 51, and the last gap is 54.
		int angleStep = 360 / menuItems.size();
		int angle = 0;
		int i;
		int frame;
		for(i=0; i < menuItems.size(); i++) {
			TwisterItem item = menuItems.get(i);
			item.angle = angle;
			item.size = size;
			angle += angleStep;
		}
		
		// The step differences sum to showSizes[last] - showSizes[0] = 80. Items start 80 degrees
		// back so the spin below ends on their spread angles.
		angle = 0;
		for(frame=0; frame < showSizes.length; frame++) {
			if(frame > 0) {
				angle += (showSizes[frame] - showSizes[frame-1]);
			}
		}
		
		for(i=0; i < menuItems.size(); i++) {
			TwisterItem item = menuItems.get(i);
			item.angle -= (angle);
		}
		
		for(frame=0; frame < showSizes.length; frame++) {
			bookView.fastRender();
			int scaledSize = size * showSizes[frame] / 100;
			// The scaled size is floored at half size, and the centre is pushed inward so 1.5 times
			// it fits on screen. x and y stay moved for later frames and for submenus.
			if(scaledSize < size * 0.5) {
				scaledSize = (int) (size * 0.5);
			}
			if(x-scaledSize*1.5 < 0) {
				x = (int) (scaledSize * 1.5);
			}
			if(x+scaledSize*1.5 > screenWidth) {
				x = (int) (screenWidth-scaledSize*1.5);
			}
			if(y-scaledSize*1.5 < 0) {
				y = (int) (scaledSize * 1.5);
			}
			if(y+scaledSize*1.5 > screenHeight) {
				y = (int) (screenHeight-scaledSize*1.5);
			}
			for(i=0; i < menuItems.size(); i++) {
				TwisterItem item = menuItems.get(i);
				item.sizePercentage = showSizes[frame];
				item.x = x;
				item.y = y;
				if(frame > 0) {
					item.angle += (showSizes[frame] - showSizes[frame-1]);
				}
				item.render(display);
			}
			// Only a square of side 4 * scaledSize centred on x, y is flushed: with size 40 the
			// first frame's 8 is floored to 20, giving an 80-pixel square.
			bookView.flushGraphics(x-scaledSize*2, y-scaledSize*2, scaledSize*4, scaledSize*4);
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) { }
		}
		shown = true;
	}
	
	public void hideMenu() throws Exception {
		int frame;
		int i;
		for(frame=0; frame < hideSizes.length; frame++) {
			bookView.fastRender();
			for(i=0; i < menuItems.size(); i++) {
				TwisterItem item = menuItems.get(i);
				item.sizePercentage = hideSizes[frame];
				if(frame > 0) {
					// The angle moves by twice each size step, for a total of (20 - 99) * 2 = -158
					// degrees, so the items turn the opposite way to the show spin as they shrink.
					item.angle += (hideSizes[frame] - hideSizes[frame-1]) * 2;
				}
				item.render(display);
			}
			int scaledSize = size * hideSizes[frame] / 100;
			if(scaledSize < size * 0.5) {
				scaledSize = (int) (size * 0.5);
			}
			// Uses the centre left by showMenu without clamping, and flushes a larger square of
			// side 6 * scaledSize.
			bookView.flushGraphics(x-scaledSize*3, y-scaledSize*3, scaledSize*6, scaledSize*6);
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) { }
		}
		shown = false;
		bookView.hideSelectedMenu();
	}
	
	private void redrawMenu() {
		bookView.fastRender();
		for(int i=0; i < menuItems.size(); i++) {
			TwisterItem item = menuItems.get(i);
			item.render(display);
		}
		bookView.flushGraphics(x-size*2, y-size*2, size*4, size*4);
	}
	
	public void click(int clickX, int clickY) throws Exception {
		TwisterItem clickedItem = getClickedItem(clickX, clickY);
		if(clickedItem != null) {
			for(int i = 0; i < menuItems.size(); i++) {
				menuItems.get(i).highlighted = false;
			}
			clickedItem.highlighted = true;
			redrawMenu();
			
			// An item with subItems replaces this menu with its children at the same centre, which
			// may have been clamped. hideMenu runs first, so hideSelectedMenu reaches the view
			// before the submenu appears.
			if(clickedItem.subItems != null) {
				hideMenu();
				showMenu(clickedItem.subItems, clickedItem, x, y);
				selectedItem = null;
			}
			if(clickedItem.event != null) {
				// For a leaf, the event runs while the menu is still drawn, and the menu hides
				// afterwards; clickSelected does these two steps in the opposite order.
				clickedItem.event.execute();
				hideMenu();
				selectedItem = null;
			}
		} else {
			hideMenu();
		}
	}
	
	private TwisterItem getClickedItem(int clickX, int clickY) {
		for(int i = 0; i < menuItems.size(); i++) {
			TwisterItem item = menuItems.get(i);
			if(item.clicked(clickX, clickY)) {
				return item;
			}
		}
		return null;
	}
	
	public void clickSelected() throws Exception {
		if(selectedItem != null) {
			if(selectedItem.event != null) {
				hideMenu();
				selectedItem.event.execute();
				selectedItem = null;
			} else if(selectedItem.subItems != null) {
				hideMenu();
				showMenu(selectedItem.subItems, selectedItem, x, y);
				selectedItem = null;
			}
		}
	}
}
