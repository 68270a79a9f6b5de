/*
 * Binds a list of font sizes to rows that each show a radio icon and the size's name. The row
 * whose value equals the float passed to the constructor gets the "on" radio drawable and every
 * other row gets "off".
 */
package org.brinelia.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.brinelia.Brinelia;
import org.brinelia.managers.xml.FontSize;
import org.mitatia.R;

public class FontArrayAdapter extends ArrayAdapter<FontSize> {

	private ImageView imageView;
	private TextView fontName;
	/**
	 * Replaced in the constructor by the caller's list, which getCount and getItem read from.
	 */
	private List<FontSize> fonts = new ArrayList<FontSize>();

	/**
	 * Holds the item most recently bound by getView.
	 */
	public FontSize fontSize;
	private float selectedFontSize;

	public FontArrayAdapter(int textViewResourceId, List<FontSize> objects, float fontSize) {
		super(Brinelia.context, textViewResourceId, objects);
		this.fonts = objects;
		this.selectedFontSize = fontSize;
	}

	public int getCount() {
		return fonts.size();
	}

	public FontSize getItem(int index) {
		return fonts.get(index);
	}

	/**
	 * Reuses convertView when one is given and inflates font_listitem only when it is null. The
	 * icon and label are set again on every call, so a recycled row never keeps its old state.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;

		if (row == null) {
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.font_listitem, parent, false);
		}

		fontSize = getItem(position);
		imageView = (ImageView)row.findViewById(R.id.font_value);
		if (fontSize.value==selectedFontSize){
			imageView.setImageDrawable(Brinelia.context.getResources().getDrawable(android.R.drawable.radiobutton_on_background));
		} else{
			imageView.setImageDrawable(Brinelia.context.getResources().getDrawable(android.R.drawable.radiobutton_off_background));
		}
		fontName = (TextView)row.findViewById(R.id.font_name);
		fontName.setText(fontSize.name);

		return row;
	}

}
