package org.brinelia.view.components;

import java.util.List;

import org.brinelia.managers.DensityManager;
import org.brinelia.view.BaseDisplay;
import org.brinelia.view.BookView;

/**
 * Circular pop-up menu drawn around a touch point, animated frame by frame on the calling thread.
 */
public class Twister {
	public boolean shown = false;
	private int x;
	private int y;
	/**
	 * Per-frame size percentages: show overshoots to 120 and settles at 100, hide shrinks from 99
	 * to 20. Their step differences also drive the spin.
	 */
	private int[] show = {20, 27, 35, 47, 62, 84, 105, 120, 119, 117, 112, 105, 100, 95, 94, 95, 96, 98, 101, 102, 101, 101, 100};
	private int[] hide = {99, 96, 91, 83, 67, 40, 20};
	private BookView bookView;
	private int screenWidth;
	private int screenHeight;
	private BaseDisplay bd;
	private List<TwisterItem> menuItems;
	private int size;
	private TwisterItem selectedItem;
	private TwisterItem parentItem;
	
	public Twister(BookView bookView) {
		this.bookView = bookView;
		this.bd = bookView.getDisplay();
		this.screenWidth = bd.getWidth();
		this.screenHeight = bd.getHeight();
		size = (int) (DensityManager.getFingerTipSize() * 1.25);
	}
	
	/**
	 * The constructor reads the display size once. Update these when the screen size changes,
	 * since showMenu clamps the centre against them.
	 */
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
		
		// Even spread; integer division leaves a gap, so 7 items get 51 degrees each. An empty
		// list throws ArithmeticException here.
		int width = 360 / menuItems.size();
		int angle = 0;
		int i;
		int s;
		for(i=0; i < menuItems.size(); i++) {
			TwisterItem item = menuItems.get(i);
			item.angle = angle;
			item.size = size;
			angle += width;
		}
		
		// The step differences sum to show[last] - show[0] = 80. Items start 80 degrees back so
		// the spin below ends on their spread angles.
		angle = 0;
		for(s=0; s < show.length; s++) {
			if(s > 0) {
				angle += (show[s] - show[s-1]);
			}
		}
		
		for(i=0; i < menuItems.size(); i++) {
			TwisterItem item = menuItems.get(i);
			item.angle -= (angle);
		}
		
		for(s=0; s < show.length; s++) {
			// Repaints the page to erase the previous frame.
			bookView.fastRender();
			int b = size * show[s] / 100;
			// The radius is floored at half size, and the centre is pushed inward so 1.5 radii fit
			// on screen. x and y stay moved for later frames and for submenus.
			if(b < size * 0.5) {
				b = (int) (size * 0.5);
			}
			if(x-b*1.5 < 0) {
				x = (int) (b * 1.5);
			}
			if(x+b*1.5 > screenWidth) {
				x = (int) (screenWidth-b*1.5);
			}
			if(y-b*1.5 < 0) {
				y = (int) (b * 1.5);
			}
			if(y+b*1.5 > screenHeight) {
				y = (int) (screenHeight-b*1.5);
			}
			for(i=0; i < menuItems.size(); i++) {
				TwisterItem item = menuItems.get(i);
				item.sizePercentage = show[s];
				item.x = x;
				item.y = y;
				if(s > 0) {
					item.angle += (show[s] - show[s-1]);
				}
				item.render(bd);
			}
			bookView.flushGraphics(x-b*2, y-b*2, b*4, b*4);
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) { }
		}
		shown = true;
	}
	
	public void hideMenu() throws Exception {
		int s;
		int i;
		for(s=0; s < hide.length; s++) {
			bookView.fastRender();
			for(i=0; i < menuItems.size(); i++) {
				TwisterItem item = menuItems.get(i);
				item.sizePercentage = hide[s];
				if(s > 0) {
					// Spins twice as fast as on show, 158 degrees back in total. Angles are not
					// restored; showMenu resets them.
					item.angle += (hide[s] - hide[s-1]) * 2;
				}
				item.render(bd);
			}
			int b = size * hide[s] / 100;
			if(b < size * 0.5) {
				b = (int) (size * 0.5);
			}
			bookView.flushGraphics(x-b*3, y-b*3, b*6, b*6);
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
			item.render(bd);
		}
		bookView.flushGraphics(x-size*2, y-size*2, size*4, size*4);
	}
	
	public void click(int clickX, int clickY) throws Exception {
		TwisterItem si = getClickedItem(clickX, clickY);
		if(si != null) {
			for(int i = 0; i < menuItems.size(); i++) {
				menuItems.get(i).highlighted = false;
			}
			si.highlighted = true;
			redrawMenu();
			
			// An item with both subItems and an event opens the submenu, then runs the event and
			// hides the menu.
			if(si.subItems != null) {
				hideMenu();
				showMenu(si.subItems, si, x, y);
				selectedItem = null;
			}
			// The event runs while the menu is still drawn; hideMenu follows it.
			if(si.event != null) {
				si.event.execute();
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
			// Where circles overlap, the first item in list order wins.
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
