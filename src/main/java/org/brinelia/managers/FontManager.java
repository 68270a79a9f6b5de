/*
 * Lists the fonts a reader can pick and turns a font file path into a loaded typeface.
 * getAvailableFonts builds a fresh list on every call: the four built-in faces first, then each
 * font file found in the application folder. getFontByKey searches that list by path. getFont
 * keeps loaded typefaces in a map keyed by path, which all callers of the single instance share.
 */
package org.brinelia.managers;

import android.graphics.Typeface;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brinelia.objects.BookFont;
import org.brinelia.utils.Utils;

/**
 * The built-in faces plus the font files (*.ttf, *.otf) in the application folder, where EPUB
 * fonts are copied.
 */
public class FontManager {
	public static FontManager instance = new FontManager();

	private Map<String, Typeface> typefaces = new HashMap<String, Typeface>();

	public List<BookFont> getAvailableFonts() {
		List<BookFont> fonts = new ArrayList<BookFont>();
		fonts.add(new BookFont(BookFont.DEFAULT, "Default"));
		fonts.add(new BookFont(BookFont.FACE_SERIF, "Serif"));
		fonts.add(new BookFont(BookFont.FACE_SANS_SERIF, "Sans Serif"));
		fonts.add(new BookFont(BookFont.FACE_MONOSPACE, "Monospace"));
		File[] files = new File(Utils.getAppPath()).listFiles();
		if (files != null) {
			// Files sort by path name, so the font files follow in name order within the folder.
			Arrays.sort(files);
			for (File f : files) {
				String name = f.getName().toLowerCase();
				// The extension check ignores case, so "Book.TTF" is listed; folders with
				// font-like names are skipped.
				if (f.isFile() && (name.endsWith(".ttf") || name.endsWith(".otf"))) {
					fonts.add(new BookFont(f.getAbsolutePath()));
				}
			}
		}
		return fonts;
	}

	public BookFont getFontByKey(String path) {
		// The folder is scanned again on each call, so a font file added since the last call is
		// found.
		for (BookFont font : getAvailableFonts()) {
			if (font.getPath().equals(path)) {
				return font;
			}
		}
		return null;
	}

	/**
	 * The typeface of a font file, kept once loaded; the default face when the file can't be read.
	 */
	public synchronized Typeface getFont(String path) {
		Typeface typeface = typefaces.get(path);
		if (typeface == null) {
			try {
				// A missing file returns the default without caching it, and so does a failed
				// load; both are tried again on the next call.
				if (!new File(path).isFile()) {
					return Typeface.DEFAULT;
				}
				typeface = Typeface.createFromFile(path);
				typefaces.put(path, typeface);
			} catch (Exception e) {
				return Typeface.DEFAULT;
			}
		}
		return typeface;
	}
}
