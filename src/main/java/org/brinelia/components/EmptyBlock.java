/*
 * Fixed spacer 40 high that fills its area with the background colour across the width it was
 * given, reports size 0, ignores the fromY, toY and strict arguments, and has nothing to deselect.
 */
package org.brinelia.components;

import android.graphics.Canvas;
import android.graphics.Paint;

public class EmptyBlock extends Block {

    private int width;

    public int getHeight() {
        return 40;
    }

    public void render(Canvas canvas, int fromY, int toY, int bgColor, boolean strict) {
        Paint p = new Paint();
        p.setStyle(Paint.Style.FILL);
        p.setColor(bgColor);
        
        canvas.drawRect(0, y, width, y + 40f, p);
    }

    public void setWidth(int w) {
        this.width = w;
    }

    public int getSize() {
        return 0;
    }

    public void deselect() {
        
    }

}
