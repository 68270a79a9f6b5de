/*
 * Maps sixteen HTML color names to 24-bit RGB values without an alpha byte, filled once in a
 * static block. getColor trims and lowercases its input and returns -1 for null or unknown names,
 * the same unset value EPUBStyle uses.
 */
package org.brinelia.source.epub;

import java.util.HashMap;
import java.util.Map;

public class HTMLColors {
	private static Map<String, Integer> colorNames = new HashMap<String, Integer>();
	static {
		colorNames.put("black", 0x000000);
		colorNames.put("green", 0x008000);
		colorNames.put("silver", 0xc0c0c0);
		colorNames.put("lime", 0x00ff00);

		colorNames.put("gray", 0x808080);
		colorNames.put("olive", 0x808000);
		colorNames.put("white", 0xffffff);
		colorNames.put("yellow", 0xffff00);

		colorNames.put("maroon", 0x800000);
		colorNames.put("navy", 0x000080);
		colorNames.put("red", 0xff0000);
		colorNames.put("blue", 0x0000ff);

		colorNames.put("purple", 0x800080);
		colorNames.put("teal", 0x008080);
		colorNames.put("fuchsia", 0xff00ff);
		colorNames.put("aqua", 0x00ffff);
	}

	public static Integer getColor(String name) {
		Integer color = -1;
		if (null != name) {
			String key = name.trim().toLowerCase();
			color = colorNames.get(key);
			if (null == color) {
				color = -1;
			}
		}
		return color;
	}
}
