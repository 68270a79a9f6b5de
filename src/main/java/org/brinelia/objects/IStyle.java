/*
 * Value object for block layout. The five-argument constructor sets the layout fields only and
 * leaves background and border at none. getCopy makes an independent copy of all eight fields, and
 * equals compares the same eight, so a fresh copy equals its source until either one changes.
 * ProfileManager builds the profile style as justified, with 10 px side paddings and a 20 px
 * indent.
 */
package org.brinelia.objects;

/**
 * Layout of a block: alignment, paddings, first-line indent and line spacing in px. Background
 * and border come only from EPUB styles; -1 colours and width 0 mean none.
 */
public class IStyle {

	/**
	 * Holds a BookStyle alignment constant such as BookStyle.ALIGNMENT_JUSTIFY.
	 */
	private int alignment;

	private int paddingLeft;

	private int paddingRight;

	private int indent;

	private int lineSpacing;

	private int bgColor = -1;

	private int borderColor = -1;

	private int borderWidth = 0;

	public IStyle() {
	}

	public IStyle(int alignment, int paddingLeft, int paddingRight, int indent, int lineSpacing) {
		this.alignment = alignment;
		this.paddingLeft = paddingLeft;
		this.paddingRight = paddingRight;
		this.indent = indent;
		this.lineSpacing = lineSpacing;
	}

	public int getAlignment() {
		return alignment;
	}

	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}

	public int getPaddingLeft() {
		return paddingLeft;
	}

	public void setPaddingLeft(int paddingLeft) {
		this.paddingLeft = paddingLeft;
	}

	public int getPaddingRight() {
		return paddingRight;
	}

	public void setPaddingRight(int paddingRight) {
		this.paddingRight = paddingRight;
	}

	public int getIndent() {
		return indent;
	}

	public void setIndent(int indent) {
		this.indent = indent;
	}

	public int getLineSpacing() {
		return lineSpacing;
	}

	public void setLineSpacing(int lineSpacing) {
		this.lineSpacing = lineSpacing;
	}

	public int getBgColor() {
		return bgColor;
	}

	public void setBgColor(int bgColor) {
		this.bgColor = bgColor;
	}

	public int getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
	}

	public int getBorderWidth() {
		return borderWidth;
	}

	public void setBorderWidth(int borderWidth) {
		this.borderWidth = borderWidth;
	}

	public IStyle getCopy() {
		IStyle copy = new IStyle(alignment, paddingLeft, paddingRight, indent, lineSpacing);
		// These three fields are set separately because the constructor does not take them.
		copy.bgColor = bgColor;
		copy.borderColor = borderColor;
		copy.borderWidth = borderWidth;
		return copy;
	}

	@Override
	public boolean equals(Object obj) {
		IStyle other = (IStyle) obj;
		return alignment == other.alignment && paddingLeft == other.paddingLeft && paddingRight == other.paddingRight
				&& indent == other.indent && lineSpacing == other.lineSpacing && bgColor == other.bgColor
				&& borderColor == other.borderColor && borderWidth == other.borderWidth;
	}
}
