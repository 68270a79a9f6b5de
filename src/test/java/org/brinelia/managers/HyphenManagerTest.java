/*
 * Checks HyphenManager.hyphenateWord on Latin and Cyrillic words, with trailing punctuation and
 * accents, against two general rules and a few exact splits.
 */
package org.brinelia.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HyphenManagerTest {

	/** The parts spell the word, none is shorter than two letters, long words split, short or vowel-poor ones stay whole. */
	@Test
	public void partsJoinToTheWordAndKeepTwoLetters() {
		HyphenManager h = HyphenManager.getInstance();
		for (String word : new String[] {"internationalization", "Shipping,", "many", "construct", "здравствуйте",
				"переход", "Яблоко.", "strength", "a", "ox", "Éléphant"}) {
			List<String> parts = h.hyphenateWord(word);
			// Joining the parts must give back the word with its punctuation, so splitting only
			// cuts and never drops or adds characters.
			assertEquals(word, String.join("", parts));
			for (String part : parts) {
				// \P{L} strips everything but letters, so the comma in "Shipping," does not count.
				// A part with fewer than two letters is allowed only when the word stayed whole,
				// as "a" does.
				assertTrue(word + " " + parts, part.replaceAll("\\P{L}", "").length() >= 2 || parts.size() == 1);
			}
		}
		assertEquals(Arrays.asList("ma", "ny"), h.hyphenateWord("many"));
		assertEquals(Arrays.asList("здрав", "ствуй", "те"), h.hyphenateWord("здравствуйте"));
		assertTrue(h.hyphenateWord("internationalization").size() >= 6);
		assertEquals(Arrays.asList("strength"), h.hyphenateWord("strength"));
		assertEquals(Arrays.asList("a"), h.hyphenateWord("a"));
	}
}
