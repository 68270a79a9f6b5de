/*
 * Binds a list of colors to rows that each show a painted swatch and the color's name. The color
 * matching the int passed to the constructor gets an amber border and the others get a gray one.
 * Rows are recycled through convertView, but the swatch bitmap is painted again on every getView
 * call.
 */
package org.brinelia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.brinelia.Brinelia;
import org.brinelia.managers.DensityManager;
import org.brinelia.managers.xml.Color;
import org.mitatia.R;

public class ColorArrayAdapter extends ArrayAdapter<Color> {

	private ImageView colorIcon;
	private TextView colorName;
	/**
	 * Replaced in the constructor by the caller's list, which getCount and getItem read from.
	 */
	private List<Color> colors = new ArrayList<Color>();

	/**
	 * Holds the item most recently bound by getView.
	 */
	public Color color;
	private int selectedColor;

	public ColorArrayAdapter(int textViewResourceId, List<Color> objects, int intColor) {
		super(Brinelia.context, textViewResourceId, objects);
		this.colors = objects;
		this.selectedColor = intColor;
	}

	public int getCount() {
		return colors.size();
	}

	public Color getItem(int index) {
		return colors.get(index);
	}

	/**
	 * The swatch is a size×size bitmap. It has a 2px rounded outline with radius 7, and inside it
	 * a rounded fill with radius 5, inset by 3px on each side. A size of 48 gives a fill from 3 to
	 * 45. The selection is found by comparing the color's int value with selectedColor.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;

		if (row == null) {
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.color_listitem, parent, false);
		}

		color = getItem(position);
		colorIcon = (ImageView)row.findViewById(R.id.color_value);
		int size = DensityManager.getIconSize();
		Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		int col = color.value;
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(2f);
		if (col == selectedColor) {
			p.setColor(0xFFEDB419);
		} else {
			p.setColor(android.graphics.Color.GRAY);
		}
		c.drawRoundRect(new RectF(0, 0, size, size), 7, 7, p);
		p = new Paint();
		p.setAntiAlias(true);
		p.setColor(col);
		p.setStyle(Paint.Style.FILL_AND_STROKE);
		c.drawRoundRect(
				new RectF(3, // left
						3, // top
						size - 3, // right
						size - 3 // bottom
				), 5, 5, p);
		colorIcon.setImageBitmap(b);

		colorName = (TextView)row.findViewById(R.id.color_name);
		colorName.setText(color.name);

		return row;
	}

}
