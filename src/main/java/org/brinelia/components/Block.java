/*
 * Base class for the vertically stacked units a rendered book is laid out from. Each block links
 * to its neighbours through prevBlock and nextBlock, records the text range it covers and its top
 * y, and leaves height, size, drawing and deselection to subclasses. Visibility is tested by
 * comparing y and height against a window, and the style is resolved lazily.
 */
package org.brinelia.components;

import android.graphics.Canvas;

import org.brinelia.managers.ProfileManager;
import org.brinelia.objects.BookStyle;
import org.brinelia.source.epub.EPUBStyle;

public abstract class Block {

    public Block prevBlock;

    public Block nextBlock;

    public boolean chapterStart = false;

    public int startPosition;

    public int endPosition;

    public int y;

    private BookStyle bookStyle;

    private EPUBStyle style;

    public void setBookStyle(BookStyle bookStyle){
        this.bookStyle = bookStyle;
    }

    public abstract void setWidth(int width);

    public abstract int getHeight() throws Exception;

    public abstract void render(Canvas canvas, int fromY, int toY, int bgColor,
            boolean strict) throws Exception;

    public abstract int getSize();

    /**
     * Partial overlap with open edges: a block at y 100, 50 high, against the window 150 to 300
     * gives 150 > 150, which is false, so it is not visible.
     */
    public boolean isVisible(int topY, int bottomY) throws Exception {
        return ((y + getHeight() > topY) && (y < bottomY));
    }

    /**
     * The bottom must end strictly above bottomY. Line.isFullVisible allows the two to be equal.
     */
    public boolean isFullVisible(int topY, int bottomY) throws Exception {
        return ((y >= topY) && ((y + getHeight()) < bottomY));
    }

    /**
     * An EPUB style is merged into a copy of the profile style and cached until
     * SourceRenderer.changeStyle drops it. Without either style, the shared profile style itself
     * is returned.
     */
    public BookStyle getBookStyle() {
        BookStyle bs;
        if (this.bookStyle != null) {
            bs = this.bookStyle;
        } else if (style != null) {
            this.bookStyle = ProfileManager.style.getCopy().overrideWithEpubStyle(style);
            bs = this.bookStyle;
        } else {
            bs = ProfileManager.style;
        }

        return bs;
    }

    public void setEPUBStyle(EPUBStyle style) {
        this.style = style;
    }

    public EPUBStyle getEPUBStyle() {
        return style;
    }

    /**
     * Overloads Object.equals rather than overriding it, so collections still compare blocks by
     * identity. Only startPosition is compared, and a null argument throws.
     */
    public boolean equals(Block other) {
        return other.startPosition == startPosition;
    }

    public abstract void deselect();
}
