/*
 * Pairs a BookFont with an IStyle holding alignment, padding, indent and line spacing under a
 * name, and stores the pair as one row of the bookStyles table. saveOrUpdateObject flattens both
 * into columns, and create rebuilds both from a cursor, so the two must use the same column names.
 * overrideWithEpubStyle layers EPUB style values onto this instance, and getCopy gives an
 * independent instance to apply them to.
 */
package org.brinelia.objects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;

import org.brinelia.source.epub.EPUBFont;
import org.brinelia.source.epub.EPUBStyle;

public class BookStyle extends PersistentObject {

	public static final int ALIGNMENT_CENTER = 0;

	public static final int ALIGNMENT_LEFT = 1;

	public static final int ALIGNMENT_RIGHT = 2;

	public static final int ALIGNMENT_JUSTIFY = 3;

	public String name;

	private IStyle style;

	private BookFont font;

	
	public IStyle getStyle() {
		return style;
	}

	public BookFont getFont() {
		return font;
	}

	public void setFont(BookFont font) {
		this.font = font;
	}

	public BookStyle(String name, IStyle style, BookFont font) {
		this.name = name;
		this.font = font;
		this.style = style;
	}
	
	public BookStyle() { }

	@Override
	public int saveOrUpdateObject(SQLiteDatabase db) throws Exception {
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		cv.put("fontPath", font.getPath());
		cv.put("fontDelta", font.getDelta());
		cv.put("fontBold", font.isBold() ? 1 : 0);
		cv.put("fontItalic", font.isItalic() ? 1 : 0);
		cv.put("fontUnderline", font.isUnderline() ? 1 : 0);
		cv.put("fontStrike", font.isStrike());
		cv.put("fontPosition", font.getPosition());
		cv.put("fontColor", font.getColor());
		cv.put("alignment", style.getAlignment());
		cv.put("paddingLeft", style.getPaddingLeft());
		cv.put("paddingRight", style.getPaddingRight());
		cv.put("indent", style.getIndent());
		cv.put("lineSpacing", style.getLineSpacing());
		if (this.isNew()) {
			long id = db.insert(tableName(), null, cv);
			setId((int) id);
		} else {
			db.update(tableName(), cv, "id = " + this.getId(), null);
		}
		return getId();
	}

	@Override
	public void create(Cursor cursor) throws IOException {
		setId(cursor.getInt(cursor.getColumnIndex("id")));
		name = cursor.getString(cursor.getColumnIndex("name"));
		
		font = new BookFont(cursor.getString(cursor.getColumnIndex("fontPath")));
		font.setDelta(cursor.getFloat(cursor.getColumnIndex("fontDelta")));
		font.setBold((cursor.getInt(cursor.getColumnIndex("fontBold")) == 1));
		font.setItalic((cursor.getInt(cursor.getColumnIndex("fontItalic")) == 1));
		font.setUnderline((cursor.getInt(cursor.getColumnIndex("fontUnderline")) == 1));
		font.setStrike(cursor.getInt(cursor.getColumnIndex("fontStrike")) == 1);
		font.setPosition(cursor.getInt(cursor.getColumnIndex("fontPosition")));
		font.setColor(cursor.getInt(cursor.getColumnIndex("fontColor")));
		
		style = new IStyle();
		style.setAlignment(cursor.getInt(cursor.getColumnIndex("alignment")));
		style.setPaddingLeft(cursor.getInt(cursor.getColumnIndex("paddingLeft")));
		style.setPaddingRight(cursor.getInt(cursor.getColumnIndex("paddingRight")));
		style.setIndent(cursor.getInt(cursor.getColumnIndex("indent")));
		style.setLineSpacing(cursor.getInt(cursor.getColumnIndex("lineSpacing")));
	}

	@Override
	public boolean equals(Object obj) {
		BookStyle other = (BookStyle) obj;
		// Name may be null on both sides, but font and style must be non-null.
		return (name == null ? other.name == null : name.equals(other.name)) && font.equals(other.font) && style.equals(other.style);
	}

	/**
	 * The font copy is a new BookFont, and the layout comes from IStyle.getCopy.
	 */
	public BookStyle getCopy() {
		BookStyle copy = new BookStyle();
		copy.name = this.name;
		copy.style = this.style.getCopy();
		copy.font = this.font.getCopy();
		return copy;
	}
	
	@Override
	public String tableName() {
		return "bookStyles";
	}
	
	/**
	 * Changes this instance in place and returns it. An EPUB field that is null, or -1 for
	 * colours, keeps the current value.
	 */
	public BookStyle overrideWithEpubStyle(EPUBStyle epubStyle) {
		EPUBFont epubFont = epubStyle.font;
		if (epubFont != null) {
			this.font.setPath(epubFont.fontPath);
		}
		if (epubStyle.bold != null) {
			this.font.setBold(epubStyle.bold);
		}
		if (epubStyle.italic != null) {
			this.font.setItalic(epubStyle.italic);
		}
		if (epubStyle.underline != null) {
			this.font.setUnderline(epubStyle.underline);
		}
		if (epubStyle.strikeout != null) {
			this.font.setStrike(epubStyle.strikeout);
		}
		if (-1 != epubStyle.color) {
			// CSS colours come without alpha.
			this.font.setColor(0xff000000 | epubStyle.color);
		}
		if (-1 != epubStyle.bgColor) {
			this.style.setBgColor(epubStyle.bgColor);
		}
		if (-1 != epubStyle.borderColor) {
			this.style.setBorderColor(epubStyle.borderColor);
		}
		if (epubStyle.borderWidth != null) {
			this.style.setBorderWidth(epubStyle.borderWidth);
		}
		if (epubStyle.alignment != null) {
			this.style.setAlignment(epubStyle.alignment);
		}
		// The EPUB size becomes the font's second multiplier, so the pixel size is delta times
		// this value.
		if (epubStyle.size != null) {
			this.font.setFontSize(epubStyle.size);
		}
		
		return this;
	}

}
