/*
 * Aliases the Android default typeface and its four style constants under local names.
 */
package org.brinelia.utils;

import android.graphics.Typeface;

public class Font {
	public static Typeface TYPE_DEFAULT =Typeface.DEFAULT;
	
	public static int STYLE_NORMAL = Typeface.NORMAL;
	public static int STYLE_BOLD = Typeface.BOLD;
	public static int STYLE_ITALIC = Typeface.ITALIC;
	public static int STYLE_BOLD_ITALIC = Typeface.BOLD_ITALIC;
}
