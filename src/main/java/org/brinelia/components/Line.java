/*
 * One row of Parts inside a block, with its y relative to that block. addPart chains the parts in
 * both directions and back to the line, and clears the cached width and height. render places the
 * parts by alignment and, on justified lines that are not the last, spreads the spare width over
 * the spaces. The pointer lookups map x coordinates to words for selection.
 */
package org.brinelia.components;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.List;

import org.brinelia.objects.BookStyle;
import org.brinelia.objects.IStyle;

public class Line {

    public List<Part> parts = new ArrayList<Part>();

    public int y;

    public int indent;

    public boolean lastLine;

    public boolean firstRenderLine;

    /**
     * A value of -1 means not yet measured, and addPart resets it. Changing indent or lineSpacing
     * after a measurement does not reset it, so set them first.
     */
    private int width = -1;

    private int height = -1;

    public int lineSpacing = 0;

    public void addPart(Part part) {
        width = -1;
        height = -1;
        if (parts.size() > 0) {
            parts.get(parts.size() - 1).nextPart = part;
            part.prevPart = parts.get(parts.size() - 1);
        }
        parts.add(part);
        part.line = this;
    }

    public Part getPart(int i) {
        return parts.get(i);
    }

    /**
     * width is the space available. Example: width 300 and a 200-wide line shift a right-aligned
     * line by 100; centring uses integer division, so 101 spare shifts by 50.
     */
    public void render(Canvas canvas, int shiftX, int blockY, int width, IStyle style) {
        float x = indent + shiftX;
        if (style.getAlignment() == BookStyle.ALIGNMENT_RIGHT) {
            x += width - getWidth();
        }

        if (style.getAlignment() == BookStyle.ALIGNMENT_CENTER) {
            x += (width - getWidth()) / 2;
        }

        float wordSpace = 0;

        if (style.getAlignment() == BookStyle.ALIGNMENT_JUSTIFY && !lastLine) {
            int spaces = 0;
            float lineWidth = 0;
            for (int i = 0; i < parts.size(); i++) {
                Part part = getPart(i);
                lineWidth += part.getWidth();
                if (part.hasSpace) {
                    spaces++;
                }
            }
            // The count of parts that have a space is reduced by one. Example: width 300, indent
            // 20, parts 50, 60 and 70 wide with three spaces give (300 - 180 - 20) / 2 = 50 extra
            // per space.
            spaces--;

            if (spaces > 0) {
                wordSpace = (width - lineWidth - indent) / spaces;
            }
        }

        for (int i = 0; i < parts.size(); i++) {
            Part part = getPart(i);

            part.render(canvas, y + blockY, x);

            // When no stretch applies (one space or fewer, or an overfull line with a negative
            // value), each part advances by its natural width with space.
            x += wordSpace > 0 ? (part.getWidth() + (part.hasSpace ? wordSpace : 0)) : part
                    .getWidthWithSpace();

        }

    }

    public int getWidth() {
        if (width == -1) {
            width = indent;
            for (int i = 0; i < parts.size(); i++) {
                width += getPart(i).getWidthWithSpace();
            }
        }
        return width;
    }

    /**
     * The tallest part plus lineSpacing. An empty line is only lineSpacing high.
     */
    public int getHeight() {
        if (height == -1) {
            height = 0;
            for (int i = 0; i < parts.size(); i++) {

                height = Math.max(height, getPart(i).getHeight());
            }
            height += lineSpacing;
        }
        return height;
    }

    public int getStartPosition() {
        if (!parts.isEmpty()) {
            return getPart(0).getPosition();
        }
        // An empty line has no position and returns -1.
        return -1;
    }

    public String toString() {
        String str = "";
        for (int i = 0; i < parts.size(); i++) {
            str += getPart(i).toString() + " ";
        }
        return str;
    }

    /**
     * blockY turns the line's relative y into the same coordinates as the window.
     */
    public boolean isVisible(int topY, int bottomY, int blockY) {
        return ((y + blockY + getHeight() > topY) && (y + blockY < bottomY));
    }

    /**
     * Unlike Block.isFullVisible, the bottom may equal bottomY.
     */
    public boolean isFullVisible(int topY, int bottomY, int blockY) {
        return ((y + blockY >= topY) && ((y + blockY + getHeight()) <= bottomY));
    }

    /**
     * Both comparisons are strict, so a pointer exactly on a part boundary matches no part. A
     * pointer past the end gives null.
     */
    public Word getWordForPointer(int blockX, int pointerX) {
        float x = indent + blockX;
        for (Part part : parts) {
            if (x < pointerX && (x + part.getWidthWithSpace()) > pointerX) {
                return part.word;
            }
            x += part.getWidthWithSpace();
        }
        return null;
    }

    public void selectFull() {
        for (Part part : parts) {
            part.word.selected = true;
        }
    }

    /**
     * Returns the first part whose drawn right edge lies beyond the pointer, or the last part when
     * the pointer is right of all of them. The line needs at least one part, or parts.get throws.
     */
    public Word getSelectFromWord(int blockX, float pointerX) {
        int x = indent + blockX;
        Part part;
        for (Part p : parts) {
            // The stored x is where the part was drawn, padding included.
            if (p.x + p.getWidth() > pointerX) {
                return p.word;
            }
            x += p.getWidthWithSpace();
        }

        part = parts.get(parts.size() - 1);

        return part != null ? part.word : null;
    }

    /**
     * Scans from the right for the first part drawn to the left of the pointer, falling back to
     * the first part. The line needs at least one part.
     */
    public Word getSelectToWord(int blockX, float pointerX) {
        int x = indent + blockX;
        for (int i = parts.size() - 1; i >= 0; i--) {
            Part p = parts.get(i);
            if (p.x < pointerX) {
                return p.word;
            }
            x += p.getWidthWithSpace();
        }

        Part part = parts.get(0);
        return part != null ? part.word : null;
    }

}
