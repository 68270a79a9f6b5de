package org.brinelia.menu.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.brinelia.App;
import org.brinelia.Brinelia;
import org.brinelia.managers.DataStore;
import org.brinelia.managers.ProfileManager;
import org.brinelia.managers.SettingsManager;
import org.brinelia.menu.Label;
import org.brinelia.menu.Menu;
import org.brinelia.menu.MenuItem;
import org.brinelia.menu.Select;
import org.brinelia.menu.Switch;
import org.brinelia.objects.BookStyle;
import org.brinelia.objects.Settings;
import org.brinelia.utils.UI;
import org.brinelia.view.MenuView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mitatia.R;
import org.robolectric.RobolectricTestRunner;

/** The settings menu: one Select, the colour menu, the light, one Switch and one Input, each stored. */
@RunWith(RobolectricTestRunner.class)
public class SettingsMenuTest {

	/** A new database per test, as on a first start (the app keeps its handle in a static). */
	@Before
	public void freshDatabase() throws Exception {
		if (DataStore.getWritableDatabase() != null) {
			DataStore.getWritableDatabase().close();
		}
		Field f = DataStore.class.getDeclaredField("inited");
		f.setAccessible(true);
		f.setBoolean(null, false);
	}

	@Test
	public void settingsChangesAreShownAndStored() throws Exception {
		App.start();
		App.key(82);
		App.tap(120, 30);
		assertEquals("Settings", menu().getTitle());

		// A Select opens its options with the current one checked; a choice is stored and kept.
		tapRow("Paging mode");
		assertEquals("Paging mode", menu().getTitle());
		assertEquals(Arrays.asList("Page by page", "Flipping"), texts());
		assertSame(UI.getImage(R.drawable.checked), ((Label) row("Page by page")).getIcon());
		tapRow("Flipping");
		assertEquals("Settings", menu().getTitle());
		assertEquals(3, SettingsManager.instance.getSettings().pagingMode);
		assertEquals(3, stored().pagingMode);
		assertEquals(3, ((Select) row("Paging mode")).getSelectedItem());
		tapRow("Paging mode");
		assertSame(UI.getImage(R.drawable.checked), ((Label) row("Flipping")).getIcon());
		assertSame(UI.getImage(R.drawable.unchecked), ((Label) row("Page by page")).getIcon());
		App.key(4);
		assertEquals("back from the options lands on the settings", "Settings", menu().getTitle());

		tapRow("Background color");
		assertEquals("Select color", menu().getTitle());
		tapRow("Dark blue");
		assertEquals("Settings", menu().getTitle());
		assertEquals(-16052682, stored().pageColor);
		assertEquals(-16052682, ProfileManager.backgroundColor);
		assertEquals(-16052682, ((Label) row("Background color")).getColorBox());

		tapRow("Light");
		tapRow("30%");
		assertEquals("the light options stay open", "Light", menu().getTitle());
		assertEquals(30, stored().light);
		assertEquals(0.3f, Brinelia.context.getWindow().getAttributes().screenBrightness, 0.001f);
		App.key(4);

		// The switch is toggled before its event runs, so one tap stores "bold".
		tapRow("Bold");
		assertTrue(((Switch) row("Bold")).isChecked());
		assertTrue(ProfileManager.style.getFont().isBold());
		assertTrue(storedStyle().getFont().isBold());

		tapRow("Left padding");
		App.type("55");
		assertEquals("a number is clamped to 40", 40, ProfileManager.style.getStyle().getPaddingLeft());
		assertEquals(40, storedStyle().getStyle().getPaddingLeft());
		assertEquals("40px", ((Label) row("Left padding")).getComment());
		tapRow("Left padding");
		App.type("abc");
		assertEquals("a failing input changes nothing", 40, storedStyle().getStyle().getPaddingLeft());
		assertEquals("40px", ((Label) row("Left padding")).getComment());
		assertFalse(((Switch) row("Italic")).isChecked());

		App.key(4);
		assertEquals("All books", menu().getTitle());
	}

	private static Settings stored() throws Exception {
		return DataStore.loadList(new Settings()).get(0);
	}

	private static BookStyle storedStyle() throws Exception {
		return DataStore.loadList(new BookStyle()).get(0);
	}

	private static Menu menu() throws Exception {
		Field f = MenuView.class.getDeclaredField("menu");
		f.setAccessible(true);
		return (Menu) f.get(App.viewable());
	}

	private static java.util.List<String> texts() throws Exception {
		java.util.List<String> texts = new java.util.ArrayList<String>();
		for (MenuItem item : menu().getItems()) {
			texts.add(item instanceof Label ? ((Label) item).getText() : null);
		}
		return texts;
	}

	private static MenuItem row(String text) throws Exception {
		return menu().getItems().get(texts().indexOf(text));
	}

	/** Taps the row with the text, first dragging the list until the row is in sight. */
	private static void tapRow(String text) throws Exception {
		MenuItem item = row(text);
		for (int i = 0; i < 10; i++) {
			int y = item.getY() + item.getHeight() / 2;
			if (y > 60 && y < 450) {
				// BaseDisplay's long-press thread of the previous press (350 ms) would cancel this tap.
				App.settle(100);
				App.tap(160, y);
				return;
			}
			App.drag(160, 260, 160, y > 260 ? 80 : 440);
		}
		throw new AssertionError(text + " not reached");
	}
}
