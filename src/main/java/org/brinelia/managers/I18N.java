/*
 * Looks up localized strings through a shared static context, which must be assigned before either
 * get is called.
 */
package org.brinelia.managers;

import android.content.Context;

/**
 * Localized texts from the string resources.
 */
public class I18N {
	public static Context context;

	public static String get(int id) {
		return context.getString(id);
	}

	/**
	 * The resource text is used as a format, e.g. "%1$s" takes the first argument.
	 */
	public static String get(int id, Object... args) {
		return context.getString(id, args);
	}
}
