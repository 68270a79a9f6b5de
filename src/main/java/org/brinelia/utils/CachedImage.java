package org.brinelia.utils;

import android.graphics.Bitmap;

/**
 * image starts null. Only the data string is set on creation.
 */
class CachedImage {
	String data;
	Bitmap image;
	
	public CachedImage(String data) {
		this.data = data;
	}
}
