/*
 * Lays out a block's words into wrapped lines and draws them. setWords, setWidth, setEPUBStyle and
 * refresh clear the ready flag, and render and getHeight call prepareBlock, which rebuilds the
 * lines, each word's parts and the height only while that flag is clear. An optional inline image
 * narrows the lines beside it by the same rule in layout and in drawing. The inherited y offset
 * places the block on screen; the visibility, positioning, read-position and selection methods
 * compare each line's offset plus y against a visible range.
 */
package org.brinelia.components;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

import org.brinelia.managers.HyphenManager;
import org.brinelia.managers.SettingsManager;
import org.brinelia.source.epub.EPUBStyle;
import org.brinelia.view.selector.SelectorHolder;

public class LinesBlock extends Block {
	private List<Word> words = new ArrayList<Word>();
	public List<Line> lines = new ArrayList<Line>();
	/**
	 * Sum of the word text lengths, which are trimmed, so spaces between words are not counted.
	 */
	private int size;
	private int width;
	private int height;
	private boolean ready = false;
	public ImageBlock inlineImage;
	
	public List<Word> getWords() {
		return words;
	}
	
	@Override
	public void setWidth(int w){
		if(width!=w){
			ready = false;
		}
		width = w;
	}
	/**
	 * Text width: the set width minus left and right padding, or the full width when no book style
	 * is set.
	 */
	public int getWidth() throws Exception {
		return width -(getBookStyle()==null?0:getBookStyle().getStyle().getPaddingLeft()+ getBookStyle().getStyle().getPaddingRight());
	}
	@Override
	public void setEPUBStyle(EPUBStyle style){
		super.setEPUBStyle(style);
		ready = false;
	}
	public void setWords(List<Word> w){
		ready = false;
		words = w;
		size = 0;
		for(Word word:words){
			size = size + word.text.length();
			word.block = this;
		}
	}
	public void correctPositionDown(final int fromY, final int toY){
		int shift = -1*getLine(0).getHeight();
		for(int i = 0 ; i < lines.size();i++){
			Line line = getLine(i);
			if(line.isFullVisible(fromY, toY, y)){
				if(line.y+y==0){shift = line.y;}
				break;
			}
			shift = shift + line.getHeight();
		}
		y = -1*shift;
	}
	/**
	 * Sets y so the first fully visible line starts at offset zero, since shift sums the heights
	 * of the lines before it.
	 */
	public void correctPositionUp(final int fromY, final int toY){
		int shift = 0;
		for(int i = 0 ; i < lines.size();i++){
			Line line = getLine(i);
			if(line.isFullVisible(fromY, toY, y)){
				break;
			}
			shift = shift + line.getHeight();
		}
		y = -1*shift;
	}
	@Override
	public void render(Canvas canvas, int fromY, int toY, int pageColor, boolean strict) throws Exception{
		prepareBlock();
		// The inline image is drawn 5 pixels below the block top whether or not the block is
		// visible. It sits at the right edge for a right float and at the left padding otherwise.
		if(inlineImage!=null&&inlineImage.getImage()!=null){
			if(inlineImage.getEPUBStyle()!=null&&EPUBStyle.FLOAT_RIGHT.equals(inlineImage.getEPUBStyle().floatValue))
				canvas.drawBitmap(inlineImage.getImage(), getWidth()-inlineImage.getImage().getWidth(), y + 5, null);
			else
				canvas.drawBitmap(inlineImage.getImage(), getBookStyle().getStyle().getPaddingLeft(), y + 5, null);
		}
		if(isVisible(fromY, toY)){
			int bgColor = getBookStyle().getStyle().getBgColor();
			// A negative color means no background. The rectangle covers the padded width with a
			// small margin and ends half a first-line height above the block bottom.
			if(bgColor>-1){
				Paint p = new Paint();
				p.setColor(bgColor);
				p.setAlpha(255);
				int shift = getBookStyle().getStyle().getPaddingLeft() - 1;
				int shiftY = (getLine(0)==null?0:getLine(0).getHeight()/2);
				canvas.drawRect(shift, 
						y - 1, 
						(getWidth() + shift) + 2, 
						(y + getHeight() - shiftY + 2), p);
			}
			int linesHeight = 0;
			int imHeight = (inlineImage==null?0:inlineImage.getHeight());
			int lineX = getBookStyle().getStyle().getPaddingLeft();//left padding
			int lineW = getWidth();
			for(int i = 0 ; i < lines.size();i++){
				lineX = getBookStyle().getStyle().getPaddingLeft();//left padding
				lineW = getWidth();
				// A line is narrowed by the image width plus 20 while the heights of earlier lines
				// total no more than the image height. With a 50-pixel image and 20-pixel lines,
				// lines at 0, 20 and 40 are narrowed and the line at 60 is not. Only a left float
				// also moves the line right.
				if(inlineImage!=null && linesHeight <= imHeight) {
					if(inlineImage!=null&&inlineImage.getEPUBStyle()!=null&&EPUBStyle.FLOAT_LEFT.equals(inlineImage.getEPUBStyle().floatValue)){
						lineX = getBookStyle().getStyle().getPaddingLeft()+inlineImage.getWidth()+20;
					}
					lineW = getWidth() - inlineImage.getWidth() - 20;
				}
				Line line = getLine(i);
				linesHeight = linesHeight + line.getHeight();
				// With strict only fully visible lines are drawn; otherwise partly visible lines
				// are drawn too.
				if((strict&&line.isFullVisible(fromY, toY, y))||(!strict&&line.isVisible(fromY, toY, y)))
					line.render(canvas, lineX, y, lineW, getBookStyle().getStyle());
			}
			//render borders
			int borderWidth = getBookStyle().getStyle().getBorderWidth();
			if(borderWidth>0){
				int borderColor = getBookStyle().getStyle().getBorderColor();
				// Negative border colors are drawn as 0.
				borderColor = borderColor<0?0:borderColor;
				Paint p = new Paint();
				p.setColor(borderColor);
				p.setAlpha(255);
				p.setStyle(Paint.Style.STROKE);
				p.setStrokeWidth(borderWidth);
				int shift = getBookStyle().getStyle().getPaddingLeft() - 1;
				int shiftY = (getLine(0)==null?0:getLine(0).getHeight()/2);
				canvas.drawRect(shift, 
						y - 1, 
						(getWidth() + shift) + 2, 
						(y + getHeight() - shiftY + 2), p);
			}
		}
	}
	/**
	 * Greedy breaking: a word goes on the line whole if the line stays strictly narrower than
	 * lineW, and otherwise it is split at hyphenation points or moved to a new line. Parts are
	 * cleared first, so each word holds only this pass's parts.
	 */
	private void prepareBlock() throws Exception {
		if(!ready){
			boolean useHyphen = true;
			try{
				// Hyphenation stays on when the settings cannot be read.
				useHyphen = SettingsManager.instance.getSettings().hyphenation;
			}catch(Exception e){
				//if settings is not set;
			}
			
			lines.clear();
			height = 0;
			Line line = new Line();
			line.indent = getBookStyle().getStyle().getIndent();
			int linesHeight = 0;
			int imHeight = (inlineImage==null?0:inlineImage.getHeight());
			int lineW = getWidth();
			for(int i = 0 ; i < words.size();i++){
				lineW = getWidth();
				// Lines are narrowed by the image width plus 20, as render draws them, while the
				// accumulated line height is no more than the image height.
				if(inlineImage!=null && linesHeight <= imHeight){
					lineW = getWidth() - inlineImage.getWidth() - 20;
				}
				Word word = words.get(i);
				word.clearParts();
				Part part = new Part(word);
				if(line.getWidth()+ part.getWidth() < lineW){
					line.addPart(part);
					word.addPart(part);
				}else{
					// Syllables are joined into a growing prefix from start. The longest prefix
					// that fits is kept in fittingPart, and every part except one ending at the
					// last syllable gets a hyphen.
					if(useHyphen){
						int start = 0;
						List <String> hyphenParts = HyphenManager.getInstance().hyphenateWord(word.text);
						String syllableGroup = "";
						Part fittingPart = null;
						for(int pi = 0;pi<hyphenParts.size();pi++){
							
							String nextHyphenPart = hyphenParts.get(pi).toString();
							syllableGroup = syllableGroup + nextHyphenPart;
							part = new Part(word, start, start + syllableGroup.length(),pi<hyphenParts.size()-1);
							if(line.getWidth()+ part.getWidth() < lineW){
								fittingPart  = part;
								if(pi==hyphenParts.size()-1){
									line.addPart(fittingPart);
									word.addPart(fittingPart);
								}
							}else{
								// On overflow the kept prefix ends the line, start moves past its
								// source characters, and the prefix restarts with the syllable
								// that overflowed; the line closes even if no prefix fitted.
								// Example: with syllables a, b and c, where only a+b fits, a+b
								// ends the line and c goes on the next one.
								syllableGroup = nextHyphenPart;
								if(fittingPart!=null){
									start = start + fittingPart.length();
									line.addPart(fittingPart);
									word.addPart(fittingPart);
									fittingPart = null;
								}
								addLine(line);
								linesHeight = linesHeight + line.getHeight();
								line = new Line();
								// The syllable group that did not fit starts the fresh line and is
								// kept there until a longer prefix fits; the last one is placed.
								fittingPart = new Part(word, start, start + syllableGroup.length(),pi<hyphenParts.size()-1);
								if(pi==hyphenParts.size()-1){
									line.addPart(fittingPart);
									word.addPart(fittingPart);
								}
							} 
						}
					}else{
						// Without hyphenation the word moves whole to a new line, even when it is
						// wider than that line.
						addLine(line);
						linesHeight = linesHeight + line.getHeight();
						line = new Line();
						line.addPart(part);
						word.addPart(part);
					}
				}
			}
			// The final line is added even when it holds no parts, as with an empty word list.
			addLine(line);
			line.lastLine = true;
			ready = true;
			if(inlineImage!=null&&inlineImage.getImageHeight()>height)
				height = inlineImage.getImageHeight();
		}
	}
	@Override
	public int getHeight() throws Exception {
		prepareBlock();
		return height;
	}
	@Override
	public boolean isFullVisible(final int fromY, final int toY) throws Exception{
		return isVisible(fromY, toY);
	}

