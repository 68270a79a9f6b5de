package org.brinelia.view.selector;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import org.brinelia.managers.DensityManager;
import org.brinelia.view.BaseDisplay;

public class SelectorHolder {

	public static final int POSITION_FIRST = 1;
	public static final int POSITION_LAST = 2;
	
	public int position = POSITION_FIRST;
	
	public int width = 50;
	public int height = 80;
	
	public float x;
	public float y;
	
	private Paint strokePaint;
	private Paint fill;
	
	public SelectorHolder(float x, float y, int pos) {
		this.x = x;
		this.y = y;
		this.position = pos;
		
		this.width = DensityManager.getFingerTipSize();
		// Height tracks the fingertip size at about five thirds of width, truncated: width 48
		// gives 79.
		this.height = (int) (width*1.666);
		this.strokePaint = new Paint();
		strokePaint.setColor(Color.BLACK);
		strokePaint.setStrokeWidth(2);
		strokePaint.setAntiAlias(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		
        this.fill = new Paint();
		fill.setColor(0x66FFFFFF);
		fill.setStyle(Paint.Style.FILL);
	}
	
	public void render(BaseDisplay display) {
		Path path = new Path();
		// (x, y) is the tip of the holder; below it sits a circle of diameter "width"
		// whose bounds span from y+(height-width) to y+height.
		path.moveTo(x, y);
		// line from the tip to the right edge of the circle
		path.lineTo(x+width/2, y+(height-width+width/2));
		// arc through the bottom of the circle from its right edge to its left edge
		path.arcTo(new RectF(x-width/2, y+(height-width), x+width/2, y+height), 0, 180);
		// Closes the outline from the circle's left edge back to the tip.
		path.lineTo(x, y);
		// Fill goes first so the outline is drawn on top.
		display.drawPath(path, fill);
		display.drawPath(path, strokePaint);
	}

	/**
	 * Strict box from the tip to the circle's bottom, width wide around x; points on an edge miss.
	 */
	public boolean isUnderPointer(int pointerX, int pointerY) {
		return ((pointerX > (x-width/2) && (pointerX < (x+width/2))) && ((pointerY > y) && (pointerY < y+height)));
	}

}
