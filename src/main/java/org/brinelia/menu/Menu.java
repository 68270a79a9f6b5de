/*
 * A model read by MenuView: it holds the rows in insertion order, a title and the back action.
 */
package org.brinelia.menu;

import java.util.ArrayList;
import java.util.List;

import org.brinelia.view.MenuView;

/**
 * A titled list of rows with the action run on back. Rows take the width of the menu view.
 */
public class Menu {
	private MenuView view;
	private String title;
	private Event backEvent;
	private List<MenuItem> items = new ArrayList<MenuItem>();

	public Menu(MenuView view) {
		this.view = view;
	}

	public void addMenuItem(MenuItem item) {
		// Sets the link Select uses to return here, and fixes the row width to the view's width at
		// the moment of adding.
		item.menu = this;
		item.setWidth(getWidth());
		items.add(item);
	}

	public List<MenuItem> getItems() {
		return items;
	}

	public int getWidth() {
		return view.getWidth();
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Null on the root menu.
	 */
	public Event getBackEvent() {
		return backEvent;
	}

	public void setBackEvent(Event backEvent) {
		this.backEvent = backEvent;
	}
}
