/*
 * Builds the reader's toolbar buttons and the handlers behind them. getBaseSet returns five
 * buttons in order: search, rotate, font size, font colour and background colour. Rotate swaps the
 * toolbar for the row from getRotateMenu, and each of the last three parses a raw XML resource
 * into a list and shows it in a single-choice dialog. Picking a row writes the value to
 * ProfileManager.style or to SettingsManager's settings and saves it. The BookView is then
 * restyled, the toolbar hidden, the status bar redrawn and the display flushed.
 */
package org.brinelia.view.components;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.brinelia.Brinelia;
import org.brinelia.managers.DensityManager;
import org.brinelia.managers.I18N;
import org.brinelia.managers.MappingManager;
import org.brinelia.managers.ProfileManager;
import org.brinelia.managers.RotateManager;
import org.brinelia.managers.SettingsManager;
import org.brinelia.managers.xml.AtributeParser;
import org.brinelia.managers.xml.Color;
import org.brinelia.managers.xml.FontSize;
import org.brinelia.managers.xml.ItemParser;
import org.brinelia.menu.Event;
import org.brinelia.objects.Button;
import org.brinelia.utils.UI;
import org.brinelia.view.BookView;
import org.brinelia.view.ColorArrayAdapter;
import org.brinelia.view.FontArrayAdapter;
import org.mitatia.R;

