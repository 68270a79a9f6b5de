/*
 * Draws everything into an off-screen RGB_565 bitmap the size of the display and copies it to the
 * surface only on flushGraphics, so drawing calls show nothing until a flush. One Viewable at a
 * time gets render, lifecycle, key and touch calls; touch points are mapped back through the
 * current rotation before being passed on. Press, move and release are turned into click, drag and
 * hold, with hold found by a 350 ms thread checked against a press counter. executeLongoperation
 * runs a task on a worker thread while this thread animates a loading box over the buffer.
 */
package org.brinelia.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.brinelia.menu.ReturnEvent;
import org.brinelia.utils.Utils;

public class BaseDisplay extends SurfaceView implements  View.OnTouchListener, SurfaceHolder.Callback, View.OnKeyListener{


	/**
	 * Must be set through setViewable before setHeight, rotate or any input, since those call it
	 * directly.
	 */
	private Viewable viewable;
	private Bitmap buffer;
	private int width;
	private int height;
	private int rotate = 0;
	/**
	 * Slot 0 holds the latest point and slot 1 the one before; both are shifted on press, on drag
	 * and on a release over the pressed view.
	 */
	private int[] xHistory = new int[]{0,0};
	private int[] yHistory = new int[]{0,0};
	private int pressX;
	private int pressY;
	/**
	 * Pixels a move must exceed on either axis from the press point to become a drag: pressing at
	 * x=100, a move to 131 drags, to 130 does not.
	 */
	private int dragArea = 30;
	private boolean allowClick = false;
	private boolean allowDrugging;
	private Canvas canvas;
	/**
	 * True while rotate has an unmatched canvas.save(), so the next rotate restores first and
	 * transforms do not pile up.
	 */
	private boolean rotationChanged =false;
	private Matrix matrix = new Matrix();
	/**
	 * Volatile because hold threads compare their id with it from outside the UI thread.
	 */
	private volatile long pressCounter = 0;
	private boolean allowHold = false;
	private Viewable pressedView;
	private Object eventResult;
	/**
	 * Raised by onTouch just before click and cleared by the worker in executeLongoperation, whose
	 * wait loop polls it.
	 */
	private boolean running;

	private int currentFrame = 0;


