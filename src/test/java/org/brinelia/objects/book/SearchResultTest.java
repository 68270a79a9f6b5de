/*
 * Checks SearchResult's hit index and highlighting. Hits are grouped into buckets 10000 wide, and
 * next and previous lookups must step across buckets and return -1 past either end. selectWord
 * highlights a hit only in a word that holds all of it.
 */
package org.brinelia.objects.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.brinelia.components.Word;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchResultTest {

	/** Next and previous hits run across the 10000-wide buckets, i.e. across chapters, and stop at the ends. */
	@Test
	public void hitsAfterAndBeforeAPositionCrossBucketsAndEnd() {
		SearchResult r = new SearchResult();
		// An empty result answers -1 both ways instead of failing.
		assertFalse(r.hasResults());
		assertEquals(-1, r.getPositionAfter(-1));
		assertEquals(-1, r.getPositionBefore(100));

		r.addSearchPosition(120, "ch1.xhtml");
		r.addSearchPosition(9990, "ch1.xhtml");
		r.addSearchPosition(10005, "ch2.xhtml");
		r.addSearchPosition(35000, "ch3.xhtml");
		assertTrue(r.hasResults());
		assertEquals(120, r.getPositionAfter(-1));
		assertEquals(9990, r.getPositionAfter(120));
		assertEquals(10005, r.getPositionAfter(9990));
		assertEquals(35000, r.getPositionAfter(10005));
		// 25000 falls in a bucket with no hits, yet the lookup steps on to 35000.
		assertEquals(35000, r.getPositionAfter(25000));
		assertEquals(-1, r.getPositionAfter(35000));

		// Integer.MAX_VALUE serves as a start past every hit, giving the last one.
		assertEquals(35000, r.getPositionBefore(Integer.MAX_VALUE));
		assertEquals(10005, r.getPositionBefore(35000));
		assertEquals(9990, r.getPositionBefore(10005));
		assertEquals(120, r.getPositionBefore(9990));
		assertEquals(-1, r.getPositionBefore(120));
	}

	/** A hit is highlighted only in the word that holds all of it, on the hit's own characters. */
	@Test
	public void aHitHighlightsItsCharactersInsideTheWord() {
		SearchResult r = new SearchResult();
		r.setSearchPhrase("zanzibar".toCharArray(), StandardCharsets.UTF_8);
		r.addSearchPosition(9990, "ch1.xhtml");
		Word word = new Word("(zanzibar),", 9989, 11, null);
		r.selectWord(word);
		// The word starts at 9989 and the hit at 9990, so the highlight starts at offset 1, past
		// "(". It stops before "),".
		assertEquals(1, word.startHighlightPosition);
		assertEquals(8, word.endHighlightPosition);

		// "zanzi" holds only the start of the hit, and the word at 20000 holds none of it, so both
		// stay unhighlighted.
		Word cut = new Word("zanzi", 9990, 5, null);
		r.selectWord(cut);
		assertEquals(0, cut.endHighlightPosition);
		Word other = new Word("zanzibar", 20000, 8, null);
		r.selectWord(other);
		assertEquals(0, other.endHighlightPosition);
	}
}
