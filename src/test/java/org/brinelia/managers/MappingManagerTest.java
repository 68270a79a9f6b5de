/*
 * Parses the raw font_size and colors resources with ItemParser, turning each item's attributes
 * into text through MappingManager, and checks one formatted I18N string. I18N.context must be set
 * first, because the resources are opened and I18N.get is resolved through it.
 */
package org.brinelia.managers;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.brinelia.managers.xml.AtributeParser;
import org.brinelia.managers.xml.ItemParser;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mitatia.R;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The raw lists behind the size and colour choices, their names, and formatted texts. */
@RunWith(RobolectricTestRunner.class)
public class MappingManagerTest {

	@Test
	public void rawListsAreReadInOrderWithTheirNamesAndTextsFormat() throws Exception {
		I18N.context = RuntimeEnvironment.getApplication();
		final MappingManager mm = new MappingManager();
		// Each size item becomes its display name joined to its value, so the order, the names and
		// the values are checked at once.
		ItemParser<String> sizes = new ItemParser<String>(new AtributeParser<String>() {
			public String parse(Map<String, String> attr) {
				return mm.getSizeByKey(attr.get("name")) + "=" + attr.get("value");
			}
		});
		sizes.parse(I18N.context.getResources().openRawResource(R.raw.font_size));
		assertEquals(List.of("Very small=0.7", "Small=0.85", "Medium=1.0", "Large=1.2", "Very large=1.5"), sizes.getList());

		final List<String> keys = new ArrayList<String>();
		// keys records the raw names in parse order, so they can be matched against the names they
		// map to.
		ItemParser<String> colors = new ItemParser<String>(new AtributeParser<String>() {
			public String parse(Map<String, String> attr) {
				keys.add(attr.get("name"));
				return mm.getColorByKey(attr.get("name"));
			}
		});
		colors.parse(I18N.context.getResources().openRawResource(R.raw.colors));
		assertEquals(15, colors.getList().size());
		assertEquals(List.of("black", "darkGray"), keys.subList(0, 2));
		assertEquals(List.of("Black", "Dark gray"), colors.getList().subList(0, 2));
		assertEquals("Yellow", colors.getList().get(14));
		// A key with no mapping comes back unchanged rather than as null.
		assertEquals("an unknown name stays as it is", "purple", mm.getColorByKey("purple"));

		assertEquals("Nothing was found for \"zanzibar\".", I18N.get(R.string.noResultsFundFor, "zanzibar"));
	}
}
