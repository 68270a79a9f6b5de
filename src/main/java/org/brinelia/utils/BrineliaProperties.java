/*
 * Reads an asset properties file into static fields; on an IOException they keep their previous
 * values.
 */
package org.brinelia.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class BrineliaProperties {
	public static boolean showAd;
	public static String publisherId;

	public static void load(Context context) {
		try (InputStream is = context.getAssets().open("settings/brinelia.properties")) {
			Properties p = new Properties();
			p.load(is);
			// Only the exact string true sets it; missing or other values give false.
			showAd = p.getProperty("showAd", "false").equals("true");
			publisherId = p.getProperty("publisherId", "YOUR_PUBLISHER_ID");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
