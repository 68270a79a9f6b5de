/*
 * Base for image sources. Subclasses implement getImage, extractImage puts the result into an
 * ImageBlock unless the imageQuality setting is 2, and resizeImage scales a bitmap down to fit the
 * screen. Errors while loading are printed and swallowed, leaving the block unchanged.
 */
package org.brinelia.source.imageloader;

import android.graphics.Bitmap;

import org.brinelia.Brinelia;
import org.brinelia.components.ImageBlock;
import org.brinelia.managers.SettingsManager;
import org.brinelia.utils.Utils;

public abstract class ImageLoader {
	protected abstract Bitmap getImage(ImageBlock img) throws Exception;
	
	public Bitmap resizeImage(Bitmap image, int screenWidth) throws Exception {
		// The limit is the smaller of screenWidth and display height, minus a tenth, and the
		// longer side is scaled to it with the aspect kept: a limit of 1080 becomes 972, so
		// 2000x1000 becomes 972x486.
		int sizeLimit = Math.min(screenWidth, Brinelia.baseDisplay.getHeight());
		sizeLimit -= sizeLimit / 10;
		int maxSize = Math.max(image.getWidth(), image.getHeight());
		if (maxSize > sizeLimit) {

			int minSize = Math.min(image.getWidth(), image.getHeight());
			int destMinSize = minSize * sizeLimit / maxSize;
			int destMaxSize = sizeLimit;
			int width;
			int height;
			if (image.getWidth() > image.getHeight()) {
				width = destMaxSize;
				height = destMinSize;
			} else {
				width = destMinSize;
				height = destMaxSize;
			}
			
			if(SettingsManager.instance.getSettings().imageQuality == 1){
				image = Utils.resizeImageHigh(image, width, height);
			} else {
				image = Utils.resizeImageLow(image, width, height);
			}
		}
		return image;
	}
	
	public void extractImage(ImageBlock imageBlock){
		try {
			if(SettingsManager.instance.getSettings().imageQuality != 2){
				Bitmap image = getImage(imageBlock);
				if (image != null) {
					imageBlock.setImage(image);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
