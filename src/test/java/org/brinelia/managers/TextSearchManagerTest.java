/*
 * Searches a book whose only paragraph is "aaab aab" for "aab". In "aaab" the match on the first
 * two letters fails at the third, so the search must retry one character later and not skip ahead.
 * A second search must report the same first hit, so no state from the first search may carry
 * over.
 */
package org.brinelia.managers;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.brinelia.App;
import org.brinelia.Epubs;
import org.brinelia.objects.book.Book;
import org.brinelia.objects.book.SearchResult;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextSearchManagerTest {

	@Before
	public void freshInstall() throws Exception {
		App.freshInstall();
	}

	/** "aab" is found in "aaab" and in "aab", each hit at its start, and again at the same places by a second search. */
	@Test
	public void hitsStartAtThePhraseAfterAFailedPartialMatchAndInEverySearch() throws Exception {
		Epubs.write(new File(App.booksFolder(), "s.epub"), "S", null, false, "<p>aaab aab</p>");
		App.start();
		App.waitParsed(1);
		Book book = LibraryManager.instance.getAllBooks().get(0);
		TextSearchManager tsm = new TextSearchManager();
		SearchResult hits = tsm.search(book, "aab".toCharArray());
		int first = hits.getPositionAfter(-1), second = hits.getPositionAfter(first);
		// In "aaab aab" the hits start at offsets 1 and 5, so they lie 4 apart.
		assertEquals(4, second - first);
		assertEquals(-1, hits.getPositionAfter(second));
		assertEquals(first, tsm.search(book, "aab".toCharArray()).getPositionAfter(-1));
	}
}
