/*
 * A trimmed word with its document position, font, style flags, link, selection and highlight
 * state, and the parts it is split into on lines; words are ordered by position.
 */
package org.brinelia.components;

import org.brinelia.objects.BookFont;

public class Word implements Comparable<Word>{
	public String text;
	public int position;
	public int len;
	public LinesBlock block;
	private BookFont font;
	private Part[] parts = new Part[10];
	private int partCount = 0;
	public boolean selected;
	public int startHighlightPosition;
	public int endHighlightPosition;
	public WordProperties wp;
	public Link link;
	public Word(String text, int position, int len, WordProperties wp){
		this.text = text.trim();
		this.position = position;
		this.wp = wp;
		this.len = len;
	}
	@Override
	public String toString(){
		return "["+position+"] - "+text;
	}
	public void setFont(BookFont font){
		this.font = font;
	}
	public BookFont getFont(){
		return font;
	}
	public void addPart(Part part) {
		// Once ten parts are stored, the count is held at 9, so each further part replaces the one
		// at index 9.
		parts[partCount] = part;
		partCount++;
		if(partCount>=10){
			partCount = 9;
		}
	}
	public Part getPart(int i) {
		return parts[i];
	}
	public int getPartCount() {
		return partCount;
	}
	
	@Override
	public int compareTo(Word w) {
		return position>w.position?1:(position<w.position?-1:0);
	}
	
	public void clearParts(){
		partCount = 0;
		parts = new Part[10];
	}
	

}
