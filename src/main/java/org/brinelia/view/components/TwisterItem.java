/*
 * Draws and hit-tests one circular button of the radial menu, placed by its owner through x, y,
 * angle and the percentage fields. render puts the circle on a ring around x, y and stores that
 * offset, and clicked tests against the offset from the last render.
 */
package org.brinelia.view.components;

import android.graphics.Bitmap;
import android.graphics.Paint;

import java.util.List;

import org.brinelia.menu.Event;
import org.brinelia.view.BaseDisplay;

public class TwisterItem {
	public int x;
	public int y;
	public int angle;
	public Event event;
	public Bitmap icon;
	public int size;
	public boolean showLeftBorder = true;
	public boolean showRightBorder = true;
	public List<TwisterItem> subItems;
	public boolean highlighted = false;
	public int anglePercentage = 100;
	public int sizePercentage = 100;
	public int iconPositionPercentage = 100;
	
	private Paint defaultPaint = new Paint();
	private Paint selectedPaint;
	
	private Paint stroke;
	private int iconX;
	private int iconY;
	
	public TwisterItem() {
		defaultPaint.setColor(0xddffffff);
		defaultPaint.setStyle(Paint.Style.FILL);
		selectedPaint = new Paint();
		selectedPaint.setColor(0xff9999ee);
		selectedPaint.setStyle(Paint.Style.FILL);
		stroke = new Paint();
		stroke.setStrokeWidth(2);
		stroke.setAntiAlias(true);
		stroke.setColor(0xff555555);
		stroke.setStyle(Paint.Style.STROKE);
	}
	
	public void render(BaseDisplay display) {
		int angle = (int) Math.ceil((this.angle * anglePercentage / 100f));
		// The ring radius scales with both percentages and 1.3, while the circle radius stays
		// size/2. Angle 0 maps to -90 degrees, straight above the centre, and 90 maps to the left:
		// size 40 at 100 percent gives position 52 and an offset of (-52, 0).
		int position = (int) (size * this.sizePercentage / 100f * 1.3 * this.iconPositionPercentage / 100.0);
		iconX = (int) (position * Math.cos(Math.toRadians(-angle-90)));
		iconY = (int) (position * Math.sin(Math.toRadians(-angle-90)));
		if(this.highlighted) {
			display.drawCircle(x+iconX, y+iconY, size/2, selectedPaint);
		} else {
			display.drawCircle(x+iconX, y+iconY, size/2, defaultPaint);
		}
		display.drawCircle(x+iconX, y+iconY, size/2, stroke);
		
		if(icon != null) 
			display.drawImage(icon, x+iconX-icon.getWidth()/2, y+iconY-icon.getHeight()/2);
	}
	
	public boolean clicked(int clickX, int clickY) {
		// A hit lies within size/1.75 of the last drawn centre, about 22.9 pixels for size 40; the
		// distance is truncated to int before the comparison.
		int length = (int) Math.sqrt((clickX - (x+iconX)) * (clickX - (x+iconX)) + (clickY - (y+iconY)) * (clickY - (y+iconY)));
		
		return length <= size/1.75;
	}

}