public class ToolBarSet {
	/**
	 * The list is built fresh on each call, and no resource is parsed here: each dialog's XML is
	 * read only when its button's handler runs.
	 */
	public static List<Button> getBaseSet(final BookView bookView) throws Exception {
		final List<Button> set = new ArrayList<Button>();
		// One MappingManager is shared by the three attribute parsers below; it turns each XML
		// item's name attribute into the name stored on the parsed item.
		final MappingManager mappingManager = new MappingManager();
		Button search = new Button();
		search.setImage(UI.getImage(org.mitatia.R.drawable.search));
		search.onClick = new Event() {
			public void execute() throws Exception {
				bookView.search();
			}
		};
		set.add(search);
		Button rotate = new Button();
		rotate.setImage(UI.getImage(org.mitatia.R.drawable.rotate));
		rotate.onClick = new Event() {
			public void execute() throws Exception {
				// The rotation row is rebuilt on every click, so its icons and toggled button
				// follow the current and stored rotation at that moment.
				bookView.newToolbarMenu(getRotateMenu(bookView));
			}
		};
		set.add(rotate);
		Button fontSize = new Button();
		fontSize.setImage(UI.getImage(org.mitatia.R.drawable.font_size));
		fontSize.onClick = new Event() {
			public void execute() throws Exception {
				// Each click re-reads R.raw.font_size: the name attribute goes through
				// MappingManager, and the value attribute is parsed as a double and narrowed to
				// float, so a missing or non-numeric value makes Double.parseDouble throw.
				ItemParser<FontSize> fontParser = new ItemParser<FontSize>(new AtributeParser<FontSize>() {
					@Override
					public FontSize parse(Map<String, String> attr) {
						FontSize font = new FontSize();
						font.name = mappingManager.getSizeByKey(attr.get("name"));
						font.value = (float) Double.parseDouble(attr.get("value"));
						return font;
					}
				});
				InputStream inputStream = Brinelia.context.getResources().openRawResource(R.raw.font_size);
				fontParser.parse(inputStream);
				List<FontSize> sizeList = fontParser.getList();
				
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Brinelia.context);
				// A new dialog and ListView are made per click; the listener captures this dialog
				// so that a pick can close it.
				final AlertDialog dialog = dialogBuilder.create();
				dialog.setTitle(I18N.get(R.string.size));
				final FontArrayAdapter adapter = new FontArrayAdapter(android.R.layout.simple_list_item_single_choice, sizeList, ProfileManager.style.getFont().getDelta());
				ListView view = new ListView(Brinelia.context);
				view.setAdapter(adapter);
				view.setBackgroundColor(android.graphics.Color.BLACK);
				view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View child, int pos, long id) {
						try {
							// The row id, cast to int, is used as the adapter index, and the
							// chosen size's value becomes the font multiplier.
							final float mult = ((FontArrayAdapter) parent.getAdapter()).getItem((int) id).value;
							
							// Line spacing scales with the multiplier: the result of
							// getPixelsForInch(0.12f) is multiplied by mult, divided by 8 and
							// truncated, so a result of 24 with mult 1.5 gives 4.5 and a spacing
							// of 4.
							final float spacing = DensityManager.getPixelsForInch(0.12f)  * mult / 8;
							
							ProfileManager.style.getFont().setDelta(mult);
							ProfileManager.style.getStyle().setLineSpacing((int) spacing);
							
							// The style is saved before the view is restyled. An exception at any
							// step is only printed, and if it comes before dialog.hide the dialog
							// stays open.
							ProfileManager.saveStyle();
							
							bookView.changeStyle();
							bookView.hideToolbar();
							bookView.renderStatusBar();
							
							dialog.hide();
							
							bookView.getDisplay().flushGraphics();
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				dialog.setView(view);
				dialog.show();
			}
		};
		set.add(fontSize);
		
		Button fontColor = new Button();
		fontColor.setImage(UI.getImage(org.mitatia.R.drawable.font_color));
		fontColor.onClick = new Event() {
			public void execute() throws Exception {
				ItemParser<Color> colorParser = new ItemParser<Color>(new AtributeParser<Color>() {
					@Override
					public Color parse(Map<String, String> attr) {
						Color color = new Color();
						color.name = mappingManager.getColorByKey(attr.get("name"));
						// The value is read as hex with Long.parseLong and then narrowed to int,
						// so eight-digit values with the top bit set still parse: "ff000000" gives
						// 4278190080, which becomes -16777216 as an int.
						color.value = (int) Long.parseLong(attr.get("value"), 16);;
						return color;
					}
				});
				InputStream inputStream = Brinelia.context.getResources().openRawResource(R.raw.colors);
				colorParser.parse(inputStream);
				List<Color> colorList = colorParser.getList();
				
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Brinelia.context);
				final AlertDialog dialog = dialogBuilder.create();
				dialog.setTitle(I18N.get(R.string.fontColor));
				final ColorArrayAdapter adapter = new ColorArrayAdapter(android.R.layout.simple_list_item_single_choice, colorList, ProfileManager.style.getFont().getColor());
				ListView view = new ListView(Brinelia.context);
				view.setAdapter(adapter);
				view.setBackgroundColor(android.graphics.Color.BLACK);
				view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View child, int pos, long id) {
						try {
							// Only the font colour in ProfileManager.style changes; the save and
							// redraw steps that follow are the same as in the font-size handler.
							final int fontColor = ((ColorArrayAdapter) parent.getAdapter()).getItem((int) id).value;
							ProfileManager.style.getFont().setColor(fontColor);
							
							ProfileManager.saveStyle();
							
							bookView.changeStyle();
							bookView.hideToolbar();
							bookView.renderStatusBar();
							
							dialog.hide();
							bookView.getDisplay().flushGraphics();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				dialog.setView(view);
				dialog.show();
			}
		};
		set.add(fontColor);
		
		Button background = new Button();
		background.setImage(UI.getImage(org.mitatia.R.drawable.bg_color));
		background.onClick = new Event() {
			public void execute() throws Exception {
				ItemParser<Color> colorParser = new ItemParser<Color>(new AtributeParser<Color>() {
					@Override
					public Color parse(Map<String, String> attr) {
						Color color = new Color();
						color.name = mappingManager.getColorByKey(attr.get("name"));
						color.value = (int) Long.parseLong(attr.get("value"), 16);;
						return color;
					}
				});
				InputStream inputStream = Brinelia.context.getResources().openRawResource(R.raw.colors);
				colorParser.parse(inputStream);
				List<Color> colorList = colorParser.getList();
				
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Brinelia.context);
				final AlertDialog dialog = dialogBuilder.create();
				dialog.setTitle(I18N.get(R.string.backgroundColor));
				// The current value comes from ProfileManager.backgroundColor, while a pick is
				// written to the settings' pageColor.
				final ColorArrayAdapter adapter = new ColorArrayAdapter(android.R.layout.simple_list_item_single_choice, colorList, ProfileManager.backgroundColor);
				ListView view = new ListView(Brinelia.context);
				view.setAdapter(adapter);
				view.setBackgroundColor(android.graphics.Color.BLACK);
				view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View child, int pos, long id) {
						try {
							final int backgroundColor = ((ColorArrayAdapter) parent.getAdapter()).getItem((int) id).value;
							// Background lives in the settings rather than the profile style, so
							// it is stored through SettingsManager.saveSettings instead of
							// ProfileManager.saveStyle.
							SettingsManager.instance.getSettings().pageColor = backgroundColor;
							SettingsManager.instance.saveSettings();
							bookView.changeStyle();
							bookView.hideToolbar();
							bookView.renderStatusBar();
							dialog.hide();
							bookView.getDisplay().flushGraphics();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				dialog.setView(view);
				dialog.show();
			}
		};
		set.add(background);
		return set;
	}
	
