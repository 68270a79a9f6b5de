/*
 * Opens the settings from the library with the menu key and walks one control of each kind. After
 * each tap it checks the menu shown, the value in memory and the stored row read back through
 * DataStore. The helpers take the first settings and style rows, which relies on each table
 * holding a single row.
 */
package org.brinelia.menu.set;

import static org.brinelia.App.menu;
import static org.brinelia.App.row;
import static org.brinelia.App.rows;
import static org.brinelia.App.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.brinelia.App;
import org.brinelia.Brinelia;
import org.brinelia.managers.DataStore;
import org.brinelia.managers.ProfileManager;
import org.brinelia.managers.SettingsManager;
import org.brinelia.menu.Label;
import org.brinelia.menu.Select;
import org.brinelia.menu.Switch;
import org.brinelia.objects.BookStyle;
import org.brinelia.objects.Settings;
import org.brinelia.utils.UI;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mitatia.R;
import org.robolectric.RobolectricTestRunner;

/** The settings menu: one Select, the colour menu, the light, one Switch and one Input, each stored. */
@RunWith(RobolectricTestRunner.class)
public class SettingsMenuTest {

	@Before
	public void freshInstall() throws Exception {
		App.freshInstall();
	}

	@Test
	public void settingsChangesAreShownAndStored() throws Exception {
		App.start();
		// 82 is Android's menu key. The tap that follows opens Settings, as the title check
		// confirms.
		App.key(82);
		App.tap(120, 30);
		assertEquals("Settings", menu().getTitle());

		// A Select opens its options with the current one checked; a choice is stored and kept.
		tapRow("Paging mode");
		assertEquals("Paging mode", menu().getTitle());
		assertEquals(Arrays.asList("Page by page", "Flipping"), rows());
		assertSame(UI.getImage(R.drawable.checked), ((Label) row("Page by page")).getIcon());
		// Choosing an option closes the list, returns to Settings and stores 3 for Flipping.
		tapRow("Flipping");
		assertEquals("Settings", menu().getTitle());
		assertEquals(3, SettingsManager.instance.getSettings().pagingMode);
		assertEquals(3, stored().pagingMode);
		// The Select row reports the new value, and reopening it shows the check icon moved to
		// Flipping.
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
		// The chosen colour reaches the stored settings, ProfileManager's backgroundColor and the
		// row's colour box alike.
		assertEquals(-16052682, stored().pageColor);
		assertEquals(-16052682, ProfileManager.backgroundColor);
		assertEquals(-16052682, ((Label) row("Background color")).getColorBox());

		tapRow("Light");
		// Unlike a Select, the light options stay open after a choice. 30% becomes a window
		// brightness of 0.3.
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
		// 55 is stored as 40, and the row's comment shows "40px".
		assertEquals("a number is clamped to 40", 40, ProfileManager.style.getStyle().getPaddingLeft());
		assertEquals(40, storedStyle().getStyle().getPaddingLeft());
		assertEquals("40px", ((Label) row("Left padding")).getComment());
		tapRow("Left padding");
		// "abc" fails to parse, so the stored value and the label keep 40.
		App.type("abc");
		assertEquals("a failing input changes nothing", 40, storedStyle().getStyle().getPaddingLeft());
		assertEquals("40px", ((Label) row("Left padding")).getComment());
		// The Bold tap leaves the neighbouring Italic switch off.
		assertFalse(((Switch) row("Italic")).isChecked());

		// One back press from Settings goes straight to the library.
		App.key(4);
		assertEquals("All books", menu().getTitle());
	}

	private static Settings stored() throws Exception {
		return DataStore.loadList(new Settings()).get(0);
	}

	private static BookStyle storedStyle() throws Exception {
		return DataStore.loadList(new BookStyle()).get(0);
	}
}
