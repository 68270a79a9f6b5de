package org.brinelia.utils;

import android.graphics.Bitmap;

/**
 * image starts null. Only the key string is set on creation.
 */
class CachedImage {
	String key;
	Bitmap image;
	
	public CachedImage(String key) {
		this.key = key;
	}
}