	/**
	 * Each line starts at the previous line's offset plus its height. The first line adds 1.5
	 * times its height to the block height and later lines add their plain height, so three
	 * 20-pixel lines give 30, 50 and then 70.
	 */
	private void addLine(Line line) throws Exception {
		if(lines.size()==0){
			line.y = 0;
		}else{
			line.y = getLine(lines.size()-1).y + getLine(lines.size()-1).getHeight() ;
		}
		line.lineSpacing = getBookStyle().getStyle().getLineSpacing();
		lines.add(line);
		if(height==0){
			height = (int) (height + line.getHeight() * 1.5);
		}else{
			height = height + line.getHeight();
		}
	}

	private Line getLine(int i) {
		return lines.get(i);
	}
	@Override
	public String toString(){
		String str = "s:"+startPosition+"|e:"+endPosition;
		for(int i = 0 ; i < lines.size();i++){
			str+= getLine(i).toString()+"\n";
		}
		return str;
	}

	/**
	 * Returns the position of the first word on the last visible line that has words, or -1.
	 */
	public int getReadPosition(final int fromY, final int toY) {
		for(int i = lines.size()-1 ; i >=0;i--){
			Line line = getLine(i);
			if(line.isVisible(fromY, toY, y)&&!line.parts.isEmpty()){
				return line.getPart(0).word.position;
			}
		}
		return -1;
	}
	/**
	 * Returns the position of the first word on the first visible line that has words, or -1.
	 */
	public int getViewPosition(final int fromY, final int toY) {
		for(int i = 0 ; i < lines.size();i++){
			Line line = getLine(i);
			if(line.isVisible(fromY, toY, y)&&!line.parts.isEmpty()){
				return line.getPart(0).word.position;
			}
		}
		return -1;
	}

