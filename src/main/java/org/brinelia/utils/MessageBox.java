/*
 * Draws a centered message box on a BaseDisplay, with an optional title, an HTML message and up to
 * two buttons, and handles its pointer and key input. setText creates the renderer for the
 * message, so it must run before updateHeight, setButtonText1/2 or show. rebuild sizes the box
 * from the view width and updateHeight sets its height, while show reruns both, animates the frame
 * open and places the renderer. Only after that does render draw the frame, title, buttons and
 * message.
 */
package org.brinelia.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextPaint;

import org.brinelia.managers.DensityManager;
import org.brinelia.managers.SettingsManager;
import org.brinelia.menu.Event;
import org.brinelia.objects.BookFont;
import org.brinelia.objects.BookStyle;
import org.brinelia.objects.Button;
import org.brinelia.objects.IStyle;
import org.brinelia.render.SimpleSourceRenderer;
import org.brinelia.source.StringSource;
import org.brinelia.view.BaseDisplay;
import org.brinelia.view.Viewable;

public class MessageBox {
	private Viewable view;
	private String title;	
	private int width;
	private int height;
	private int headerHeight;
	private int footerHeight;
	private int buttonHeight;
	private int messageHeight;
	private int textHeight;
	private int x, y;
	private Bitmap tl, tr, bl, br;
	private int borderColor=Color.BLACK;
	private int bgColor = 0xFF1E1E1D;
	private TextPaint titleFont;
	private SimpleSourceRenderer renderer;
	
	public Button button1, button2;

	public void setButtonClick1(Event buttonClick1) {
		button1.onClick = buttonClick1;
	}

	public void setButtonClick2(Event buttonClick2) {
		button2.onClick = buttonClick2;
	}
	
	/**
	 * Button text decides whether the footer is shown, so the height is recomputed.
	 */
	public void setButtonText1(String text) throws Exception{
		button1.setText(text);
		updateHeight();
	}
	
	public void setButtonText2(String text) throws Exception{
		button2.setText(text);
		updateHeight();
	}

	/**
	 * The title is cut to width minus 20, the 10 px drawTitle leaves on each side; a null title
	 * keeps the current one.
	 */
	public void setTitle(String title) {
		if(title!=null){
			this.title = Utils.cutText(title, titleFont, width-20);
			titleFont.setColor(Color.WHITE);
		}
	}
	
	/**
	 * Height is 10 or headerHeight, plus 10 or footerHeight, plus the message height capped so the
	 * box fits in 80% of the view. Example: a view 800 high with header 40 and footer 70 caps the
	 * message at 530, so 300 px of text gives height 410 and y = 195.
	 */
	public void updateHeight() throws Exception{			
		height=0;
		if (title!=null){
			height+=headerHeight;
		} else {
			height+=10;
		}
		if(button1.getText()==null && button2.getText()==null){
			height+=10;
		} else {
			height+=footerHeight;
		}
		
		textHeight = renderer.getTextHeight();
		
		messageHeight = Math.min(textHeight, (int)(view.getHeight()*0.8-height));
		
		height+=messageHeight;		
		y=(view.getHeight()-height)/2;
	}

	public MessageBox(Viewable view){
		this.view=view;
		
		buttonHeight=DensityManager.getIconSize();
		
		titleFont = Utils.getFont(Font.TYPE_DEFAULT, Font.STYLE_BOLD, (int)DensityManager.getPixelsForInch(0.13f));
		
		tl=UI.getImage("b_tl");
		tr=UI.getImage("b_tr");
		br=UI.getImage("b_br");
		bl=UI.getImage("b_bl");
		
		button1=new Button((width-30)/2, buttonHeight);
		button2=new Button((width-30)/2, buttonHeight);
		
		// rebuild reads titleFont and resets the button widths, which were built while width was
		// still 0, so it must come after both.
		rebuild();
	}
	
