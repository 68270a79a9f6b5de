/*
 * Builds an about screen as one tall bitmap, with a centred logo, localized info and address text
 * read from assets, an e-mail line and a web line, all on a blue background, and draws it at
 * vertical offset shiftY. Dragging changes shiftY directly. Releasing starts a background thread
 * that plays an array of per-frame steps, either a fling that slows down or a return into bounds.
 * checkScroll queues that return whenever shiftY leaves the range from minShiftY to 0. Taps are
 * matched against row positions recorded in show, plus shiftY. show must follow setBaseDispaly,
 * since every width comes from the display.
 */
package org.brinelia.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.view.KeyEvent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.brinelia.Brinelia;
import org.brinelia.managers.SettingsManager;
import org.brinelia.objects.BookFont;
import org.brinelia.objects.BookStyle;
import org.brinelia.objects.IStyle;
import org.brinelia.render.SimpleSourceRenderer;
import org.brinelia.source.StringSource;
import org.brinelia.utils.UI;
import org.brinelia.utils.Utils;
import org.mitatia.R;

public class InfoView implements Viewable
{
	/**
	 * The view restored when the back key is pressed.
	 */
	private Viewable previousView;
	private BaseDisplay display;
	/**
	 * Whole page content, built by show. render and checkScroll read it, so they need show to have
	 * run first.
	 */
	private Bitmap textBitmap;
	/**
	 * Screen offset of the bitmap's top. 0 aligns it with the screen top, and negative values
	 * scroll the content up. Both drag events and the animation thread write it.
	 */
	private int shiftY;
	
	/**
	 * Bitmap-space position of the e-mail row, kept so click can hit-test it after adding shiftY.
	 */
	private int emailTop;
	private int emailHeight;
	
	/**
	 * Bitmap-space position of the web row, used the same way.
	 */
	private int linkTop;
	private int linkHeight;
	
	public InfoView(Viewable previousView)
	{
		this.previousView=previousView;
	}
	
	@Override
	public void sizeChanged() throws Exception
	{
		// Rebuilds the whole bitmap, because every block wraps to getWidth(). shiftY is kept as it
		// was.
		show();
	}

