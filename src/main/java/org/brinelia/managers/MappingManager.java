/*
 * Resolves a list item name to its localized text by reading the field of that name in R.string
 * through reflection.
 */
package org.brinelia.managers;

import org.mitatia.R;

/**
 * Maps the item names of the raw lists (e.g. "verySmall", "black") to the string resource of the
 * same name. An unknown name is returned as it is.
 */
public class MappingManager {

	public String getSizeByKey(String key) {
		return getByKey(key);
	}

	public String getColorByKey(String key) {
		return getByKey(key);
	}

	private String getByKey(String key) {
		try {
			// getInt(null) reads the static field; an unknown name throws and falls back to the
			// key.
			return I18N.get(R.string.class.getField(key).getInt(null));
		} catch (Exception e) {
			return key;
		}
	}
}