	/**
	 * Wraps the text in a paragraph and builds a new renderer each call; its width of box minus 10
	 * matches the 5 px left inset set in show. Errors are printed, not thrown.
	 */
	public void setText(String text){		
		String s = "<p>"+text+"</p>";
		try{		
			float interSpacing=DensityManager.getPixelsForInch(0.11f)/9f;
			int space=(int)interSpacing;
			IStyle style = new IStyle(BookStyle.ALIGNMENT_JUSTIFY, 0, 0, 10, space);
			
			BookFont font = new BookFont("__default", 0xFFDDDDDD, 0.85f, false, false, false, false, 0);
			BookStyle bookStyle = new BookStyle("MessageBox", style, font);
			StringSource source = new StringSource(s, bookStyle);
			renderer = new SimpleSourceRenderer(view.getDisplay(), source );
			renderer.setWidth(width-10);	
			renderer.setBgColor(bgColor);
		} catch(Exception e){
			e.printStackTrace();
		}
	}	
	
	/**
	 * The box takes 80% of the view width, centered: a view 500 wide gives width 400 and x 50, and
	 * each button gets (400-30)/2 = 185, leaving 10 px at each edge and between them.
	 */
	private void rebuild(){
		width=(int)(view.getWidth()*0.8);
		x=(view.getWidth()-width)/2;
		
		headerHeight = (int)(titleFont.getTextSize()+22);
		footerHeight = buttonHeight+20;	
		
		button1.setWidth(((width-30)/2));
		button2.setWidth(((width-30)/2));
	}
	
	public void show(BaseDisplay g) throws Exception{
		int speed=1;
		try{
			speed = SettingsManager.instance.getSettings().animationSpeed;
		} catch(Exception e){
			e.printStackTrace();
		}
		
		rebuild();

		updateHeight();
		
		this.width = (int)(view.getWidth()*0.8);
		
		int[] dx = Utils.getFastScrollSteps(this.width/2);
		float factor = (float)(height/(this.width+0.0));
		int cx = x+this.width/2;
		float cy = y+height/2;
		int w=0;
		// grow the frame from the centre outwards
		for(int i=dx.length-1;i>0;i--){
			// Each step moves the corner up and left by dx[i] and widens the frame by twice that,
			// keeping the centre in place; dx[0] is never used.
			cx-=dx[i];
			cy-=dx[i]*factor;
			w=dx[i]*2 + w;
			int h=(int)(w*factor);
			drawFrame(g, cx, (int)cy, w, h);
			view.flushGraphics(cx, (int)cy, w, h);				
			try{
				Thread.sleep(speed);
			} catch(InterruptedException e){
			
			}						
		}
		renderer.setLeft(x+5);
		renderer.setTop((int)(cy+(title!=null?headerHeight:10)));
		renderer.setHeight(messageHeight);
	}
	
	public void render(BaseDisplay g) throws Exception{
		drawFrame(g, x, y, width, height);
		drawTitle(g);
		drawButtons(g);
		drawMessage(g);		
	}
	
	private void drawMessage(BaseDisplay bg) throws Exception{
		renderer.render();
        view.flushGraphics(x, y, width, height); 
	}
	
	/**
	 * Buttons sit 5 px above the bottom: two go to opposite edges with 10 px margins, a lone one
	 * is centered, and any button text adds a divider 5 px above them.
	 */
	private void drawButtons(BaseDisplay g){		
		button1.top=y+height-button1.getHeight()-5;
		button2.top=button1.top;		
		
		if(button1.getText()!=null && button2.getText()!=null){
			button1.left=x+10;
			button2.left=x+width-10-button2.getWidth();
			
			button1.render(g);
			button2.render(g);
		}	
		
		if(button2.getText()==null && button1.getText()!=null){
			button1.left=x+(width-button1.getWidth())/2;
			button1.render(g);
		}

		if(button1.getText()==null && button2.getText()!=null){
			button2.left=x+(width-button2.getWidth())/2;
			button2.render(g);
		}
		
		if(button1.getText()!=null || button2.getText()!=null){
			int separatorY = (button1.top - 5);
			g.drawLine(x + 5, separatorY, x + width - 5, separatorY, Color.DKGRAY);			
		}
	}
	
