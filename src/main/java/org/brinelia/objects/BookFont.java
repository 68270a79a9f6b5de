/*
 * Describes one text font for page rendering: its path, colour, two size multipliers, style flags
 * and a lazily built TextPaint used to measure and draw text. Setters that change appearance drop
 * the cached paint. The next getHeight, getWidth or render call rebuilds it through createFont,
 * which also recomputes the baseline shift. Pixel size is 0.12 inch in pixels times delta times
 * fontSize. getCopyForProperties overlays word flags on a copy and leaves the base font unchanged.
 */
package org.brinelia.objects;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;

import java.io.File;

import org.brinelia.components.WordProperties;
import org.brinelia.managers.DensityManager;
import org.brinelia.managers.FontManager;
import org.brinelia.utils.Utils;

public class BookFont {
	/**
	 * Paths that begin with an underscore, like these constants, mark built-in faces. isSystemFont
	 * tests only that first character.
	 */
	public static final String DEFAULT = "__default";
	
	public static final String FACE_SERIF = "__serif";
	
	public static final String FACE_SANS_SERIF = "__sans_serif";
	
	public static final String FACE_MONOSPACE = "__monospace";
	
	public static final int POSITION_SUB = -1;
	
	public static final int POSITION_NORMAL = 0;
	
	public static final int POSITION_SUP = 1;
	
	/**
	 * Cached paint. Null means createFont must rebuild it before use.
	 */
	private TextPaint font;
	
	/**
	 * Offset added to the given y to reach the drawing baseline. It is recomputed each time the
	 * paint is built.
	 */
	private int shift;
	
	private int color = Color.BLACK;
	
	private int size = (int)(DensityManager.getPixelsForInch(0.12f)*1.0f);
		
	private int position = POSITION_NORMAL;
	
	private float delta = 1.0f;
	
	private float fontSize = 1.0f;
	
		
	private boolean bold;
	
	private boolean italic;
	
	private boolean underline;
	
	private boolean strike;
				
	private String path;
	
	private String name;
	
	/**
	 * System fonts report their stored name. File fonts report the file name taken from the path
	 * and ignore name.
	 */
	public String getName() {
		return isSystemFont()?name:Utils.getFileName(path); 
	}	
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setPath(String path) {
		this.path = path;
	}
	
	
	public BookFont(String path) {
		this.path = path;
	}
	
	/**
	 * Size uses delta alone here because fontSize is still 1.0.
	 */
	public BookFont(String path, int color, float delta, boolean bold, boolean italic, 
			boolean underline, boolean strike, int position) {
		this.path = path;
		this.color = color;
		this.delta = delta;
		this.bold = bold;
		this.italic = italic;
		this.underline = underline;
		this.strike = strike;
		this.position = position;
		this.size = (int)(DensityManager.getPixelsForInch(0.12f)*delta); 
	}
	 
	public BookFont(String path, String name) {
		this.path=path;
		this.name = name;
	}
	
	/**
	 * Copies every attribute, then recomputes size from the copied multipliers. The paint cache
	 * starts empty. The name comes from getName, so a copy of a file font gets its file name.
	 */
	public BookFont(BookFont font) {
		this.name = font.getName();
		this.path = font.getPath();
		this.color = font.getColor();
		this.delta = font.getDelta();
		this.fontSize = font.getFontSize();
		this.bold = font.isBold();
		this.italic = font.isItalic();
		this.underline = font.isUnderline();
		this.strike = font.isStrike();
		this.position = font.getPosition();
		this.size = (int)(DensityManager.getPixelsForInch(0.12f)*delta*fontSize); 	
	}

	public float getFontSize() {
		return fontSize;
	}

	@Override
	public boolean equals(Object obj) {
		// Compares path, both multipliers, colour, flags and position, but not the name.
		BookFont other = (BookFont)obj;
		return (other.getPath().equals(this.path) && other.getDelta()==this.delta
				&& other.getFontSize() == this.fontSize  && other.getColor()==this.color && other.isBold()==this.bold
				&& other.isItalic() == this.italic && other.isUnderline()==this.underline
				&& other.isStrike()==this.strike && other.getPosition()==this.position);
	}
	
	public float getDelta() {
		return delta;
	}

	/**
	 * The int cast drops any fraction. If 0.12 inch is 42 px, delta 1.25 and fontSize 1.0 give
	 * 52.5, which becomes 52.
	 */
	public void setFontSize(float fontSize) {
		this.fontSize = fontSize;
		this.font = null;
		this.size = (int)(DensityManager.getPixelsForInch(0.12f)*delta*fontSize);
	}
	
	public void setDelta(float delta) {
		this.delta=delta;
		this.font = null;
		this.size = (int)(DensityManager.getPixelsForInch(0.12f)*delta*fontSize);
	}
	
	public boolean isSystemFont() {
		return path.startsWith("_");
	}
	
