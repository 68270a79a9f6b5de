/*
 * Extends Label with names and values kept as parallel lists, plus the list of selected values.
 * click builds a new options menu each time from the current values, so the icons always show the
 * present selection. Each option's event updates selected, refreshes all icons, then runs the
 * complete-selection event.
 */
package org.brinelia.menu;

import java.util.ArrayList;
import java.util.List;

import org.brinelia.utils.UI;
import org.brinelia.view.MenuView;
import org.mitatia.R;

/**
 * A row that opens its options as a sub-menu with checked/unchecked icons. A choice stores the
 * value and runs the complete-selection event; back returns to the menu holding this row.
 */
public class Select extends Label {
	private MenuView view;
	private boolean multiselect;
	private List<String> names = new ArrayList<String>();
	private List<Object> values = new ArrayList<Object>();
	private List<Object> selected = new ArrayList<Object>();
	private Event completeSelectionEvent;

	public Select(MenuView view) {
		this.view = view;
		setExpandable(true);
	}

	public void setMultiselect(boolean multiselect) {
		this.multiselect = multiselect;
	}

	public void addItem(String name, Object value) {
		names.add(name);
		values.add(value);
	}

	/**
	 * Marks the option whose value equals the given one.
	 */
	public void addSelectedItem(Object value) {
		if (!multiselect)
			selected.clear();
		selected.add(value);
	}

	/**
	 * The last value chosen, or null.
	 */
	public Object getSelectedItem() {
		return selected.isEmpty() ? null : selected.get(selected.size() - 1);
	}

	public void setCompleteSelectionEvent(Event completeSelectionEvent) {
		this.completeSelectionEvent = completeSelectionEvent;
	}

	@Override
	public void click(int x, int y) throws Exception {
		super.click(x, y);

		// menu is set by Menu.addMenuItem, so this row must already be in a menu before it is
		// clicked.
		final Menu parent = menu;
		Menu options = new Menu(view);
		options.setTitle(getText());
		options.setBackEvent(new Event() {
			public void execute() throws Exception {
				view.previousMenu(parent);
			}
		});

		final List<Label> labels = new ArrayList<Label>();
		for (int i = 0; i < values.size(); i++) {
			final Object value = values.get(i);
			Label l = new Label();
			l.setText(names.get(i));
			l.setClickEvent(new Event() {
				public void execute() throws Exception {
					// A single choice replaces the previous one; with multiselect a choice toggles.
					if (!multiselect)
						selected.clear();
					// In single mode the list was just cleared, so remove fails and the clicked
					// value is always added; clicking the same value again keeps it. With
					// multiselect and selected [A], a click on B gives [A, B], then a click on A
					// gives [B].
					if (!selected.remove(value))
						selected.add(value);
					updateIcons(labels);
					if (completeSelectionEvent != null)
						completeSelectionEvent.execute();
				}
			});
			labels.add(l);
			options.addMenuItem(l);
		}
		updateIcons(labels);
		view.nextMenu(options);
	}

	private void updateIcons(List<Label> labels) {
		for (int i = 0; i < labels.size(); i++) {
			// Membership uses equals, so an option is checked when an equal value is selected.
			labels.get(i).setIcon(UI.getImage(selected.contains(values.get(i)) ? R.drawable.checked : R.drawable.unchecked));
		}
	}
}