	@Override
	public void hide() 
	{
		// Until setBaseDispaly is called again, size queries and drawing have no display to use.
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
		// A failure while building is only printed, and render still runs with whatever bitmap is
		// held.
		try 
		{
			String info = getStringFromResource("brinelia.info");
			
			Bitmap logo = UI.getImage(R.drawable.brinelia_logo);
			
			BookStyle textStyle = new BookStyle("", new IStyle(
					3, 15, 5, 0, 2),
					new BookFont("", Color.WHITE, 0.9f,
							false, false, false, false, 0));
			SimpleSourceRenderer text = new SimpleSourceRenderer(display, new StringSource(info, textStyle));
			text.setBgColor(0xff0f72d0);
			text.setWidth(getWidth());
			// The block is sized to its wrapped text, and the next block's top is computed from
			// this height.
			text.setHeight(text.getTextHeight());
			// The logo is drawn at y=20, so this leaves a 20 px gap under it. For a 200 px logo,
			// the text starts at 240.
			text.setTop(logo.getHeight()+40);
			
			String address = getStringFromResource("address.info");
			
			BookStyle addressStyle = new BookStyle("", new IStyle(
					0, 15, 5, 0, 2),
					new BookFont("", Color.WHITE, 1.25f,
							true, false, false, false, 0));
			
			SimpleSourceRenderer addressText = new SimpleSourceRenderer(display, new StringSource(address, addressStyle));
			addressText.setBgColor(0xff0f72d0);
			addressText.setWidth(getWidth());
			addressText.setHeight(addressText.getTextHeight());
			// Blocks are chained: each top is the previous top, plus the previous height, plus a
			// gap.
			addressText.setTop(text.getHeight() + text.getTop() + 20);
			
			
			BookStyle emailStyle = new BookStyle("", new IStyle(
					0, 15, 5, 0, 2),
					new BookFont("", Color.WHITE, 1.15f,
							true, false, false, false, 0));
			
			SimpleSourceRenderer emailText = new SimpleSourceRenderer(display, new StringSource("<p>e-mail: <u>mail@bookreader.example</u></p>", emailStyle));
			emailText.setBgColor(0xff0f72d0);
			emailText.setWidth(getWidth());
			emailText.setHeight(emailText.getTextHeight());
			emailText.setTop(addressText.getHeight() + addressText.getTop() + 10);
			
			emailTop = emailText.getTop();
			emailHeight = emailText.getHeight();
			
			BookStyle linkStyle = new BookStyle("", new IStyle(
					0, 15, 5, 0, 2),
					new BookFont("", Color.WHITE, 1.25f,
							true, false, true, false, 0));
			
			
			SimpleSourceRenderer linkText = new SimpleSourceRenderer(display, new StringSource("<p><u>www.bookreader.example</u></p>", linkStyle));
			linkText.setBgColor(0xff0f72d0);
			linkText.setWidth(getWidth());
			linkText.setHeight(linkText.getTextHeight());
			linkText.setTop(emailText.getHeight() + emailText.getTop() + 10);
			
			linkTop = linkText.getTop();
			linkHeight = linkText.getHeight();
			
			// Height must equal the sum of the offsets used in setTop above: logo+40, text, 20,
			// address, 10, email, 10, link. If a gap changes in one place only, the bottom block is
			// clipped or extra space appears.
			textBitmap = Bitmap.createBitmap(getWidth(), logo.getHeight()+40+text.getHeight()+20+addressText.getHeight()+10+emailText.getHeight()+10+linkText.getHeight(), Bitmap.Config.ARGB_8888);
			
			Canvas c = new Canvas(textBitmap);
			
			Paint p = new Paint();
			p.setColor(0xff0f72d0);
			p.setStyle(Style.FILL_AND_STROKE);
			// Fills the whole bitmap first, so the gaps between blocks match the text background.
			c.drawRect(0, 0, textBitmap.getWidth(), textBitmap.getHeight(), p);
			
			c.drawBitmap(logo, (getWidth() - logo.getWidth()) / 2, 20, null);
			
			text.render(c);
			addressText.render(c);
			emailText.render(c);
			linkText.render(c);
			
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		render();
	}

	/**
	 * Reads the whole asset in 1024-byte chunks. The loop stops when read returns 0 or -1.
	 */
	private String getStringFromResource(String file)
	{
		InputStream inputStream = null;
		try
		{
			// Tries the locale folder first, e.g. "info-de/brinelia.info", then falls back to
			// "info/brinelia.info".
			inputStream = Brinelia.context.getAssets().open("info-"+Locale.getDefault().getLanguage()+"/"+file);
		} catch (Exception e)
		{
			try
			{
				inputStream = Brinelia.context.getAssets().open("info/"+file);
			} catch (IOException e1)
			{
				e1.printStackTrace();
			}
		}
		
		byte [] data = new byte [1024];
		int len;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try
		{
			while ((len = inputStream.read(data)) > 0)
			{
				bytes.write(data, 0, len);
			}
			inputStream.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		// ByteArrayOutputStream.toString() decodes with the platform default charset.
		return bytes.toString();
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
		// Each tap zone reaches 10 px above and below its line. Where the zones meet, the link wins.
		if (y > (linkTop + shiftY - 10) && y < (linkTop+shiftY+linkHeight + 10))
		{
			Brinelia.openURL("http://www.bookreader.example");
		}
		else if (y > (emailTop + shiftY - 10) && y < (emailTop+shiftY+emailHeight + 10))
		{
			Brinelia.mailTo("mail@bookreader.example");
		}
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
		if (key == KeyEvent.KEYCODE_BACK)
		{
			Brinelia.baseDisplay.setViewable(previousView, true, 500);
		}
	}
	
	/**
	 * The last two drag positions. Release uses y minus prevPrevY as the fling speed. Press at
	 * 300, drag to 290, release at 280 gives -20.
	 */
	private int prevY;
	private int prevPrevY;
	
	@Override
	public void pointerDragged(int x, int y) throws Exception 
	{
		// Moves by the change since the previous event, so the content follows the finger one to
		// one.
		scroll(y - prevY);
		prevPrevY = prevY;	
		prevY = y;
	}

	@Override
	public void pointerPressed(int x, int y) throws Exception
	{
		prevPrevY = y;
		prevY = y;
	}

	private void scroll(int distance) throws Exception
	{
		shiftY +=distance;
		render();
	}

	@Override
	public void pointerReleased(int x, int y) throws Exception
	{
		startInertionScroll(y - prevPrevY);
		// If the page is already past a bound, this replaces the fling steps with a return
		// animation.
		checkScroll();
	}

	/**
	 * Index into inertionSteps. Steps play from the highest index down, and playback stops once it
	 * drops below 0.
	 */
	private int inertion=0;
	private int [] inertionSteps;
	/**
	 * running marks a live playback thread, and move keeps its loop going.
	 */
	private boolean running=false;
	private boolean move=false;
	
	private void startInertionScroll(int flingSpeed) 
	{
		// Moves under 5 px start no fling. Larger ones are capped at 30. For flingSpeed=-45: steps
		// become 0,-1,…,-29, inertion=29, and playback runs from the end, so the speed falls from
		// 29 px per frame to 0.
		if (Math.abs(flingSpeed) < 5) return;
		if (Math.abs(flingSpeed) > 30)
		{
			flingSpeed = flingSpeed / Math.abs(flingSpeed) * 30;
		}
		
		inertionSteps = new int [Math.abs(flingSpeed)];
		for (int j=0;j<Math.abs(flingSpeed);j++)
		{
			inertionSteps[j] = (flingSpeed 	/ Math.abs(flingSpeed)) * j; 
			inertion = j;
		}
		startScroll();
	}

	private void startScroll()
	{
		// Only one playback thread exists. When one is already running, callers have already
		// stored new steps and an index, and that thread picks them up.
		if (!running)
		{
			running = true;
			move = true;
		} else
		{
			return;
		}
		
		Runnable r = new Runnable() 
		{
			@Override
			public void run()
			{
				try
				{
					// Read once, then used as the sleep in milliseconds between frames.
					int speed = SettingsManager.instance.getSettings().animationSpeed;
					
					while (move)
					{
						// Keeps the index inside the step array in case it was replaced while the
						// loop ran.
						if (inertion >= inertionSteps.length)
						{
							inertion = inertionSteps.length-1;
						}
						scroll(inertionSteps[inertion]);
						inertion--;
						
						// Checked every frame, so a fling that crosses a bound turns into a return
						// animation.
						checkScroll();
						
						if (inertion < 0)  
						{
							move  = false;
						}
						
						Thread.sleep(speed);
					}
					
					running = false;
				} catch (Exception e)
				{
				}
			}

		};
		
		Thread t = new Thread(r);
		t.start();
	}


	private void checkScroll() throws Exception
	{
		// Lets the bitmap bottom rise to 80 px above the screen bottom. With a 1500 px bitmap on
		// an 800 px screen, minShiftY is -780 and the bottom rests at 720.
		int minShiftY = -(textBitmap.getHeight() - getHeight() + 80);
		if (shiftY > 0)
		{
			// Passes the distance back to 0. shiftY=50 gives -50.
			startOverScroll(Utils.getFastScrollSteps(-shiftY));
		} else
		if (shiftY < minShiftY)
		{
			startOverScroll(Utils.getFastScrollSteps(-(shiftY - minShiftY)));
		}
	}

	private void startOverScroll(int[] steps)
	{
		this.inertionSteps = steps;
		// Starts from the last element, because playback runs downward.
		inertion = steps.length -1 ; 
		startScroll();
	}

	@Override
	public void render() throws Exception 
	{
		// Clears the full screen first, so any area not covered by the bitmap shows the background
		// blue.
		display.fillRect(0, 0, getWidth(), getHeight(), 0xff0f72d0);
		display.drawImage(textBitmap, 0, shiftY);
		this.getDisplay().flushGraphics();		
	}

	@Override
	public void ready() 
	{
	}
}