	public String getPath() {
		return path;
	}
	
	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
		this.font = null;
	}	

	public int getSize() {
		return size;
	}
	
	private void updateShift() {
		// With text size 20 and descent 5, shift is 16 and getHeight is 21. Subscript moves down
		// by 21/4 = 5, giving 21, and superscript moves up by 21/3 = 7, giving 9. getHeight does
		// not re-enter createFont because font is already set.
		shift = (int)(font.getTextSize() - font.getFontMetrics().descent)+1;
		if (getPosition() == POSITION_SUB) {
			shift += getHeight()/4;
		} else if (getPosition() == POSITION_SUP) {
			shift -= getHeight()/3; 
		}
	}
	
	public boolean isBold() {
		return bold;
	}

	public void setBold(boolean bold) {
		this.bold = bold;
		this.font=null;
	}

	public boolean isItalic() {
		return italic;
	}

	public void setItalic(boolean italic) {
		this.italic = italic;
		this.font=null;
	}

	public boolean isUnderline() {
		return underline;
	}

	public void setUnderline(boolean underline) {
		this.underline = underline;
		this.font=null;
	}

	public boolean isStrike() {
		return strike;
	}

	public void setStrike(boolean strike) {
		this.strike = strike;
		this.font=null;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
		this.font=null;
	}

	public int getHeight() {
		createFont();
		return ((int)font.getTextSize())+1;
	}
	
	public float getWidth(String s) {
		createFont();
		return font.measureText(s);
	}	
		
	public void render(Canvas c, String s, float x, int y) {
		createFont();
		// drawText takes a baseline position, so shift is added to y.
		c.drawText(s, x, shift +y, font);
	}
	
	private void createFont() {
		if (font == null) {
			font = new TextPaint();
			// File fonts use the FontManager typeface as it is. Bold and italic only change
			// built-in faces, through Typeface.create.
			if (!isSystemFont()) {
				font.setTypeface(FontManager.instance.getFont(path));
			} else {				
				if (bold && italic) {					
					font.setTypeface(Typeface.create(getTypeFace(),
							Typeface.BOLD_ITALIC));
				} else if (bold) {
					font.setTypeface(Typeface.create(getTypeFace(),
							Typeface.BOLD));
				} else if (italic) {
					font.setTypeface(Typeface.create(getTypeFace(),
							Typeface.ITALIC));
				} else {
					font.setTypeface(Typeface.create(getTypeFace(),
							Typeface.NORMAL));
				}				
			}
			if (underline) {
					font.setUnderlineText(true);					
			}			
			if (strike) {
				font.setStrikeThruText(true);				
			}
			
			// updateShift has to run after setTextSize because it reads the text size and the font
			// metrics.
			font.setAntiAlias(true);
			font.setTextSize(size);
			font.setColor(color);			
			updateShift();
		}	
	}
	
	/**
	 * Reached only for underscore paths. The three named faces map to platform families. A path
	 * containing a file separator is loaded from that file. Anything else, including DEFAULT, gets
	 * Typeface.DEFAULT.
	 */
	private Typeface getTypeFace() {
		return (FACE_SERIF.equals(path))?Typeface.SERIF
				:(FACE_SANS_SERIF.equals(path))?Typeface.SANS_SERIF
				: (FACE_MONOSPACE.equals(path))?Typeface.MONOSPACE
				: (path.contains(File.separator)?Typeface.createFromFile(path)
						:Typeface.DEFAULT);		
	}

	public BookFont getCopy() { 
		return new BookFont(this);
	}
	
	/**
	 * Writes every attribute of source into target. Path and name are left alone.
	 */
	public static void copyProperties(BookFont target, BookFont source) {
		target.setColor(source.getColor());
		target.setDelta(source.getDelta());
		target.setFontSize(source.getFontSize());
		target.setBold(source.isBold());
		target.setItalic(source.isItalic());
		target.setUnderline(source.isUnderline());
		target.setStrike(source.isStrike());
		target.setPosition(source.getPosition());
	}

	/**
	 * Flags in wp can only switch attributes on, so a false flag keeps the base font's value. If
	 * both sub and sup are set, sup is applied last and wins. A link forces blue and adds
	 * underline.
	 */
	public BookFont getCopyForProperties(WordProperties wp) {
		BookFont copy = getCopy();
		if (wp.bold) {
			copy.setBold(wp.bold);
		}
		if (wp.italic) {
			copy.setItalic(wp.italic);
		}
		if (wp.underline) {
			copy.setUnderline(wp.underline);
		}
		if (wp.strike) {
			copy.setStrike(wp.strike);
		}
		if (wp.sub) {
			copy.setPosition(POSITION_SUB);
		}
		if (wp.sup) {
			copy.setPosition(POSITION_SUP);
		}
		if (wp.link) {
			copy.setColor(Color.BLUE);
			copy.setUnderline(true);
		}
		return copy;
	}
	
}
