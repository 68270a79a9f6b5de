package org.brinelia.components;

import org.brinelia.objects.BookFont;

public class Word implements Comparable<Word>{
	public String text;
	public int position;
	public int len;
	public LinesBlock block;
	private BookFont font;
	private Part[] parts = new Part[10];
	private int shift = 0;
	public boolean selected;
	public int startHighlightPosition;
	public int endHighlightPosition;
	public WordProperties wp;
	public Link link;
	public Word(String t, int p, int l, WordProperties wp){
		// The text is trimmed, so length sums ignore surrounding whitespace.
		text = t.trim();
		position = p;
		this.wp = wp;
		len = l;
	}
	@Override
	public String toString(){
		return "["+position+"] - "+text;
	}
	public void setFont(BookFont f){
		font = f;
	}
	public BookFont getFont(){
		return font;
	}
	public void addPart(Part part) {
		// Holds at most ten parts. Once the count reaches nine, each later part overwrites slot
		// nine.
		parts[shift] = part;
		shift++;
		if(shift>=10){
			shift = 9;
		}
	}
	public Part getPart(int i) {
		return parts[i];
	}
	public int getPartCount() {
		return shift;
	}
	
	@Override
	public int compareTo(Word w) {
		// Orders words by position only.
		return position>w.position?1:(position<w.position?-1:0);
	}
	
	public void clearParts(){
		shift = 0;
		parts = new Part[10];
	}
	

}
