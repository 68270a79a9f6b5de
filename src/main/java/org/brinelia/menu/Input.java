/*
 * Menu label that edits a string value. It draws a keyboard icon near its right edge and, on
 * click, opens an InputDialog titled with the label text and seeded with the current value. When
 * the dialog returns a value, the label stores it and runs onEnter. The text label width is shrunk
 * by the icon width, so the cut text leaves room for the icon.
 */
package org.brinelia.menu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.InputType;

import org.brinelia.managers.I18N;
import org.brinelia.utils.UI;
import org.brinelia.view.components.InputDialog;
import org.brinelia.view.components.InputDialogEvent;
import org.mitatia.R;

public class Input extends Label {
    private Event onEnter;
    private String value;
    private int constraint = InputType.TYPE_CLASS_TEXT;
    private int maxLength = 255;

    private Bitmap icon = UI.getImage(R.drawable.keyboard);

    public Input() {
        super();

        // Runs again now that icon is set, so the width subtracts the icon.
        updateTextLabelWidth();
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }


    public Event getOnEnter() {
        return onEnter;
    }

    public void setOnEnter(Event onEnter) {
        this.onEnter = onEnter;
    }

    public int getConstraint() {
        return constraint;
    }

    public void setConstraint(int constraint) {
        this.constraint = constraint;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    @Override
    protected void updateTextLabelWidth() {
        super.updateTextLabelWidth();

        // icon is still null when called during superclass construction
        if (icon != null)
            setTextLabelWidth(getTextLabelWidth() - icon.getWidth());
    }

    @Override
    public void render(Canvas c) throws Exception {
        super.render(c);

        // The icon sits 10 px in from the right edge, and 20 px further in when the row is
        // expandable.
        int position = getWidth() - (icon.getWidth() + 10);
        if (isExpandable())
            position -= 20;

        int top = (getMenuItemHeight() - icon.getHeight()) / 2;
        // Rows under 38 px tall skip the icon, the same threshold Label.setIcon uses.
        if (getHeight() >= 38)
            c.drawBitmap(icon, position, getY() + top, null);
    }

    @Override
    public void click(int x, int y) throws Exception {
        super.click(x, y);

        InputDialog.showDialog(getText(), I18N.get(R.string.inputValue), value, constraint, new InputDialogEvent() {
            @Override
            public void execute(String value) throws Exception {
                Input.this.setValue(value);

                // onEnter is run without a null check, so it must be set before a value is
                // entered.
                onEnter.execute();
            }
        });
    }
}