	private void drawTitle(BaseDisplay g){
		if(title!=null){
			// This equals x + (width - textWidth) / 2, centering the title; the divider falls 8 px
			// before the end of headerHeight.
			g.drawString(title, (int)(x+((width-(titleFont.measureText(title)+20))/2)+10), y+7, titleFont);		
			int separatorY = (int) (y+14+titleFont.getTextSize());
			g.drawLine(x + 5, separatorY, x + width - 5, separatorY, Color.DKGRAY);
		}
	}
	
	/**
	 * Two overlapping fills cover everything but the corner bitmaps, and border lines run only
	 * between the corners.
	 */
	private void drawFrame(BaseDisplay g, int x, int y, int width, int height){
		g.drawImage(tl, x, y);
		g.drawImage(tr, x+width-tr.getWidth(), y);
		
		g.drawImage(br, x+width-br.getWidth(), y+height-br.getHeight());
		g.drawImage(bl, x, y+height-br.getHeight());
		
		g.fillRect(x+tl.getWidth(), y, width-tl.getWidth()-tr.getWidth(), height, bgColor);
		g.fillRect(x, y+tl.getHeight(), width, height-tl.getHeight()-bl.getHeight(), bgColor);
		
		g.drawLine(x+tl.getWidth(), y, x+width-tr.getWidth(), y, borderColor);
		g.drawLine(x+bl.getWidth(), y+height-1, x+width-br.getWidth(), y+height-1, borderColor);
		g.drawLine(x, y+tl.getHeight(), x, y+height-bl.getHeight(), borderColor);
		g.drawLine(x+width-1, y+tl.getHeight(), x+width-1, y+height-bl.getHeight(), borderColor);
		
	}	
	
	public void pointerPressed(BaseDisplay g, int x, int y){
		renderer.pointerPressed(x, y);
		if(button1.isUnderPointer(x, y)){
			button1.press();
			drawButtons(g);	
			view.flushGraphics(button1.left, button1.top, button1.getWidth(), button1.getHeight());
		} else if(button2.isUnderPointer(x, y)){				
			button2.press();
			drawButtons(g);
			view.flushGraphics(button2.left, button2.top, button2.getWidth(), button2.getHeight());			
		}
	}	
	
	public void pointerReleased(BaseDisplay g, int x, int y)  throws Exception{
		renderer.pointerReleased(x, y);
		button1.release();
		button2.release();
		drawButtons(g);			
        view.flushGraphics(this.x, this.y+height-footerHeight, width, footerHeight);        
	}
	
	public void pointerDragged(BaseDisplay g, int x, int y) throws Exception{		
		
		renderer.pointerDragged(x, y);
	}
	
	/**
	 * Only a click on a button runs its handler, if set, and hides the box; clicks elsewhere do
	 * nothing.
	 */
	public void click(BaseDisplay g, int x, int y) throws Exception{
		if(button1.isUnderPointer(x, y)){
			if(button1.onClick!=null){
				button1.onClick.execute();
			}
			view.hideMessageBox();
		} else if(button2.isUnderPointer(x, y)){
			if(button2.onClick!=null){
				button2.onClick.execute();
			}
			view.hideMessageBox();
		}
	}
	
	/**
	 * left and right do the same thing: swap focus between the buttons, only when button2 has text.
	 */
	public void left(BaseDisplay bg){
		if(button2.getText()!=null){
			if(button1.isPressed()){
				button1.release();
				button2.press();
			} else {
				button2.release();
				button1.press();
			}
			drawButtons(bg);		
	        view.flushGraphics(x, y, width, height);
		}	
	}
	
	public void right(BaseDisplay bg){
		if(button2.getText()!=null){
			if(button1.isPressed()){
				button1.release();
				button2.press();
			} else {
				button2.release();
				button1.press();
			}
			drawButtons(bg);		
	        view.flushGraphics(x, y, width, height);		
		}
	}
	
	public void enter(BaseDisplay bg) throws Exception{
		// Without button1 pressed, button2's handler runs even if button2 is not pressed. The box closes either
		// way.
		if(button1.isPressed()){
			if(button1.onClick!=null){
				button1.onClick.execute();
			}
		} else {
			if(button2.onClick!=null){
				button2.onClick.execute();
			}
		}
		view.hideMessageBox();
	}
}
