/*
 * Animates a page turn on a shared Canvas by reflecting the lifted corner across a straight fold
 * line. The constructor puts the corner at the page edge its type names. moveCorner and render
 * follow a drag, then completeFlip carries the corner past the opposite edge or back to its place.
 * flipForward and flipBackward run a whole turn without a drag. Every frame goes through drawFold,
 * and each animation ends in finish, which paints the resulting page and runs the event.
 */
package org.brinelia.view.components;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import org.brinelia.managers.SettingsManager;
import org.brinelia.menu.Event;
import org.brinelia.utils.Utils;

/**
 * Page curl of paging mode 3, drawn as a straight fold: the fold is the perpendicular bisector
 * between the lifted page corner and the point it is carried to. The part of the upper page beyond
 * the fold turns over, showing its back in the page colour, and uncovers the page beneath.
 * Corner types: 1 top-right, 2 top-left, 3 bottom-left, 4 bottom-right.
 */
public class Corner {
	private Canvas canvas;
	private int cornerType;
	private Bitmap oldPage;
	private Bitmap newPage;
	private int pageColor;
	private int width;
	private int height;
	// the lifted corner and where it is now
	private float cornerX;
	private float cornerY;
	private float x;
	private float y;

	public Corner(Canvas canvas, int cornerType, Bitmap oldPage, Bitmap newPage, int pageColor) {
		this.canvas = canvas;
		this.cornerType = cornerType;
		this.oldPage = oldPage;
		this.newPage = newPage;
		this.pageColor = pageColor;
		width = oldPage.getWidth();
		height = oldPage.getHeight();
		// Types 1 and 4 lift from the right edge and types 1 and 2 from the top, so type 3 starts
		// at (0, height).
		cornerX = (cornerType == 1 || cornerType == 4) ? width : 0;
		cornerY = (cornerType == 1 || cornerType == 2) ? 0 : height;
		x = cornerX;
		y = cornerY;
	}

	public int getCornerType() {
		return cornerType;
	}

	public void moveCorner(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void render() {
		drawFold(oldPage, newPage, cornerX, cornerY, x, y);
	}

	/**
	 * A drag completes the flip once the corner is carried over a quarter of the width.
	 */
	public boolean canCompleteFlip() {
		// With a width of 320 the corner must move more than 80 pixels horizontally; vertical
		// movement does not count.
		return Math.abs(x - cornerX) > width / 4;
	}

	/**
	 * Carries the corner on over the far edge (the new page stays), or back to its place.
	 */
	public void completeFlip(Event event) throws Exception {
		boolean complete = canCompleteFlip();
		// A completed flip sends the corner a full width beyond the far edge, which puts the fold
		// on that edge so the whole top page is turned away.
		float toX = complete ? (cornerX == 0 ? 2 * width : -width) : cornerX;
		animate(oldPage, newPage, cornerX, cornerY, x, y, toX, cornerY, 0, event);
		finish(complete ? newPage : oldPage, event);
	}

	/**
	 * The old page turns away from its bottom-right corner.
	 */
	public void flipForward(Event event) throws Exception {
		animate(oldPage, newPage, width, height, width, height, -width, height, height / 4, event);
		finish(newPage, event);
	}

	/**
	 * The new (previous) page turns back over the old one.
	 */
	public void flipBackward(Event event) throws Exception {
		// Runs in reverse with the new page on top: its corner starts a full width off the left,
		// so the fold lies at x = 0 and none of it shows yet.
		animate(newPage, oldPage, width, height, -width, height, width, height, height / 4, event);
		finish(newPage, event);
	}

	private void finish(Bitmap page, Event event) throws Exception {
		canvas.drawBitmap(page, 0, 0, null);
		event.execute();
	}

	// Moves the corner in frames, raised by lift mid-way so the fold runs aslant.
	private void animate(Bitmap top, Bitmap under, float cx, float cy, float fromX, float fromY,
			float toX, float toY, float lift, Event event) throws Exception {
		// Frame distances come from getFastScrollSteps, used from the last entry to the first. t
		// is the share of the path covered so far, and animationSpeed is the sleep in milliseconds
		// after each frame.
		int[] steps = Utils.getFastScrollSteps((int) (toX - fromX));
		int speed = SettingsManager.instance.getSettings().animationSpeed;
		float moved = 0;
		for (int j = steps.length - 1; j >= 0; j--) {
			moved += steps[j];
			float t = moved / (toX - fromX);
			x = fromX + moved;
			// The lift term is zero at both ends and largest half-way: for flipForward on a
			// 470-high page the corner rises 117 pixels above the bottom edge at t = 0.5.
			y = fromY + (toY - fromY) * t - lift * (float) Math.sin(Math.PI * t);
			drawFold(top, under, cx, cy, x, y);
			event.execute();
			Thread.sleep(speed);
		}
	}

	private void drawFold(Bitmap top, Bitmap under, float cx, float cy, float px, float py) {
		float len = (float) Math.hypot(px - cx, py - cy);
		// Under one pixel of displacement there is no usable normal, so the top page is drawn
		// whole.
		if (len < 1) {
			canvas.drawBitmap(top, 0, 0, null);
			return;
		}
		// unit normal of the fold, pointing away from the corner, and the fold's midpoint
		float nx = (px - cx) / len;
		float ny = (py - cy) / len;
		float mx = (cx + px) / 2;
		float my = (cy + py) / 2;
		float far = 2 * (width + height);
		// A quadrilateral large enough to cover the half-plane on the far side of the fold from
		// the corner; outside it, the under page drawn first shows through.
		Path side = new Path();
		side.moveTo(mx - ny * far, my + nx * far);
		side.lineTo(mx + ny * far, my - nx * far);
		side.lineTo(mx + ny * far + nx * far, my - nx * far + ny * far);
		side.lineTo(mx - ny * far + nx * far, my + nx * far + ny * far);
		side.close();

		canvas.drawBitmap(under, 0, 0, null);
		canvas.save();
		canvas.clipPath(side);
		canvas.drawBitmap(top, 0, 0, null);
		// the lifted part mirrored over the fold: the back of the page with the print faintly through
		float d = 2 * (mx * nx + my * ny);
		Matrix mirror = new Matrix();
		mirror.setValues(new float[] {1 - 2 * nx * nx, -2 * nx * ny, d * nx, -2 * nx * ny, 1 - 2 * ny * ny, d * ny, 0, 0, 1});
		canvas.concat(mirror);
		Paint paint = new Paint();
		paint.setColor(Color.rgb(Color.red(pageColor) * 9 / 10, Color.green(pageColor) * 9 / 10, Color.blue(pageColor) * 9 / 10));
		canvas.drawRect(0, 0, width, height, paint);
		paint.setAlpha(40);
		canvas.drawBitmap(top, 0, 0, paint);
		paint.setColor(Color.GRAY);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		canvas.drawRect(0, 0, width, height, paint);
		canvas.restore();
		// After restore, the gray stroke paint draws the fold line itself, unclipped and
		// unmirrored.
		canvas.drawLine(mx - ny * far, my + nx * far, mx + ny * far, my - nx * far, paint);
	}
}
