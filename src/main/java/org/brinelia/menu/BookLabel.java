/*
 * Menu row for one book: its cover at the left and, beside it, a bold first line with smaller info
 * lines or a reading progress bar below. The constructor fixes the row height from the fingertip
 * size and derives from it how many lines fit and the gap between them. render builds the cover
 * bitmap and the cut text lines on first use and caches them in image and lines. notifyChanges
 * clears one of these caches, so the next render rebuilds it, and asks the MenuView to update the
 * row.
 */
package org.brinelia.menu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.text.TextPaint;

import java.util.ArrayList;
import java.util.List;

import org.brinelia.managers.DensityManager;
import org.brinelia.objects.book.Book;
import org.brinelia.utils.Font;
import org.brinelia.utils.UI;
import org.brinelia.utils.Utils;
import org.brinelia.view.MenuView;
import org.mitatia.R;

public class BookLabel extends MenuItem {
    private Book book;
    private TextPaint primeFont, secondFont;
    private int numOfLines = 1;
    private List<String> lines;
    private int lineSpace = 1;
    private Bitmap image;
    private MenuView menuView;
    private int bookCoverHeight, bookCoverWidth;

    public static final int NOTIFY_REDRAW = 1;
    public static final int NOTIFY_CHANGE_TEXT = 2;
    public static final int NOTIFY_CHANGE_COVER = 3;

    public BookLabel(MenuView menuView) {
        this.menuView = menuView;
        int height = (int) (DensityManager.getFingerTipSize() * 1.5);
        primeFont = Utils.getFont(Font.TYPE_DEFAULT, Font.STYLE_BOLD, (int) (DensityManager.getIconSize() * 0.4));
        secondFont = Utils.getFont(Font.TYPE_DEFAULT, Font.STYLE_NORMAL, (int) (DensityManager.getIconSize() * 0.35));
        setHeight(height + 8);
        // Must follow setHeight, since getNumOfLines measures against the row height.
        numOfLines = getNumOfLines();
        // The leftover height is split into numOfLines + 1 gaps, plus 1: height 68, fonts 20 and
        // 16 and 3 lines give (68 - 52) / 4 + 1 = 5.
        lineSpace = (int) ((getHeight() - (primeFont.getTextSize() + (numOfLines - 1) * secondFont.getTextSize())) / (numOfLines + 1)) + 1;

        bookCoverHeight = (int) (DensityManager.getFingerTipSize() * 1.5);
        // The cover slot keeps a 1 : 1.3 width-to-height ratio, so a height of 60 gives a width of
        // 46.
        bookCoverWidth = (int) (bookCoverHeight / 1.3);
    }


    public Book getBook() {
        return book;
    }

    public void setBook(Book book) {
        this.book = book;
        book.setBookLabel(this);
    }

    @Override
    public boolean isExpandable() {
        return false;
    }

    @Override
    public void setWidth(int width) {
        super.setWidth(width);
    }

    @Override
    public void render(Canvas c) throws Exception {
        super.render(c);

        // lines is built only when null, so changed book info appears only after
        // notifyChanges(NOTIFY_CHANGE_TEXT).
        updateCuttedText();

        int availableWidth = getWidth() - 5;
        if (isExpandable()) {
            availableWidth -= 20;
        }

        int xShift = 5;

        //    BOOK COVER
        if (image == null) {
            Canvas canvas;
            if (book.getCover() != null && book.getCover().getImage() != null) {
                // The cover is copied into a new mutable bitmap, so the border and shading below
                // land on the copy and not on the book's own image.
                image = Bitmap.createBitmap(book.getCover().getImage().getWidth(), book.getCover().getImage().getHeight(), Bitmap.Config.ARGB_8888);
                canvas = new Canvas(image);
                canvas.drawBitmap(book.getCover().getImage(), 0, 0, null);
            } else {
                image = UI.getBookCover(book.title);
                canvas = new Canvas(image);
            }
            Paint p = new Paint();
            p.setColor(0x11000000);
            p.setStyle(Paint.Style.STROKE);
            canvas.drawRect(0, 0, image.getWidth() - 1, image.getHeight() - 1, p);

            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{0x33000000, 0, 0x33000000, 0});
            gd.setBounds(0, 0, image.getWidth() / 7, image.getHeight());

            gd.draw(canvas);
        }
        // Centres the cover in a slot of bookCoverWidth + 6 by bookCoverHeight + 8: a slot 52 wide
        // and an image 40 wide give x = 5 + 6 = 11.
        int x = xShift + (bookCoverWidth + 6 - image.getWidth()) / 2;
        int y = getY() + (bookCoverHeight + 8 - image.getHeight()) / 2;
        c.drawBitmap(image, x, y, null);
        Bitmap badge = null;
        // Status 2 adds a badge at the cover's bottom-right corner, overhanging it by 4 px.
        if (book.getStatus() == 2) {
            badge = UI.getImage(R.drawable.unavailable);
        }
        if (badge != null) {
            c.drawBitmap(badge, x + image.getWidth() - badge.getWidth() + 4, y + image.getHeight() - badge.getHeight() + 4, null);
        }
        xShift += bookCoverWidth + 8;
        //    END OF BOOK COVER

