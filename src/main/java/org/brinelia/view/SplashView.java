/*
 * Shows a gradient with the logo while ready() runs a supplied Event on an AsyncTask thread after
 * a one-second pause. Meanwhile a second thread redraws the logo and five pulsing dots every 100
 * ms. The volatile running flag links them: ready sets it, PrepareBooks clears it in finally, and
 * the animation loop exits once it reads false. render does nothing, so all drawing happens in
 * show and the animation thread.
 */
package org.brinelia.view;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.os.AsyncTask;

import org.brinelia.menu.Event;
import org.brinelia.objects.book.Book;
import org.brinelia.utils.Gradient;
import org.brinelia.utils.UI;
import org.mitatia.R;

public class SplashView implements Viewable
{
	private BaseDisplay display;
	/**
	 * Volatile because the AsyncTask thread writes it and the animation thread reads it.
	 */
	private volatile boolean running;
	/**
	 * Work run off the UI thread while the splash is shown.
	 */
	private Event doAfter;
	
	public SplashView(Event doAfter)
	{
		this.doAfter = doAfter;
	}
	
	@Override
	public void sizeChanged() throws Exception
	{
		// Redraws the background and logo at the new size. Dot geometry stays as computed when
		// ready started.
		show();
	}

	@Override
	public void hide() 
	{
		display = null;
	}

	@Override
	public void setBaseDispaly(BaseDisplay display) 
	{
		this.display = display;
	}

	@Override
	public void show() throws Exception 
	{
		drawLogo();
		render();
	}

	private void drawLogo()
	{
		// Covers the whole display, which also erases the previous frame's dots.
		display.drawImage(Gradient.gradientBox(0xff1f92f0,0xff0252ba,getWidth(),getHeight(), 0), 0, 0);
		Bitmap logo = UI.getImage(R.drawable.brinelia_logo);
		// Centres the logo horizontally and lifts it by a tenth of the height. A 200 px logo on an
		// 800 px screen lands at y=220.
		display.drawImage(logo, (getWidth() - logo.getWidth())/2, (int)((getHeight() - logo.getHeight())/2 - getHeight()*0.1));
	}

	@Override
	public int getWidth() 
	{
		return display.getDisplayWidth();
	}

	@Override
	public int getHeight() 
	{
		return display.getDisplayHeight();
	}

	@Override
	public void flushGraphics(int x, int y, int width, int height) 
	{
		display.flushGraphics(x, y, width, height);
	}

	@Override
	public void click(int x, int y) throws Exception 
	{
	}

	@Override
	public BaseDisplay getDisplay() 
	{
		return display;
	}

	@Override
	public void hideMessageBox() throws Exception
	{
	}

	@Override
	public void hold(int x, int y) throws Exception
	{
	}

	@Override
	public void keyPressed(int key) throws Exception
	{
	}

	@Override
	public void pointerDragged(int x, int y) throws Exception 
	{
	}

	@Override
	public void pointerPressed(int x, int y) throws Exception
	{
	}

	@Override
	public void pointerReleased(int x, int y) throws Exception
	{
	}

	@Override
	public void render() throws Exception
	{
	}

	@Override
	public void ready() 
	{
		running = true;
		new PrepareBooks().execute((Void[]) null);
		new Thread(new Runnable() 
		{
			@Override
			public void run()
			{
				int progress=1;
				// Dot sizes scale with width. For 480 px: dotRadius=4, gap=20, rowWidth=120. Dots sit
				// 28 px apart, 20 px above the bottom, starting at x=180.
				int dotRadius = getWidth() / 100;
				int gap = dotRadius*5;
				int rowWidth = dotRadius*10 + gap*4;
				
				while (running)
				{
					try
					{
						Thread.sleep(100);
						// Skips drawing this frame if running was cleared during the sleep.
						if (!running) break;
						progress++;
						if (progress > 5) progress=1;
						
						drawLogo();
						
						int shift=(getWidth() - rowWidth) / 2;
						
						for (int i=1;i<6;i++)
						{
							Paint p = new Paint();
							p.setColor(Color.WHITE);
							p.setStyle(Style.FILL_AND_STROKE);
							p.setAntiAlias(true);
							// The dot at index progress, which cycles 1 to 5 every 100 ms, gets
							// the full dotRadius. The others get 0.6 of it.
							if (i == progress)
							{
								display.drawCircle(shift, getHeight() - gap, dotRadius, p);
							} else
							{
								display.drawCircle(shift, getHeight() - gap, (float)(dotRadius*0.6), p);
							}
							// Steps to the next dot centre: one diameter plus the gap.
							shift += dotRadius*2 + gap;
						}
						
						display.flushGraphics();
					} catch (Exception e) {}
				}
			}		
		}).start();
	}
	
	/**
	 * Publishes no progress, so onProgressUpdate stays empty.
	 */
	private class PrepareBooks extends AsyncTask<Void, Book, Void>
	{
		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				// Keeps the splash up for at least one second before doAfter starts.
				Thread.sleep(1000);
				doAfter.execute();
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			} catch (Exception e)
			{
				e.printStackTrace();
			} finally
			{
				// Whether doAfter returns or throws, the animation ends.
				running = false;
			}
			return null;
		}
		@Override
		protected void onProgressUpdate(Book... values)
		{
		}
	}
}
