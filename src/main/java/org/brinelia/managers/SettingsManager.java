/*
 * Loads the single settings row into the shared instance and writes changes back, keeping
 * ProfileManager.backgroundColor in step.
 */
package org.brinelia.managers;

import java.util.List;

import org.brinelia.objects.Settings;

/**
 * Holds the one settings row; LibraryManager.load reads it at start-up.
 */
public class SettingsManager {

	public static SettingsManager instance = new SettingsManager();

	private Settings settings;

	private SettingsManager() {
	}

	/**
	 * Null until load has run.
	 */
	public Settings getSettings() {
		return settings;
	}

	public void saveSettings() throws Exception {
		DataStore.saveOrUpdateObject(settings);
		// Mirrors the page colour, so code reading ProfileManager sees the saved value.
		ProfileManager.backgroundColor = settings.pageColor;
	}

	/**
	 * The first start stores a row with the defaults.
	 */
	void load() throws Exception {
		List<Settings> list = DataStore.loadList(new Settings());
		if (list.isEmpty()) {
			settings = new Settings();
			// Saving sets the row's id, so later saves update this row instead of inserting
			// another.
			DataStore.saveOrUpdateObject(settings);
		} else {
			settings = list.get(0);
		}
	}
}