	/**
	 * Returns five buttons in fixed order, for the values 12345, 0, 90, 180 and 270. The button
	 * whose value equals storedRotate is toggled and gets no onClick; each other one calls
	 * bookView.rotate with its value. If storedRotate matches none of them, no button is toggled.
	 */
	private static List<Button> getRotateMenu(final BookView bookView) throws Exception {
		final List<Button> set = new ArrayList<Button>();
		// currentRotate is the current screen rotation and picks the icons; storedRotate is the
		// stored choice and picks the toggled button.
		final int currentRotate = RotateManager.getCurrentRotate();
		int storedRotate = SettingsManager.instance.getSettings().rotateBook;
		Button item = new Button();
		item.setImage(UI.getImage(org.mitatia.R.drawable.rotate));
		if(storedRotate == 12345) {
			item.setToggled(true);
		} else {
			item.onClick = new Event() {
				public void execute() throws Exception {
					bookView.rotate(12345);
				}
			};
		}
		set.add(item);
		
		// Each fixed-angle icon shows (value - currentRotate) mod 360: with currentRotate 90, this
		// button for 0 gets rotate_270 and the 180 button gets rotate_90. A currentRotate outside
		// 0, 90, 180 and 270 leaves the icon unset.
		item = new Button();
		if(currentRotate == 0)
			item.setImage(UI.getImage(org.mitatia.R.drawable.rotate_0));
		if(currentRotate == 90)
			item.setImage(UI.getImage(org.mitatia.R.drawable.rotate_270));
		if(currentRotate == 180)
			item.setImage(UI.getImage(org.mitatia.R.drawable.rotate_180));
		if(currentRotate == 270)
			item.setImage(UI.getImage(org.mitatia.R.drawable.rotate_90));
		
		if(storedRotate == 0) {
			item.setToggled(true);
		} else {
			item.onClick = new Event() {
				public void execute() throws Exception {
					bookView.rotate(0);
				}
			};
		}
		set.add(item);
		
		item = new Button();
		if(currentRotate == 0)
			item.setImage(UI.getImage(org.mitatia.R.drawable.rotate_90));
		if(currentRotate == 90)
			item.setImage(UI.getImage(org.mitatia.R.drawable.rotate_0));
		if(currentRotate == 180)
			item.setImage(UI.getImage(org.mitatia.R.drawable.rotate_270));
		if(currentRotate == 270)
			item.setImage(UI.getImage(org.mitatia.R.drawable.rotate_180));
		
		if(storedRotate == 90) {
			item.setToggled(true);
		} else {
			item.onClick = new Event() {
				public void execute() throws Exception {
					bookView.rotate(90);
				}
			};
		}
		set.add(item);
		
		item = new Button();
		if(currentRotate == 0)
			item.setImage(UI.getImage(org.mitatia.R.drawable.rotate_180));
		if(currentRotate == 90)
			item.setImage(UI.getImage(org.mitatia.R.drawable.rotate_90));
		if(currentRotate == 180)
			item.setImage(UI.getImage(org.mitatia.R.drawable.rotate_0));
		if(currentRotate == 270)
			item.setImage(UI.getImage(org.mitatia.R.drawable.rotate_270));
			
		if(storedRotate == 180) {
			item.setToggled(true);
		} else {
			item.onClick = new Event() {
				public void execute() throws Exception {
					bookView.rotate(180);
				}
			};
		}
		set.add(item);
		
		item = new Button();
		if(currentRotate == 0)
			item.setImage(UI.getImage(org.mitatia.R.drawable.rotate_270));
		if(currentRotate == 90)
			item.setImage(UI.getImage(org.mitatia.R.drawable.rotate_180));
		if(currentRotate == 180)
			item.setImage(UI.getImage(org.mitatia.R.drawable.rotate_90));
		if(currentRotate == 270)
			item.setImage(UI.getImage(org.mitatia.R.drawable.rotate_0));
		
		if(storedRotate == 270) {
			item.setToggled(true);
		} else {
			item.onClick = new Event() {
				public void execute() throws Exception {
					bookView.rotate(270);
				}
			};
		}
		set.add(item);
		
		return set;
	}
}