	@Override
	public int getSize() {
		return size;
	}

	public void refresh() {
		ready = false;
	}

	/**
	 * ty is compared with line offsets without adding y, so it is relative to the block top.
	 */
	public Word getWordForPointer(final int x, final int ty) throws Exception {
		for(Line line:lines){
			if(line.y<=ty&&(line.y+line.getHeight())>ty)
			return line.getWordForPointer(getBookStyle().getStyle().getPaddingLeft(), x);
		}
		return null;
	}

	/**
	 * Marks the words from the start point through the end point as selected and leaves earlier
	 * selections set. The ends default to the first and last word when a point falls on no line.
	 */
	public void selectRange(final float fromX, final float fromY, final float toX, final float toY, final int mode) throws Exception {
		float lFromX = fromX;
		float lToX = toX;
		float lFromY = fromY;
		float lToY = toY;
		
		
		Word lWordFrom = words.get(0);
		Word lWordTo = words.get(words.size()-1);
		int lineHeight = lines.get(0).getHeight();
		// mode is the position of the selector holder being dragged; swap the ends when they are
		// reversed
		if((lToY<(fromY-lineHeight)&&mode ==SelectorHolder.POSITION_LAST)||(lFromY>lToY&&mode ==SelectorHolder.POSITION_FIRST)||(mode ==SelectorHolder.POSITION_LAST&& lToX<lFromX&&lToY<=lFromY)||(mode ==SelectorHolder.POSITION_FIRST&& lFromX>lToX&&lFromY>lToY-lineHeight)){
			float tmp = lFromY;
			lFromY = lToY;
			lToY = tmp;
			tmp = lFromX;
			lFromX = lToX;
			lToX = tmp;
		}
		for(Line line:lines){
			// A point matches a line when the line's top plus y is above it and its bottom plus y
			// is at or below it. The search stops at the end point's line.
			if(line.y+y<lFromY&&(line.y+line.getHeight()+y)>=lFromY){
				lWordFrom = line.getSelectFromWord(getBookStyle().getStyle().getPaddingLeft(), lFromX);
			}
			if(line.y+y<lToY&&(line.y+line.getHeight()+y)>=lToY){
				lWordTo = line.getSelectToWord(getBookStyle().getStyle().getPaddingLeft(), lToX);
				break;
			}
		}
		boolean selecting = false;
		if(lWordFrom!=null&&lWordTo!=null){
			// Words are matched by identity in list order. If the end word comes before the start
			// word, nothing is selected.
			for(Word w:words){
				if(!selecting&&w.equals(lWordFrom)){
					selecting = true;
				}
				if(selecting)
					w.selected = true;
				if(w.equals(lWordTo)){
					return;
				}
			}
		}
	}

	@Override
	public void deselect() {
		for(Word w:words){
			w.selected = false;
		}			
	}
	public List<Word> getSelectedWords(){
		List<Word> selectedList = new ArrayList<Word>();
		for(Word w:words){
			if(w.selected)
				selectedList.add(w);
		}		
		return selectedList;
	}
	public String getAsText(){
		StringBuffer text = new StringBuffer();
		for(Word w:words){
			text.append(w.text+" ");
		}
		return text.toString().trim();
	}
}
