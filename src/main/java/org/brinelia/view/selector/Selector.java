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
	
	/**
	 * Holders start at the word's outer edges, with tips on the bottom pixel row of its first and
	 * last parts.
	 */
	public Selector(BookView view, Word startWord) {
		this.view = view;		
		
		Part part1 = startWord.getPart(0);
		Part part2 = startWord.getPart(startWord.getPartCount()-1);
		float x1 = part1.x;
		float x2 = part2.x+part2.getWidth();
		float y1 = part1.line.y+startWord.block.y+part1.getHeight()-1;
		float y2 = part2.line.y+startWord.block.y+part2.getHeight()-1;
		firstHolder = new SelectorHolder(x1, y1, SelectorHolder.POSITION_FIRST);
		secondHolder = new SelectorHolder(x2, y2, SelectorHolder.POSITION_LAST);
	}
	
	public void render(BaseDisplay display) {
		firstHolder.render(display);
		secondHolder.render(display);
	}

	public void pointerPressed(int x, int y) throws Exception {
		choseSelector(x, y);
	}
	
	public void pointerDraged(int x, int y) throws Exception {
		moveHolder(x, y);
	}
	
	/**
	 * A holder under the pointer wins, the second if both are hit. Otherwise the split lies 30
	 * below the holders' midpoint, so y 100 and 200 give 180.
	 */
	private void choseSelector(int x, int y) throws Exception {

		activeHolder = null;
		
		if (firstHolder.isUnderPointer(x, y)) {
			activeHolder = firstHolder;
		}
		if (secondHolder.isUnderPointer(x, y)) {
			activeHolder = secondHolder;
		}
		
		if (activeHolder == null) {
		    int m = (int) ((firstHolder.y+secondHolder.y)/2+30);
		    if (y > m) {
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
			// Lifts the tip by height minus half the width so the pointer sits at the circle's
			// centre.
			activeHolder.y = y-(activeHolder.height-(activeHolder.width/2));
			view.selectRange(firstHolder.x, firstHolder.y, secondHolder.x, secondHolder.y, activeHolder.position);
		}
	}

	public void setSelectedWords(Word start, Word end) {
		Part tempPart1 = start.getPart(0);
		Part tempPart2 = start.getPart(start.getPartCount()-1);

        float x1 = tempPart1.x;
		float y1 = tempPart1.line.y + (start.block.y) + tempPart1.getHeight() - 1;
				
		firstHolder.x = x1;
		firstHolder.y = y1;
		
		tempPart1 = end.getPart(0);
		tempPart2 = end.getPart(end.getPartCount()-1);
		
		x1 = (tempPart2.x + tempPart2.getWidth());
		y1 = tempPart2.line.y + end.block.y + tempPart2.getHeight() - 1;				
				
		secondHolder.x = x1;
		secondHolder.y = y1;		
	}

	public void click(int x, int y) throws Exception {
        choseSelector(x, y);
		// Adding that offset back puts the tip at the click; choseSelector always sets
		// activeHolder.
		moveHolder(x, activeHolder.height-(activeHolder.width/2)+y);
	}
	
}