	private Activity context;
	public BaseDisplay(Activity context)
			throws Exception {
		super(context);
		this.context = context;

		SurfaceHolder holder = this.getHolder();
		holder.addCallback(this);
		// The buffer keeps this construction-time size; rotation is applied as a canvas transform,
		// not by reallocating.
		this.width  = context.getWindowManager().getDefaultDisplay().getWidth();
		this.height = context.getWindowManager().getDefaultDisplay().getHeight();
		buffer = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.RGB_565);
		canvas = new Canvas(buffer);
		setFocusable(true);
		setFocusableInTouchMode(true);
		setOnTouchListener(this);
		this.setOnKeyListener(this);
	}


	public void setHeight(int height){
		// Only the stored height changes, which getDisplayWidth and getDisplayHeight report; the
		// buffer is not resized.
		this.height = height;
		try {
			viewable.sizeChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Viewable getViewable(){
		return  viewable;
	}

	public void rotate (int angle) throws Exception {
		this.rotate=angle;
		if(rotationChanged){
			canvas.restore();
		}
		// Translating by the view width and then rotating 90 degrees clockwise sends a drawing
		// point (x, y) to (width - y, x), so the drawing origin lands at the top-right corner.
		if (rotate==90){
			canvas.save();
			canvas.translate(this.getWidth(), 0);
			canvas.rotate(90f);
			rotationChanged = true;
		}else if (rotate==180) {
			canvas.save();
			canvas.translate(this.getWidth(), this.getHeight());
			canvas.rotate(180f);
			rotationChanged = true;
		}else if (rotate==270) {
			canvas.save();
			canvas.translate(0, this.getHeight());
			canvas.rotate(270f);
			rotationChanged = true;
		}else{
			// Any other angle, 0 included, leaves the canvas unrotated, though the value is still
			// kept in rotate.
			rotationChanged = false;
		}
		viewable.sizeChanged();
	}

	public void rotate () throws Exception {
		viewable.sizeChanged();
	}

	public int getRotate (){
		return this.rotate;
	}

	/**
	 * Clears click, drag and hold state so a gesture begun on the old view cannot finish on the new one.
	 */
	public void setViewable(Viewable viewable, boolean processHold, int dragDelay) throws Exception {
		if(this.viewable!=null){
			this.viewable.hide();
		}
		allowClick = false;
		allowDrugging = false;
		allowHold = false;
		this.viewable = viewable;

		// The screen is blacked out before the new view renders, so nothing of the old view stays
		// where the new one draws nothing.
		fillRect(0,0,getWidth() , getHeight(), Color.BLACK);
		this.viewable.setBaseDispaly(this);
		this.viewable.show();
		// Cleared so a wait left over from the previous view cannot hold up the new one.
		this.running = false;
		this.viewable.render();
		this.flushGraphics();
		this.viewable.ready();   
	}

	@Override
	public void onDraw(Canvas canvas) {

		// matrix is never changed in this class, so the whole buffer is copied at the origin; the
		// locked area decides what reaches the screen.
		canvas.drawBitmap(buffer, matrix, null);		


	}

	public int getxHistory(int i){
		return this.xHistory[i];
	}

	public int getyHistory(int i){
		return this.yHistory[i];
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Screen points are mapped back to drawing coordinates: at 90 degrees with width 480, a
		// touch at (400, 100) becomes (100, 80).
		int x =this.getAntiRotateX((int)event.getX(), (int)event.getY());
		int y =this.getAntiRotateY((int)event.getX(),(int)event.getY());

		if(event.getAction() == MotionEvent.ACTION_DOWN){

			try {
				// The press is numbered before anything else, so that a late long-press thread of an
				// earlier press finds itself outdated.
				final long pressId = ++pressCounter;
				pressedView = viewable;
				this.allowDrugging = false;
				this.allowClick=true;
				this.allowHold = true;
				this.pressX =x;
				this.pressY =y;

				viewable.pointerPressed(x, y);

				// long-press detection: hold() only fires if no newer press happened within 350 ms
				new Thread(new Runnable() {
					public void run() {
						try {
							Thread.sleep(350);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						try{
							hold(pressId);
						}catch (Exception e) {
						}

					}
				}).start();

				xHistory[1] = xHistory[0];
				yHistory[1] = yHistory[0];

				xHistory[0] = x;
				yHistory[0] = y;
			} catch (Exception e) {
			}
		}

		if(event.getAction() == MotionEvent.ACTION_MOVE) {
			// Once allowDrugging is set, every later move is a drag, even back inside dragArea; a
			// drag cancels both click and hold.
			if(Math.abs(pressX - x)> dragArea || Math.abs(pressY - y)> dragArea || allowDrugging){
				this.allowClick = false;
				this.allowDrugging = true;
				this.allowHold = false;

				try {
					viewable.pointerDragged(x, y);
				} catch (Exception e) {
					e.printStackTrace();
				}
				xHistory[1] = xHistory[0];
				yHistory[1] = yHistory[0];

				xHistory[0] = x;
				yHistory[0] = y;
			}
		}

		if(event.getAction() == MotionEvent.ACTION_UP) {

			try {
				this.allowHold = false;
				this.allowDrugging = false;
				// running is raised before click, so a long operation started inside click waits
				// and animates instead of returning at once.
				if(allowClick){
					running = true;
					// Click uses the press point, not the release point.
					viewable.click(this.pressX, this.pressY);
				}
				// Skipped when click switched views, so the new view gets no release for a press
				// it never saw.
				if(pressedView.equals(viewable)){
					viewable.pointerReleased(x, y);

					xHistory[1] = xHistory[0];
					yHistory[1] = yHistory[0];

					xHistory[0] = x;
					yHistory[0] = y;
				}
			} catch (Exception e) {
			}
		} 


		return true;
	}

	/**
	 * Waits only while running is true. onTouch raises that flag just before click, so a call made
	 * from click shows the loading animation until the task ends. A task that throws gives null.
	 */
	public Object executeLongoperation(final ReturnEvent event) throws InterruptedException{
		new Thread(new Runnable() {
			public void run() {
				try{
					eventResult = event.execute();
					running = false;
				}catch (Exception e) {
					eventResult = null;
				}finally{
					running = false;
				}
			}
		}).start();

		long time= System.currentTimeMillis();   
		// time is set once, so after the first 50 ms sleep the check passes on every pass,
		// advancing one frame about every 50 ms and wrapping to 0 at the frame count.
		while(running){
			Thread.sleep(50);
			if(System.currentTimeMillis()- time>50){
				if(running){
					currentFrame++;
					if(currentFrame>=Utils.getLoadingFrameLength()){
						currentFrame = 0;
					}
					showLoading();

					Bitmap frame =Utils.getLoadingFrame(currentFrame);
					// The area flushed is one pixel wider and taller than the drawn box, so its
					// right and bottom outline are included.
					this.flushGraphics((getWidth()-frame.getWidth())/2-10, (getHeight()-frame.getHeight())/2-10, frame.getWidth()+21, frame.getHeight()+21);
				}

			}

		}

		return eventResult;


	}


	private synchronized void showLoading(){
		Bitmap frame =Utils.getLoadingFrame(currentFrame);

		// The frame is padded by 10 on each side and centred: with width 480 and a 60 pixel frame,
		// x is 200 and the box spans 200 to 280.
		int x = (getWidth()-frame.getWidth())/2-10;
		int y = (getHeight()-frame.getHeight())/2-10;

		this.fillRect(x, y, frame.getWidth()+20, frame.getHeight()+20, Color.WHITE);
		this.drawRect(x, y, frame.getWidth()+20, frame.getHeight()+20, 0xFF555555);
		this.drawImage(frame, x+10, y+10);

	}

	protected void hold(long pressId) {
		// A newer press owns the flags: a late thread of an earlier press must not cancel its click.
		if (pressId != pressCounter) return;
		try {
			this.allowDrugging = false;
			this.allowClick = false;
			// The id is checked again because a newer press can arrive after the first check;
			// allowHold is already false if the finger moved or lifted. This runs on the hold
			// thread, not the UI thread.
			if(pressId == pressCounter && allowHold && viewable!=null){
				viewable.hold(this.pressX ,this.pressY);
			}
			this.allowHold = false;
		} catch (Exception e) {
		}

	}

	private int getRotateX(int x, int y) {
		// The forward mapping from drawing to screen coordinates, the inverse of getAntiRotateX
		// and getAntiRotateY, used for partial flushes.
		return rotate == 90 ? this.getDisplayHeight()-y : rotate == 180 ? this.getDisplayWidth()-x : rotate==270 ? y : x;
	}

	private int getRotateY(int x, int  y) {
		return rotate == 90 ? x : rotate == 180 ? this.getDisplayHeight()-y : rotate==270 ? this.getDisplayWidth()-x : y;
	}
	private int getAntiRotateX(int x, int y) {
		return rotate == 90 ? y : rotate == 180 ? this.getDisplayWidth()-x :  rotate==270 ? this.getDisplayWidth()-y : x;
	}

	private int getAntiRotateY(int x, int  y) {
		return rotate == 90 ? this.getDisplayHeight()-x : rotate == 180 ? this.getDisplayHeight()-y : rotate==270 ? x : y;
	}

	public void flushGraphics(){
		 synchronized (this) {
		        Canvas canvas =this.getHolder().lockCanvas();

		        if(canvas!=null){

		            synchronized (this.getHolder()) {
		                this.onDraw(canvas);
		            }
		                this.getHolder().unlockCanvasAndPost(canvas);
		            
		        }
		 }
	}

	 public void flushGraphics(int x,int y,int width, int height) {
		 synchronized (this)  {
			    Rect rect;
		        if(rotate==90){
		        	// At 90 degrees the mapped corner is the top-right of the screen area, which
		        	// is height wide and width tall: with width 480, (10, 20, 100, 50) becomes
		        	// left 410, top 10, right 460, bottom 110.
		        	rect = new Rect(this.getRotateX(x, y)-height, this.getRotateY(x, y), 
		        			this.getRotateX(x, y), this.getRotateY(x, y)+width);
			    }else if(rotate==180){
			    	rect = new Rect(this.getRotateX(x, y)-width, this.getRotateY(x, y)-height, 
		        			this.getRotateX(x, y), this.getRotateY(x, y));
			    }else if(rotate==270){
			    	rect = new Rect(this.getRotateX(x, y), this.getRotateY(x, y)-width, 
		        			this.getRotateX(x, y)+height, this.getRotateY(x, y));
			    }else {
			    	rect = new Rect(x, y, x + width, y + height);
			    }
		        // lockCanvas gives null while the surface is not ready, and then nothing is drawn.
		        Canvas canvas = this.getHolder().lockCanvas(rect);
		        if(canvas!=null){
		            synchronized(this.getHolder()) {
		                this.onDraw(canvas);
		            }
		            this.getHolder().unlockCanvasAndPost(canvas);
		        }
		 }
	    }

	public int getDisplayWidth(){
		// Width and height swap at 90 and 270 degrees, the angles where the canvas turns a
		// quarter.
		return rotate == 0 || rotate == 180 || rotate == 12345 ? this.width: this.height;
	}

	public int getDisplayHeight() {
		return rotate ==0 || rotate == 180 || rotate == 12345 ? this.height: this.width;
	}

	/**
	 * width and height are sizes, not end corners, unlike setClip; the default paint style fills.
	 */
	public void fillRect(int x, int y, int width, int height, int color){
		Paint p = new Paint();
		p.setColor(color);
		drawRect(x, y, width, height, p);
	}
	public void drawRect(float x, float y, float width, float height, int color){
		Paint p = new Paint();
		p.setStyle(Paint.Style.STROKE);
		p.setColor(color);
		drawRect(x, y, width, height, p);
	}

	private void drawRect(float x, float y, float width, float height, Paint p) {
		canvas.drawRect(x, y, x+width, y+height, p);
	}

	public void fillRoundRect(int x, int y, int width, int height,int radius, int color){
		Paint p = new Paint();
		p.setColor(color);
		drawRoundRect(x, y, width, height, radius, p);
	}

	public void drawRoundRect(float x, float y, float width, float height,int radius, int color){
		Paint p = new Paint();
		p.setStyle(Paint.Style.STROKE);
		p.setColor(color);
		drawRoundRect(x, y, width, height, radius, p);
	}

	private void drawRoundRect(float x, float y, float width, float height,int radius, Paint p) {
		canvas.drawRoundRect(new RectF(x, y, x + width, y + height), radius, radius, p);

	}

	public  void setClip(int x, int y, int x2, int y2) {
		// The clip stays on the buffer canvas until rollbackClip restores a matching rememberClip;
		// this save stack is shared with rotate's save, so calls must stay paired.
		canvas.clipRect(x, y, x2, y2);

	}

	public void drawLine(int x, int y, int x2, int y2,int color){
		Paint p = new Paint();
		p.setColor(color);
		canvas.drawLine(x, y, x2, y2, p);
	}


	public void drawImage(Bitmap image, int x, int y) {
		if(image!=null){
			canvas.drawBitmap(image, x, y, null);
		}
	}


	public  void drawImage(Bitmap image, int x, int y, Paint p) {
		
		canvas.drawBitmap(image, x, y, p);
		
	}


	public void drawString(String string, int x, int y, TextPaint p) {
		  // y is taken as the top of the text: the baseline is y plus text size minus descent, so
		  // size 20, descent 5 and y 100 give a baseline at 115.
		  canvas.drawText(string,x,y+p.getTextSize()-p.getFontMetrics().descent,p);
	}

	public void drawPath(Path path, Paint paint) {

		canvas.drawPath(path, paint);
	}


	public void drawCircle(float cx, float cy, float radius, Paint paint) {
	
		canvas.drawCircle(cx, cy, radius, paint);
	}


	public void rememberClip() {
		canvas.save();
	}


	public void rollbackClip() {
		canvas.restore();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Both surface callbacks repaint the whole buffer, since the surface starts without the
		// buffer's contents.
		this.flushGraphics();

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		this.flushGraphics();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
	}

	public void closeApp() {
		context.finish();
		
	}


	public boolean onKey(View v, int keyCode, KeyEvent event) {
		
		try {
			// Only key release is forwarded, yet true is returned for every event, so presses are
			// consumed too.
			if(event.getAction()==KeyEvent.ACTION_UP){
				viewable.keyPressed(keyCode);
			}
			
		} catch (Exception e) {
		}
		
		return true;
	}


	public Canvas getCanvas() {
		// The buffer canvas is returned with any rotation and clip in effect, so drawing on it
		// matches the drawing helpers.
		return this.canvas;
	}
}
