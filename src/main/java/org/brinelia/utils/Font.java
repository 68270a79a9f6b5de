package org.brinelia.utils;

import android.graphics.Typeface;

public class Font {
	public static Typeface TYPE_DEFAULT =Typeface.DEFAULT;
	
	/**
	 * Style values combine as flags: bold 1 plus italic 2 gives 3.
	 */
	public static int STYLE_NORMAL = 0;
	public static int STYLE_BOLD = 1;
	public static int STYLE_ITALIC = 2;
	public static int STYLE_BOLD_ITALIC = 3;
}
