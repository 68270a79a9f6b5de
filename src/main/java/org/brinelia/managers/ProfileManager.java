/*
 * Holds the shared profile style and page colour as static fields. load is package-private and
 * called by LibraryManager.load, after which style and backgroundColor are set.
 * SettingsManager.saveSettings refreshes backgroundColor, so it follows the stored settings.
 */
package org.brinelia.managers;

import java.util.List;

import org.brinelia.objects.BookFont;
import org.brinelia.objects.BookStyle;
import org.brinelia.objects.IStyle;

/**
 * The profile style every text is laid out with, and the page colour (a mirror of
 * settings.pageColor). LibraryManager.load reads them at start-up.
 */
public class ProfileManager {

	public static BookStyle style;

	public static int backgroundColor;

	public static void saveStyle() throws Exception {
		DataStore.saveOrUpdateObject(style);
	}

	/**
	 * Needs the settings loaded. The first start stores a justified default-font style; its line
	 * spacing is the one the font size choice sets for size 1.0.
	 */
	static void load() throws Exception {
		List<BookStyle> list = DataStore.loadList(new BookStyle());
		if (list.isEmpty()) {
			// Example: if 0.12 inch is 48 px, the spacing is 6 px.
			int spacing = (int) (DensityManager.getPixelsForInch(0.12f) / 8);
			style = new BookStyle("profile", new IStyle(BookStyle.ALIGNMENT_JUSTIFY, 10, 10, 20, spacing),
					new BookFont(BookFont.DEFAULT));
			saveStyle();
		} else {
			// Only the first stored style is used.
			style = list.get(0);
		}
		backgroundColor = SettingsManager.instance.getSettings().pageColor;
	}
}
