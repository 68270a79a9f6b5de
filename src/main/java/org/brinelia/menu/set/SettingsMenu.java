/*
 * Builds the reader's settings screen as a Menu of selects, labels, switches and number inputs,
 * each wired to an Event that writes the chosen value back and persists it. Paging mode, page
 * colour and light go into the settings object held by SettingsManager. Font, size, colour, style
 * flags, alignment, spacing and padding go into the shared BookStyle from ProfileManager and are
 * saved with ProfileManager.saveStyle(). Many handlers end by calling getSettingsMenu again and
 * handing the fresh menu to the view, so every control is rebuilt from the stored values rather
 * than patched in place.
 */
package org.brinelia.menu.set;

import android.text.InputType;

import java.io.InputStream;
import java.util.Map;

import org.brinelia.Brinelia;
import org.brinelia.managers.DataStore;
import org.brinelia.managers.DensityManager;
import org.brinelia.managers.FontManager;
import org.brinelia.managers.I18N;
import org.brinelia.managers.LightManager;
import org.brinelia.managers.ProfileManager;
import org.brinelia.managers.SettingsManager;
import org.brinelia.managers.xml.AtributeParser;
import org.brinelia.managers.xml.FontSize;
import org.brinelia.managers.xml.ItemParser;
import org.brinelia.menu.Event;
import org.brinelia.menu.Input;
import org.brinelia.menu.Label;
import org.brinelia.menu.Menu;
import org.brinelia.menu.Select;
import org.brinelia.menu.Separator;
import org.brinelia.menu.Switch;
import org.brinelia.objects.BookFont;
import org.brinelia.objects.BookStyle;
import org.brinelia.render.SourceRenderer;
import org.brinelia.utils.UI;
import org.brinelia.utils.Utils;
import org.brinelia.view.MenuView;
import org.mitatia.R;

public class SettingsMenu {
	DataStore ds = new DataStore();
	
	/**
	 * Persists the settings object through DataStore. Only the paging-mode handler uses this
	 * helper; the other settings handlers call SettingsManager.instance.saveSettings() instead.
	 */
	private void saveSettings() throws Exception {
		DataStore.saveOrUpdateObject(SettingsManager.instance.getSettings());
	}
	