        //    RENDER TEXT LABELS
        int color;
        if (isSelected())
            color = Color.WHITE;
        else
            color = 0xFF353535;

        // Draw main label
        String primeString = lines.get(0);
        primeFont.setColor(color);
        int yShift = (int) ((getHeight() - primeFont.getTextSize() - (getNumOfLines() + 1) * (lines.size() + lineSpace)) / 2f);

        // The baseline is set at top plus text size minus descent, so the descent ends at the
        // bottom of the text-size box.
        c.drawText(primeString, xShift, getY() + yShift + lineSpace + primeFont.getTextSize() - primeFont.getFontMetrics().descent, primeFont);

        // Draw secondary lines or progress bar

        if (numOfLines > 1) {
            if (isSelected())
                color = 0xFFD2D2D2;
            else
                color = 0xFF636363;

            secondFont.setColor(color);
            int shift = (int) (primeFont.getTextSize() + lineSpace * 2);

            // A book with status 0 and some progress shows at most one info line and then the
            // progress bar; any other book shows every remaining cut line.
            if (book.getStatus() == 0 && book.getProgress() > 0) {
                // The info line is drawn only when three lines fit, which leaves a line for the
                // bar.
                if (numOfLines > 2 && lines.size() > 1) {
                    String val = lines.get(1);
                    c.drawText(val, xShift, getY() + yShift + shift + secondFont.getTextSize() - secondFont.getFontMetrics().descent, secondFont);
                    shift += secondFont.getTextSize() + lineSpace;
                }

                UI.drawProgressBar(c, xShift, getY() + shift, getWidth() - xShift - 8, book.getProgress(), Color.WHITE);
            } else {
                for (int i = 1; i < lines.size(); i++) {
                    String val = lines.get(i);
                    c.drawText(val, xShift, getY() + yShift + shift + secondFont.getTextSize() - secondFont.getFontMetrics().descent, secondFont);
                    shift += secondFont.getTextSize() + lineSpace;
                }
            }
        }
    }

    /**
     * Adds secondary lines while they stay below the height: with height 68 and fonts 20 and 16
     * the total goes 22, 39, 56, and 73 would not fit, so the count is 3.
     */
    private int getNumOfLines() {
        int height = (int) (primeFont.getTextSize() + 2);
        int count = 1;
        while (height + secondFont.getTextSize() + 1 < getHeight()) {
            height += secondFont.getTextSize() + 1;
            count++;
        }
        return count;
    }

    public void updateCuttedText() {
        if (lines == null) {
            lines = new ArrayList<String>(numOfLines);
            List<String> info = book.getInfo();
            // Takes the first min(numOfLines, info.size()) entries, the first in primeFont and the
            // rest in secondFont, each cut to the row width minus the cover slot and 14 px; the
            // width is read only at this first build.
            for (int i = 0; i < (numOfLines > info.size() ? info.size() : numOfLines); i++) {
                String value = info.get(i);
                if (i + 1 == (numOfLines > info.size() ? info.size() : numOfLines) && book.rate > 0) {
                    lines.add(Utils.cutText(value, i == 0 ? primeFont : secondFont, getWidth() - bookCoverWidth - 14));
                } else {
                    lines.add(Utils.cutText(value, i == 0 ? primeFont : secondFont, getWidth() - bookCoverWidth - 14));
                }
            }
        }
    }

    @Override
    public String toString() {
        return book.title;
    }

    public void notifyChanges(int typeOfChanges) throws Exception {
        // NOTIFY_REDRAW clears no cache and only leads to the MenuView update below.
        if (typeOfChanges == NOTIFY_CHANGE_TEXT) {
            lines = null;
        }
        if (typeOfChanges == NOTIFY_CHANGE_COVER) {
            image = null;
        }
        if (menuView != null) {
            menuView.updateMenuItem(this);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // Drops the book's link back to this label, which setBook created.
        book.setBookLabel(null);
    }
}
