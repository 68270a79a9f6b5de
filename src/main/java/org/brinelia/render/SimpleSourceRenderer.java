/*
 * Renders a whole source as one continuous column that scrolls, with no pages. Blocks are drawn
 * into an offscreen bitmap, which is then copied to a canvas or to the display. Blocks come from
 * the inherited getBlock, getNextBlock and getPrevBlock chain. firstBlock.y holds the vertical
 * offset of the top visible block, and each render lays the following blocks out below it.
 * Dragging feeds the pointer delta into scroll, while release and click run autoscroll, which
 * applies a series of step deltas through the same scroll. The scroll bar takes a 12-pixel strip
 * to the right of the text area.
 */
package org.brinelia.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.brinelia.components.Block;
import org.brinelia.managers.SettingsManager;
import org.brinelia.source.Source;
import org.brinelia.utils.UI;
import org.brinelia.utils.Utils;
import org.brinelia.view.BaseDisplay;

/**
 * 
 * Completely rendering source
 * no any pagination. Only
 * scrolling.
 */
public class SimpleSourceRenderer extends SourceRenderer {
	
	/**
	 * The bitmap and its canvas c are rebuilt lazily in updateImage after setWidth or setHeight
	 * clears image.
	 */
	private Bitmap image,scroll_down,scroll_up;
    private Canvas c;
	private Block firstBlock,lastBlock;
	/**
	 * Total height of all blocks, -1 until getTextHeight measures it again.
	 */
	private int textHeight = -1;
	/**
	 * Summed drag offset, negative once content has moved up; only the scroll bar reads it.
	 */
	private int scroll;
	
	public SimpleSourceRenderer(BaseDisplay bd,Source src){
		this.bd = bd;
		source = src;
		scroll_up = UI.getImage("scroll_up");
		scroll_down = UI.getImage("scroll_down");
	}
	
	/**
	 * Walks the whole chain from getBlock(-1), loading every block, and caches the sum. It also
	 * resets firstBlock to that first block. Any failure leaves 0, which hides the scroll bar and
	 * disables dragging.
	 */
	public int getTextHeight(){
		try{
			if(textHeight<0){
				firstBlock = getBlock(-1);
				Block block = firstBlock;
				textHeight = 0;
				while(block!=null){
					textHeight+=block.getHeight();
					block = getNextBlock(block);
				}
			}
		}catch (Exception ex) {
			textHeight = 0;
		}
		return textHeight;
	}
	
	public Block getFirstVisibleBlock() {
		return firstBlock;
	}
	
	public void setWidth(int width) {
		image = null;
		textHeight = -1;
		// 12 pixels on the right are kept for the scroll bar, while the bitmap is built at full
		// width; clearing image forces a rebuild at the new size, and the text is measured again.
		super.setWidth(width-12);
	}
	
	public void setHeight(int height){
		image = null;
		super.setHeight(height);
	}
	
	private void updateImage() throws Exception{
		if(image==null){
			image = Bitmap.createBitmap(getWidth()+12,getHeight(),Bitmap.Config.RGB_565);
			c = new Canvas(image);
		}
		if(firstBlock == null) {
			firstBlock = getBlock(-1);
		}
	}
	
	public void render() throws Exception {
		render(0,getHeight());
	}
	
	public void render(Canvas canvas) throws Exception {
		render(canvas,0,getHeight());
	}
	
	public void render(int fromY,int height) throws Exception {
		render(null,fromY,height);
	}
	
    /**
     * Starting at firstBlock.y, each block is placed directly below the previous one. lastBlock
     * ends as the last block drawn. The loop stops at the first block outside fromY..fromY+height,
     * or at the end of the chain.
     */
    public void render(Canvas canvas,int fromY,int height) throws Exception {
		updateImage();	
		c.drawColor(getBgColor());
		int shift = 0;
		Block block = firstBlock;
		shift = firstBlock.y;
		while(block.isVisible(fromY, fromY+height)){
			lastBlock = block;
			shift += block.getHeight();
			block.render(c,fromY,fromY+height,getBgColor(),false);
			block = getNextBlock(block);
			if(block!=null) block.y=shift; else break;
		}
		drawScrollBar();
		if(canvas!=null){
			canvas.drawBitmap(image,getLeft(),getTop(),null);
		}else{
			bd.drawImage(image, getLeft(), getTop());
		}
	}
	
