/*
 * Tracks two drag handles that mark the start and end of a text selection in a BookView. The
 * constructor places both handles around a single word. pointerPressed picks which handle to move,
 * and each later pointerDraged call moves that handle and asks the view to reselect the range
 * between the two, so a press must come before any drag. setSelectedWords snaps the handles back
 * to word bounds.
 */
package org.brinelia.view.selector;

import org.brinelia.components.Part;
import org.brinelia.components.Word;
import org.brinelia.view.BaseDisplay;
import org.brinelia.view.BookView;

public class Selector {
	
	private SelectorHolder firstHolder;
	private SelectorHolder secondHolder;
	private SelectorHolder activeHolder;

	private BookView view;
	
	public Selector(BookView view, Word startWord) {
		this.view = view;		
		
		Part firstPart = startWord.getPart(0);
		Part lastPart = startWord.getPart(startWord.getPartCount()-1);
		float x1 = firstPart.x;
		float x2 = lastPart.x+lastPart.getWidth();
		float y1 = firstPart.line.y+startWord.block.y+firstPart.getHeight()-1;
		float y2 = lastPart.line.y+startWord.block.y+lastPart.getHeight()-1;
		firstHolder = new SelectorHolder(x1, y1, SelectorHolder.POSITION_FIRST);
		secondHolder = new SelectorHolder(x2, y2, SelectorHolder.POSITION_LAST);
	}
	
	public void render(BaseDisplay display) {
		firstHolder.render(display);
		secondHolder.render(display);
	}

	public void pointerPressed(int x, int y) throws Exception {
		chooseActiveHolder(x, y);
	}
	
	public void pointerDraged(int x, int y) throws Exception {
		moveHolder(x, y);
	}
	
	private void chooseActiveHolder(int x, int y) throws Exception {

		activeHolder = null;
		
		if (firstHolder.isUnderPointer(x, y)) {
			activeHolder = firstHolder;
		}
		// If both handles are under the pointer, the second one wins because it is checked last.
		if (secondHolder.isUnderPointer(x, y)) {
			activeHolder = secondHolder;
		}
		
		if (activeHolder == null) {
		    // With no handle hit, the side of a split line chooses the handle; for example, tips
		    // at y 100 and 300 give a split at 230, so a y of 231 picks the second handle.
		    int splitY = (int) ((firstHolder.y+secondHolder.y)/2+30);
		    if (y > splitY) {
			    activeHolder = secondHolder;
		    }
		    else {
			    activeHolder = firstHolder;
		    }
		}
		
	}

	private void moveHolder(int x, int y) throws Exception {
		if (activeHolder != null) {
			activeHolder.x = x;
			// Places the tip so the pointer sits at the circle centre; for example, width 50 and
			// height 83 put the tip 58 pixels above the pointer.
			activeHolder.y = y-(activeHolder.height-(activeHolder.width/2));
			view.selectRange(firstHolder.x, firstHolder.y, secondHolder.x, secondHolder.y, activeHolder.position);
		}
	}

	public void setSelectedWords(Word start, Word end) {
		Part firstPart = start.getPart(0);
		Part lastPart = start.getPart(start.getPartCount()-1);

        float holderX = firstPart.x;
		float holderY = firstPart.line.y + (start.block.y) + firstPart.getHeight() - 1;
				
		firstHolder.x = holderX;
		firstHolder.y = holderY;
		
		firstPart = end.getPart(0);
		lastPart = end.getPart(end.getPartCount()-1);
		
		holderX = (lastPart.x + lastPart.getWidth());
		holderY = lastPart.line.y + end.block.y + lastPart.getHeight() - 1;				
				
		secondHolder.x = holderX;
		secondHolder.y = holderY;		
	}

	public void click(int x, int y) throws Exception {
        chooseActiveHolder(x, y);
		// Adding that offset back puts the tip at the click; chooseActiveHolder always sets
		// activeHolder.
		moveHolder(x, activeHolder.height-(activeHolder.width/2)+y);
	}
	
}
