/*
 * Offers a fixed list of named colors as a menu and remembers the one the user clicks. A caller
 * reads getSelectedColor after its colorSelected event fires. Labels show each color as a swatch,
 * in insertion order.
 */
package org.brinelia.menu.set;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.brinelia.managers.I18N;
import org.brinelia.menu.Event;
import org.brinelia.menu.Label;
import org.brinelia.menu.Menu;
import org.brinelia.view.MenuView;
import org.mitatia.R;

import android.graphics.Color;

public class ColorMenu {
	/**
	 * Written by each color label's click, before colorSelected runs, so that event can read the
	 * new value.
	 */
	private int selectedColor;

	public int getSelectedColor() {
		return selectedColor;
	}

	public void setSelectedColor(int selectedColor) {
		this.selectedColor = selectedColor;
	}

	/**
	 * A LinkedHashMap keeps the menu in the order the colors are put in the constructor. Its keys
	 * are the ARGB ints passed to setColorBox.
	 */
	private Map<Integer, String> colors = new LinkedHashMap<Integer, String>();

	public ColorMenu() {
		colors.put(new Integer(Color.BLACK), I18N.get(R.string.black));
		colors.put(new Integer(Color.DKGRAY), I18N.get(R.string.darkGray));
		colors.put(new Integer(Color.GRAY), I18N.get(R.string.gray));
		colors.put(new Integer(-4473925), I18N.get(R.string.lightGray));
		colors.put(new Integer(Color.WHITE), I18N.get(R.string.white));
		colors.put(new Integer(-12495591), I18N.get(R.string.darkGreen));
		colors.put(new Integer(-12674260), I18N.get(R.string.green));
		colors.put(new Integer(-7547358), I18N.get(R.string.lime));
		colors.put(new Integer(-16052682), I18N.get(R.string.darkBlue));
		colors.put(new Integer(-12496263), I18N.get(R.string.blue));
		colors.put(new Integer(-6770227), I18N.get(R.string.lightBlue));
		colors.put(new Integer(-6487807), I18N.get(R.string.red));
		colors.put(new Integer(-481044), I18N.get(R.string.pink));
		colors.put(new Integer(-1199079), I18N.get(R.string.orange));
		colors.put(new Integer(-68695), I18N.get(R.string.yellow));

	}

	/**
	 * The currentColor parameter is not read here. The menu does not mark which color is currently
	 * chosen.
	 */
	public Menu getColorMenu(final Event colorSelected, final Event backEvent, MenuView view, int currentColor) {
		Menu menu = new Menu(view);
		menu.setBackEvent(backEvent);
		menu.setTitle(I18N.get(R.string.selectColor));

		Set<Integer> elements = colors.keySet();
		Iterator<Integer> iterator = elements.iterator();
		while (iterator.hasNext()) {
			Integer element = iterator.next();
			String name = colors.get(element);
			final int color = element.intValue();

			Label l = new Label();
			l.setText(name);
			l.setColorBox(color);
			l.setClickEvent(new Event() {
				@Override
				public void execute() throws Exception {
					setSelectedColor(color);
					// With a null colorSelected, the color is still stored, but backEvent does not
					// run and the menu stays open.
					if (colorSelected != null) {
						colorSelected.execute();
						backEvent.execute();
					}
				}
			});

			menu.addMenuItem(l);
		}

		return menu;
	}

}
