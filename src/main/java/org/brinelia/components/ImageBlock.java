/*
 * Block that shows one bitmap, scaled once on first use to the display width, or to half of it
 * when inline. The height adds padding twice to the image height and falls back to a 50-high
 * placeholder when there is no height; the width falls back to 60. Without a bitmap, the heights
 * and widths given to the setters are reported instead.
 */
package org.brinelia.components;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import org.brinelia.Brinelia;
import org.brinelia.utils.Utils;

public class ImageBlock extends Block {

    public static final int STATE_LOADIG = 1;

    public static final int STATE_BROKEN = 2;

    public static final int STATE_READY = 3;

    private int state = STATE_LOADIG;

    public String href;

    private Bitmap image;

    private int imageHeight;

    private int imageWidth;

    /**
     * Added twice to the image height in getHeight.
     */
    private int padding = 5;

    /**
     * Set before the resize attempt, so a failed resize is never retried and the bitmap stays
     * unscaled.
     */
    private boolean resized = false;

    public boolean inline = false;

    public int getImageHeight() {
        resize();
        return image == null ? imageHeight : image.getHeight();
    }
    
    /**
     * The display width is read only on the first call, so later display changes do not rescale.
     * Example: a 480-wide display gives 240 for an inline image and 480 otherwise.
     */
    private void resize(){
        if (!resized){
            resized = true;
            int width;
            if (inline){
                width = Brinelia.baseDisplay.getWidth() / 2;
            }else{
                width = Brinelia.baseDisplay.getWidth();
            }

            try {
                image = Utils.resizeImage(image, width);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public int getImageWidth() {
        resize();
        return image == null ? imageWidth : image.getWidth();
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public Bitmap getImage() {
        resize();
        return image;
    }

    /**
     * The resized flag is not reset here, so the bitmap must be set before any size or render
     * call, or it is never scaled.
     */
    public void setImage(Bitmap image) throws Exception {
        this.image = image;
    }

    /**
     * Example: a 100-high image gives 110 (5 padding twice); a height of 0 gives the 50-high
     * placeholder.
     */
    public int getHeight() {
        resize();
        return getImageHeight() == 0 ? 50 : getImageHeight() + padding * 2;
    }

    public int getWidth() {
        resize();
        return getImageWidth() == 0 ? 60 : getImageWidth();
    }

    public int getSize() {
        return 500;
    }

    public void render(Canvas c, int fromY, int toY, int bgColor, boolean strict) {
        resize();
      
        int displayWidth = Brinelia.baseDisplay.getWidth();
        int w = getWidth();
        Paint p = new Paint();
        p.setStyle(Paint.Style.FILL);
        p.setColor(bgColor);
        
        c.drawRect(0, y, displayWidth, y + getHeight(), p);

        // Centred horizontally: on a 480-wide display a 240-wide image starts at x 120. It is
        // drawn at y, so all of the padding falls below the image. Without a bitmap only the
        // placeholder area is filled.
        if (image != null)
            c.drawBitmap(image, (displayWidth - w) / 2, y, null);
    }

    // mode 1: partly visible is enough, otherwise the whole image must fit
    public boolean isVisible(int topY, int bottomY, int mode) {
        resize();
        if (mode == 1) {
            return ((y + getHeight() > topY) && (y < bottomY));
        } else {
            return ((y + getHeight() <= bottomY) && (y >= topY));
        }
    }

    /**
     * Ignored. The width always comes from the bitmap or from the display.
     */
    public void setWidth(int width) {

    }

    public void deselect() {
        
    }
}