	/**
	 * Draws scroll bar for scroll mode
	 *
	 */
	private void drawScrollBar() {
		// The thumb length is the visible share of the track; the thumb offset follows scroll.
		// Example: height 400, arrows 20 each, text 1600 gives trackLength=358, thumbLength=89;
		// scroll -800 gives thumbOffset=178.
		if(getTextHeight()>getHeight()){
			int barX = getWidth() + 5;
			int trackLength = getHeight() - scroll_up.getHeight() - scroll_down.getHeight() - 2;
			int thumbLength = (getHeight()*trackLength) / getTextHeight();
			int thumbOffset = -(scroll*thumbLength)/getHeight();
			if(thumbOffset<0) thumbOffset = 0;
			if(thumbOffset+thumbLength>trackLength) {
				thumbOffset = trackLength-thumbLength;
			}
			
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.GRAY);

			// A narrow full-length rectangle is combined with a wider one that is a pixel shorter
			// at each end, so the thumb's corners are cut by one pixel.
			c.drawRect(barX+2, scroll_up.getHeight()+1+thumbOffset, barX + 5, scroll_up.getHeight()+1+thumbOffset+thumbLength, paint);
			c.drawRect(barX+1, scroll_up.getHeight()+1+thumbOffset+1, barX + 6, scroll_up.getHeight()+1+thumbOffset+1+(thumbLength-2), paint);
			
			c.drawBitmap(scroll_up, barX , 0 ,null);
			c.drawBitmap(scroll_down, barX, getHeight()-scroll_down.getHeight() ,null);
		}
	}

	public void pointerPressed(int x, int y) {
    }
    
    public void pointerDragged(int x, int y) throws Exception {
    	if(getHeight()<getTextHeight()){ 
    		// The step is y minus the display's pointer history entry 0.
    		scroll(y-bd.getyHistory(0));
    	}
    }
    
    public void pointerReleased(int x, int y) throws Exception {
    	if(getHeight()<getTextHeight()){
    		// A gap left after a drag is closed by animation. A gap above the first block scrolls
    		// content up by firstBlock.y; a gap below the last block scrolls it down by the gap's
    		// height.
    		if(firstBlock.y>0){
    			int[] steps = Utils.getFastScrollSteps(firstBlock.y);
    			autoscroll(steps,-1);
    		}else if(lastBlock.y+lastBlock.getHeight()<getHeight()){
    			int[] steps = Utils.getFastScrollSteps(getHeight() - (lastBlock.y+lastBlock.getHeight()));
    			autoscroll(steps,1);
    		}
    	}
    }
    
    public void click(int x, int y) throws Exception {
    	// A tap in the lower half moves forward by one screen height, and a tap in the upper half
    	// moves back by one.
    	if(y>getHeight()/2){
    		scrollDown();
    	}else{
    		scrollUp();
    	}
    	render();
    }
    
    private void scroll(int delta) throws Exception {
    	scroll += delta;
    	firstBlock.y += delta;
    	Block block = null;
		// Drops blocks that left the top, shifting each by delta as well, or pulls earlier blocks in
		// above a gap at the top.
		if(firstBlock.y+firstBlock.getHeight()<0){
			block = firstBlock;
			while(!block.isVisible(0, getHeight())){
				block = getNextBlock(block);
				if(block==null){
					block = firstBlock;
					break;
				}
				block.y += delta;
			}
			firstBlock = block;
		}else if(firstBlock.y>0){
			block = getPrevBlock(firstBlock);
			if(block!=null){
				block.y = firstBlock.y - block.getHeight();
				while(block.isVisible(0, getHeight())){
					firstBlock = block;
					block = getPrevBlock(block);
					if(block==null) break;
					block.y = firstBlock.y - block.getHeight();
				}
			}
		}
		int shift = 0;
		int fromY = 0;
		int height = 0;
		// delta>0 exposes a strip of delta rows at the top, delta<0 one at the bottom.
		if(delta>0){
			fromY=0; height = delta;
		}else{
			fromY = getHeight()+delta;height=-delta;
		}
		block = firstBlock;
		shift = block.y;
		// Every block from firstBlock down to the bottom edge is repositioned, but only blocks
		// touching the exposed strip are drawn here. The full render that follows repaints the
		// whole view.
		while(block.y<=getHeight()){
			lastBlock = block;
			shift += block.getHeight();
			if(block.isVisible(fromY,fromY+height))
			 block.render(c,fromY,fromY+height,getBgColor(),false);
			block = getNextBlock(block);
			if(block!=null) block.y=shift; else break;
		}
		render();
		// The flushed region spans the text width plus the 12-pixel bar strip.
		bd.flushGraphics(getLeft(), getTop(), getWidth()+12, getHeight());
    }
    
    private void scrollDown() throws Exception {
		// One screen height is split by Utils.getFastScrollSteps. Direction -1 moves content up,
		// bringing later text into view.
		int[] steps = Utils.getFastScrollSteps(getHeight());
		autoscroll(steps,-1);
    }
    
    private void scrollUp() throws Exception {
		int[] steps = Utils.getFastScrollSteps(getHeight());
		autoscroll(steps,1);
    }
    
    /**
     * Applies steps from last to first, sleeping animationSpeed ms between them, or 1 ms if
     * settings fail; direction is 1 or -1.
     */
    private void autoscroll(int[] steps, int direction) throws Exception {
    	int speed = 1;
		try {
			speed = SettingsManager.instance.getSettings().animationSpeed;
		} catch (Exception e) {
			e.printStackTrace();
		}
    	for(int j=steps.length-1;j>=0;j--){
    		scroll(steps[j]*direction);
			try {
				Thread.sleep(speed);
			} catch (InterruptedException ex) {
			}
    	}
    }
    
    public void close(){
    	source.close();
    }
    
    /**
     * This mode keeps no read or view position, and getBlockShiftByPosition turns -1 into a shift
     * of 0.
     */
    public int getReadPosition(){
    	return -1;
    }
    
    public int getViewPosition(){
    	return -1;
    }
    
    /**
     * Fraction of the source size, for example pos 250 of size 1000 gives 0.25.
     */
    public float getPercentValueOfPosition(int pos) {
    	return pos/(source.getSize()+0f);
    }

	/**
	 * Bookmarks and restoreFirstLine use the top visible block as the current one.
	 */
	@Override
	public Block getCurrentBlock() {
		return firstBlock;
	}

}
