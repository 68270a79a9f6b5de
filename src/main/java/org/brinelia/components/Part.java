/*
 * A slice of one word's characters placed on a line. LinesBlock builds parts from character
 * ranges, and render draws the highlight, the selection fill and the text with the word's font.
 * Text and width are cached on first use, so the word's text and font must be set before then.
 */
package org.brinelia.components;

import android.graphics.Canvas;
import android.graphics.Paint;

public class Part{
	public boolean hasSpace = true;
	public Line line;
	public Part prevPart;
	public Part nextPart;
	public Word word;
	private int start = -1;
	private int end = -1;
	private float width = -1;
	public float x;
	private String text = null;
	/**
	 * realHyphen is set when the slice already ends with '-', and then no second hyphen is added.
	 */
	public boolean hyphen;
	private boolean realHyphen;
	private Paint selection;
	private float selectFrom;
	private float selectTo;
	private int highlightStart;
	private int highlightEnd;
	
	public Part(Word word){
		this.word = word;
		start = 0;
		end = word.text.length();
	}
	public Part(Word word, int start, int end, boolean hyphen){
		this.word = word;
		this.start = start;
		this.end = end;
		this.hyphen = hyphen;
	}
	public void render(Canvas canvas, int y, float x){
		// The highlight bounds are cached in selectTo until the word's highlight range changes. end
		// is exclusive, so the part's last character is end - 1. The +1 makes the end position
		// inclusive.
		if(word.startHighlightPosition!=highlightStart||word.endHighlightPosition!=highlightEnd){
			highlightStart = word.startHighlightPosition;
			highlightEnd = word.endHighlightPosition;
			selectFrom = selectTo = 0;
		}
		// Example: a part covering characters 4 to 7 with a highlight from 2 to 5 gives from 4 and
		// to 5, which are 0 and 1 relative to the part. selectFrom stays 0 and selectTo is the
		// width of the first two characters.
		if(word.endHighlightPosition>0&& selectTo==0){
			if(word.startHighlightPosition<end&&word.endHighlightPosition>=start){
				int highlightFrom = start>word.startHighlightPosition?start:word.startHighlightPosition;
				int highlightTo = end-1<word.endHighlightPosition?end-1:word.endHighlightPosition;
				highlightFrom = highlightFrom - start;
				highlightTo = highlightTo - start;
				if(highlightFrom>0)
					selectFrom = 0+word.getFont().getWidth(getText().substring(0, highlightFrom));
				selectTo = 0+word.getFont().getWidth(getText().substring(0, highlightTo+1));
			}
		}
		if(word.endHighlightPosition>0&&selectTo>0){
			selection = new Paint();
			selection.setColor(0x99FFAA55);
			selection.setStyle(Paint.Style.FILL);
			int selectHeight = getHeight() + line.lineSpacing;
			canvas.drawRect(
					x + selectFrom, 
					y, 
					0 + x + selectTo, 
					y + selectHeight, selection);
		}
		if(word.selected){
			selection = new Paint();
			selection.setColor(0x885555FF);
			selection.setStyle(Paint.Style.FILL);
			int selectHeight = getHeight() + line.lineSpacing;
			// When the next part's word is selected, the fill also covers the gap to it, using the
			// x that part recorded at its last render.
			float selectWitdth = getWidth() + getSpaceWidthToNextSelectedPart();
			canvas.drawRect(
					x, 
					y, 
					0 + x + selectWitdth, 
					y + selectHeight, selection);
		}
		this.x = x;
		String str = getText();
		word.getFont().render(canvas, str, x, y+line.lineSpacing);
	}
	private float getSpaceWidthToNextSelectedPart(){
		if(nextPart!=null&&nextPart.word.selected){
			return nextPart.x - (x + getWidth());
		}else{
			return 0;
		}
	}
	/**
	 * Counts source characters: a hyphen added by getText is excluded, so "read" shown as "read-"
	 * has length 4.
	 */
	public int length(){
		int length = getText().length();
		return hyphen&&!realHyphen?length-1:length;
	}
	public String getText(){
		if(text==null){
			text = start==-1?word.text:word.text.substring(start, end);
			if(text.endsWith("-")){
				realHyphen = true;
			}
			if(hyphen&&!realHyphen){
				text = text+"-";
			}
		}
		return text;
	}
	public int getHeight(){
		return word.getFont().getHeight();
	}
	public float getWidth(){
		if(width==-1){
			width = word.getFont().getWidth(getText());
		}
		return width;
	}
	public float getWidthWithSpace(){
		// The space after a part is a third of the font height.
		return getWidth() + (hasSpace?(word.getFont().getHeight()/3.0f):0);
	}
	public int getPosition(){
		return word.position;
	}
	
	@Override
	public String toString(){
		return getText();
	}
	@Override
	public boolean equals(Object other){
		// Parts compare equal when their words share a position, so all parts of one word are
		// equal.
		return ((Part)other).getPosition() == getPosition();
	}
}
