/*
 * Menu row with bold text and an optional italic comment under it, led by either an icon or a
 * colored square; the icon can carry a second icon over its bottom-right corner. textLabelWidth is
 * recomputed whenever the width, icon or expandable state changes, and the text and comment are
 * cut to that width. render cuts both strings on its first call and draws the leading image. It
 * then places the text either centred alone or in a two-line layout with the comment.
 */
package org.brinelia.menu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;

import org.brinelia.managers.DensityManager;
import org.brinelia.utils.Font;
import org.brinelia.utils.Utils;

public class Label extends MenuItem {
    private String text;
    private String comment;
    private Bitmap icon;
    private Bitmap secondIcon;
    private int textFontHeight = 0;
    private int commentFontHeight = 0;
    private TextPaint textFont;
    private TextPaint commentFont;
    private int textLabelWidth;
    public int padding;
    private float rate;
    /**
     * Null means no color box; render draws the box only when there is no icon.
     */
    private Integer colorBox;
    private String cuttedText;
    private String cuttedComment;

    private int lineSpacing;

    public Bitmap getSecondIcon() {
        return secondIcon;
    }

    public void setSecondIcon(Bitmap secondIcon) {
        this.secondIcon = secondIcon;
    }

    public Label() {
        textFont = Utils.getFont(Font.TYPE_DEFAULT, Font.STYLE_BOLD, (int) (DensityManager.getIconSize() * 0.35));
        commentFont = Utils.getFont(Font.TYPE_DEFAULT, Font.STYLE_ITALIC, (int) (DensityManager.getIconSize() * 0.27));

        textFontHeight = (int) textFont.getTextSize();
        commentFontHeight = (int) commentFont.getTextSize();

        // Height minus both font heights is split into three equal gaps, above, between and below,
        // so height 60 with fonts 17 and 13 gives 10; the value is read once, from the height the
        // item has at construction.
        lineSpacing = (getHeight() - (textFontHeight + commentFontHeight)) / 3;
    }

    public float getRate() {
        return rate;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    /**
     * 0 when no color box is set.
     */
    public int getColorBox() {
        return colorBox != null ? colorBox : 0;
    }

    public void setColorBox(int colorBox) {
        this.colorBox = colorBox;
    }

    public int getTextLabelWidth() {
        return textLabelWidth;
    }

    public void setTextLabelWidth(int textLabelWidth) {
        this.textLabelWidth = textLabelWidth;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Bitmap getIcon() {
        return icon;
    }


    public void setIcon(Bitmap icon) {
        // Rows under 38 px tall keep no icon, yet the width is still recomputed.
        if (getHeight() >= 38)
            this.icon = icon;
        updateTextLabelWidth();
    }

    @Override
    public void setExpandable(boolean expandable) {
        super.setExpandable(expandable);

        updateTextLabelWidth();
    }

    @Override
    public void setWidth(int width) {
        super.setWidth(width);

        updateTextLabelWidth();
    }

    protected void updateTextLabelWidth() {
        // Width 300, padding 0 and a 32 px icon give 300 - 20 - 42 = 238, or 218 when the row is
        // expandable.
        int width = getWidth() - 20 - padding;
        if (icon != null)
            width = width - (icon.getWidth() + 10);

        if (isExpandable())
            width -= 20;

        setTextLabelWidth(width);
    }

    @Override
    public void render(Canvas c) throws Exception {
        updateCuttedText();

        super.render(c);

        int shift = padding + 10;

        if (icon != null || colorBox != null) {
            if (icon != null) {
                int top = (getMenuItemHeight() - icon.getHeight()) / 2;
                c.drawBitmap(icon, shift, getY() + top, null);
                if (secondIcon != null) {
                    c.drawBitmap(secondIcon, shift + icon.getWidth() - secondIcon.getWidth(), getY() + top + icon.getHeight() - secondIcon.getHeight(), null);
                }
                shift += icon.getWidth() + 10;
            } else if (colorBox != null) {
                // The box is a square of 80% of the row height, centred vertically, filled with
                // the color and then outlined in gray with 4 px corners.
                int colorHeight = (int) (getHeight() * 0.8);
                int top = (getMenuItemHeight() - colorHeight) / 2;
                Paint p = new Paint();
                p.setStyle(Paint.Style.FILL);
                p.setColor(colorBox);
                p.setAntiAlias(true);

                c.drawRoundRect(new RectF(shift, getY() + top, shift + colorHeight, getY() + top + colorHeight), 4, 4, p);

                p.setStyle(Paint.Style.STROKE);
                p.setColor(0xFF555555);

                c.drawRoundRect(new RectF(shift, getY() + top, shift + colorHeight, getY() + top + colorHeight), 4, 4, p);
                shift += colorHeight + 10;
            }
        }

        int topShift;
        // Without a comment the text is centred in the item; with one it starts one gap from the
        // top.
        if (getComment() == null || "".equals(getComment()))
            topShift = (int) ((getMenuItemHeight() - textFont.getTextSize()) / 2.0f);
        else
            topShift = lineSpacing;

        int color;
        if (isSelected())
            color = Color.WHITE;
        else
            color = 0xFF353535;

        textFont.setColor(color);

        if (cuttedText != null) {
            c.drawText(cuttedText, shift, getY() + topShift + textFont.getTextSize() - textFont.getFontMetrics().descent, textFont);
        }

        if (getComment() != null && !"".equals(getComment())) {
            // The comment goes one text height and one gap below the text.
            topShift += textFont.getTextSize() + lineSpacing;

            if (isSelected())
                color = 0xFFD2D2D2;
            else
                color = 0xFF737373;

            commentFont.setColor(color);
            c.drawText(cuttedComment, shift, getY() + topShift + commentFont.getTextSize() - commentFont.getFontMetrics().descent, commentFont);
        }
    }

    public void updateCuttedText() {
        // Each string is cut only while its cache is null; no method here clears the caches, so
        // later setText, setComment or setWidth calls keep the first cut.
        if (getText() != null && cuttedText == null) {
            cuttedText = Utils.cutText(getText(), textFont, getTextLabelWidth());
        }

        if (getComment() != null && cuttedComment == null) {
            cuttedComment = Utils.cutText(getComment(), commentFont, getTextLabelWidth());
        }
    }

    @Override
    public String toString() {
        return getText() + " " + getComment();
    }

    public boolean isTextNotFullyVisible() {
        // True when the text, or a comment that is present, was shortened when cut; getText must
        // not be null.
        return !(getText().equals(cuttedText) && (getComment() == null || getComment().equals(cuttedComment)));
    }

    public boolean isScrollable() {
        // Looks only at the text, not the comment; text must be set.
        return !text.equals(cuttedText);
    }

}