	public Menu getSettingsMenu(final MenuView view, final Event backEvent) throws Exception {		
		
		// Rebuilds the whole settings menu and shows it with previousMenu, so returning from a
		// sub-menu or a change shows controls built from current state. The rebuild happens only
		// when the event runs, so building a menu does not recurse.
		final Event commonBackEvent = new Event() {
			public void execute() throws Exception {
				view.previousMenu(getSettingsMenu(view, backEvent));
			}
		};
		
		Menu menu = new Menu(view);
		menu.setBackEvent(backEvent);
		menu.setTitle(I18N.get(R.string.settings));
		
		final Select pagingModeSelect;
		pagingModeSelect = new Select(view);
		pagingModeSelect.setMultiselect(false);
		pagingModeSelect.setText(I18N.get(R.string.scrollMode));
		// The stored pagingMode is expected to be one of the values offered here.
		pagingModeSelect.addItem(I18N.get(R.string.pageBypage), new Integer(SourceRenderer.PAGING_MODE_SWIPE));
		pagingModeSelect.addItem(I18N.get(R.string.flipping), new Integer(SourceRenderer.PAGING_MODE_FLIP));
		pagingModeSelect.addSelectedItem(new Integer(SettingsManager.instance.getSettings().pagingMode));
		pagingModeSelect.setCompleteSelectionEvent(new Event() {
			@Override
			public void execute() throws Exception {
				// The selected item is one of the Integers added above, so the cast unboxes to a
				// paging-mode constant. After saving, commonBackEvent redraws the menu.
				SettingsManager.instance.getSettings().pagingMode = (Integer) (pagingModeSelect.getSelectedItem());
				saveSettings();
				commonBackEvent.execute();
			}
		});
		
		menu.addMenuItem(pagingModeSelect);
		
		Label backgroundColorLabel;
		
		final Select lightSelect;
		
		final Select fontSelect;
		
		backgroundColorLabel = new Label();
		
		// Every style control below reads from and writes to this one shared BookStyle object, so
		// edits change it directly before it is saved.
		final BookStyle style = ProfileManager.style;
		 
	
		backgroundColorLabel.setText(I18N.get(R.string.backgroundColor));
		backgroundColorLabel.setExpandable(true);
		backgroundColorLabel.setColorBox(SettingsManager.instance.getSettings().pageColor);
		backgroundColorLabel.setClickEvent(new Event() {
			@Override
			public void execute() throws Exception {
				final ColorMenu colorMenu = new ColorMenu();
				// The first event stores the colour picked in ColorMenu and saves the settings.
				// commonBackEvent is passed along, so running it from there rebuilds this menu and
				// the colour box shows the new value.
				Menu m = colorMenu.getColorMenu(new Event() {
					@Override
					public void execute() throws Exception {
						SettingsManager.instance.getSettings().pageColor = colorMenu.getSelectedColor();
						SettingsManager.instance.saveSettings();
					}
				}, commonBackEvent, view, SettingsManager.instance.getSettings().pageColor);
				view.nextMenu(m);
			}
		});
		menu.addMenuItem(backgroundColorLabel);
		
				
		lightSelect = new Select(view);
		lightSelect.setText(I18N.get(R.string.lightControl));
		lightSelect.setMultiselect(false);
		// Offers ten levels from 100% down to 10% in steps of 10, each keyed by its Integer
		// percentage.
		for (int i = 100; i >= 10; i -= 10) {
			lightSelect.addItem(i+"%", new Integer(i));
		}
		lightSelect.addSelectedItem(new Integer(SettingsManager.instance.getSettings().light));
		lightSelect.setCompleteSelectionEvent(new Event() {
			@Override
			public void execute() throws Exception {
				
				// Stores the level, saves it, then applies it at once through LightManager. This
				// handler does not rebuild the menu.
				int value = (Integer) (lightSelect.getSelectedItem());
				SettingsManager.instance.getSettings().light = value;
				SettingsManager.instance.saveSettings();
				LightManager.setLight(value);
				
			}
		});
		menu.addMenuItem(lightSelect);

		Separator fontSeparator = new Separator();
		fontSeparator.setText(I18N.get(R.string.font));
		menu.addMenuItem(fontSeparator);
		
		fontSelect = new Select(view);
		fontSelect.setText(I18N.get(R.string.font));
		fontSelect.setIcon(UI.getImage("font"));
		fontSelect.setMultiselect(false);
		
		// Items are keyed by font path. The current style font is matched against that path, and
		// getFontByKey receives it back.
		for (BookFont f : FontManager.instance.getAvailableFonts()) {
			fontSelect.addItem(f.getName(), f.getPath());
		}
		
		fontSelect.addSelectedItem(style.getFont().getPath());
		fontSelect.setCompleteSelectionEvent(new Event() {
			@Override
			public void execute() throws Exception {
				// The FontManager font is copied into a new BookFont before it goes into the
				// style, so later size, colour or flag edits change the style's own object. The
				// new font carries the FontManager font's attributes, so the previous style font's
				// size, colour and flags are replaced.
				BookFont font = FontManager.instance.getFontByKey((String) fontSelect.getSelectedItem());
				BookFont newfont = new BookFont(font);
				BookFont.copyProperties(font, newfont);
				style.setFont(newfont);
				ProfileManager.saveStyle();
				view.previousMenu(getSettingsMenu(view, backEvent));
			}
		});
		menu.addMenuItem(fontSelect);
		
		final Select fontSize = new Select(view);
		fontSize.setText(I18N.get(R.string.size));
		fontSize.setMultiselect(false);

		// Each element of the raw font_size resource becomes a FontSize built from its name and
		// value attributes. A missing or non-numeric value makes Double.parseDouble throw, and the
		// exception escapes getSettingsMenu.
		ItemParser<FontSize> parser = new ItemParser<FontSize>(
				new AtributeParser<FontSize>() {
					@Override
					public FontSize parse(Map<String, String> attr) {
						FontSize size = new FontSize();
						size.name = attr.get("name");
						size.value = (float) Double.parseDouble(attr.get("value"));
						return size;
					}
				});
		InputStream iStream = Brinelia.context.getResources().openRawResource(
				R.raw.font_size);
		parser.parse(iStream);
		for (FontSize f : parser.getList()) {
			fontSize.addItem(f.name, new Float(f.value));
		}

		fontSize.addSelectedItem(new Float(style.getFont().getDelta()));
		fontSize.setCompleteSelectionEvent(new Event() {
			@Override
			public void execute() throws Exception {
				float mult = (Float) fontSize.getSelectedItem();
				// Line spacing follows the new size. If 0.12 inch is 40 px and the multiplier is
				// 1.5, spacing is 40*1.5/8 = 7.5, truncated to 7. This replaces any spacing typed
				// into the line-spacing input, and setDelta drops the font's cached paint.
				float spacing = DensityManager.getPixelsForInch(0.12f)*mult/8.0f;
				style.getFont().setDelta(mult);
				style.getStyle().setLineSpacing((int)spacing);
				ProfileManager.saveStyle();
				view.previousMenu(getSettingsMenu(view, backEvent));
			}
		});
		menu.addMenuItem(fontSize);
		
		final Label colorLabel = new Label();
		colorLabel.setText(I18N.get(R.string.color));
		colorLabel.setColorBox(style.getFont().getColor());
		colorLabel.setExpandable(true);
		
		colorLabel.setClickEvent(new Event() {
			@Override
			public void execute() throws Exception {
				final ColorMenu colorMenu = new ColorMenu();
				Menu m = colorMenu.getColorMenu(new Event() {
					@Override
					public void execute() throws Exception {
						// Changes the style font's colour in place. setColor drops the cached
						// paint, so text is redrawn in the new colour.
						style.getFont().setColor(colorMenu.getSelectedColor());
						ProfileManager.saveStyle();
					}
				}, commonBackEvent, view, style.getFont().getColor());
				view.nextMenu(m);
			}
		});
		menu.addMenuItem(colorLabel);
		
		
		
		
		final Switch boldSwitch = new Switch();
		boldSwitch.setText(I18N.get(R.string.fontBold));
		boldSwitch.setChecked(style.getFont().isBold());
		// Each click writes the switch's checked state to the style font and saves at once. The
		// menu is not rebuilt.
		boldSwitch.setClickEvent(new Event() {
			@Override
			public void execute() throws Exception {
				style.getFont().setBold(boldSwitch.isChecked());
				ProfileManager.saveStyle();
			}
		});
		menu.addMenuItem(boldSwitch);
			
		final Switch italicSwitch = new Switch();
		italicSwitch.setText(I18N.get(R.string.fontItalic));
		italicSwitch.setChecked(style.getFont().isItalic());
		italicSwitch.setClickEvent(new Event() {
			public void execute() throws Exception {
				style.getFont().setItalic(italicSwitch.isChecked());
				ProfileManager.saveStyle();
			}
		});
		menu.addMenuItem(italicSwitch);
		
		
		
		
		Separator alignSeparator = new Separator();
		alignSeparator.setText(I18N.get(R.string.textAlignment));
		menu.addMenuItem(alignSeparator);
		
		final Select alignmentSelect = new Select(view);
		
		// Only justified and left alignment are offered here, though BookStyle also defines centre
		// and right.
		alignmentSelect.addItem(I18N.get(R.string.justify), new Integer(
				BookStyle.ALIGNMENT_JUSTIFY));
		alignmentSelect.addItem(I18N.get(R.string.left), new Integer(
				BookStyle.ALIGNMENT_LEFT));
		
		alignmentSelect.addSelectedItem(new Integer(style.getStyle().getAlignment()));
		alignmentSelect.setMultiselect(false);
		alignmentSelect.setText(I18N.get(R.string.alignment));
		alignmentSelect.setCompleteSelectionEvent(new Event() {
			@Override
			public void execute() throws Exception {
				style.getStyle()
						.setAlignment((Integer) alignmentSelect.getSelectedItem());
				ProfileManager.saveStyle();
				commonBackEvent.execute();
			}
		});
		menu.addMenuItem(alignmentSelect);
				
		final Input lineSpacing = new Input();
		lineSpacing.setText(I18N.get(R.string.lineSpacing));
		lineSpacing.setValue(style.getStyle().getLineSpacing() + "");
		lineSpacing.setComment(style.getStyle().getLineSpacing() + "px");
		lineSpacing.setConstraint(InputType.TYPE_CLASS_NUMBER);
		lineSpacing.setOnEnter(new Event() {
			@Override
			public void execute() throws Exception {
				// The typed text goes through Utils.getInteger with 0 and 40 as bounds. Whatever
				// it returns is written back to the field and the style. updateMenu then rebuilds
				// the menu, so the px note matches the stored value.
				int spacing = Utils.getInteger(lineSpacing.getValue(), 0, 40);
				style.getStyle().setLineSpacing(spacing);
				lineSpacing.setValue(spacing + "");
				ProfileManager.saveStyle();
				view.updateMenu(getSettingsMenu(view, backEvent));
			}
		});
		menu.addMenuItem(lineSpacing);
		
		final Input paddingLeft = new Input();
		paddingLeft.setText(I18N.get(R.string.leftPadding));
		paddingLeft.setValue(style.getStyle().getPaddingLeft() + "");
		paddingLeft.setComment(style.getStyle().getPaddingLeft() + "px");
		paddingLeft.setConstraint(InputType.TYPE_CLASS_NUMBER);
		paddingLeft.setOnEnter(new Event() {
			@Override
			public void execute() throws Exception {
				// Same flow as the line-spacing input, applied to the left padding.
				int padding = Utils.getInteger(paddingLeft.getValue(), 0, 40);
				style.getStyle().setPaddingLeft(padding);
				paddingLeft.setValue(padding + "");
				ProfileManager.saveStyle();
				view.updateMenu(getSettingsMenu(view, backEvent));
			}
		});
		menu.addMenuItem(paddingLeft);
		
		final Input paddingRight = new Input();
		paddingRight.setText(I18N.get(R.string.rightPadding));
		paddingRight.setValue(style.getStyle().getPaddingRight() + "");
		paddingRight.setComment(style.getStyle().getPaddingRight() + "px");
		paddingRight.setConstraint(InputType.TYPE_CLASS_NUMBER);
		paddingRight.setOnEnter(new Event() {
			@Override
			public void execute() throws Exception {
				// Mirrors the left-padding handler for the right edge.
				int padding = Utils.getInteger(paddingRight.getValue(), 0, 40);
				style.getStyle().setPaddingRight(padding);
				paddingRight.setValue(padding + "");
				ProfileManager.saveStyle();
				view.updateMenu(getSettingsMenu(view, backEvent));
			}
		});
		menu.addMenuItem(paddingRight);
				
		return menu;
	}
}
