/*
 * Checks that a BookSourceRenderer built over a parsed EPUB lays out a first page and keeps its
 * block cache consistent while reading forward. The book gets many text paragraphs and images; the
 * renderer is built while the static CacheManager limit is forced to zero. After each forward
 * step, reflection reads the private firstBlock, lastBlock and size of SourceRenderer and checks
 * that size equals the summed sizes of the chain between them.
 */
package org.brinelia.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.File;

import org.brinelia.App;
import org.brinelia.Brinelia;
import org.brinelia.Epubs;
import org.brinelia.components.Block;
import org.brinelia.components.LinesBlock;
import org.brinelia.objects.FileEntity;
import org.brinelia.source.CacheManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookSourceRendererTest {

	/** Made from a plain file, the renderer shows a page; reading on with a cache smaller than an image, it counts the size of the blocks it keeps and knows its ends. */
	@Test
	public void fileRendererShowsAPageAndCountsItsCache() throws Exception {
		App.freshInstall();
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 300; i++) {
			// With i % 3 == 0, one image paragraph follows every third text paragraph, so 300
			// rounds give 100 images.
			text.append("<p>word word</p>").append(i % 3 == 0 ? "<p><img src=\"pic.png\"/></p>" : "");
		}
		File epub = Epubs.write(new File(App.booksFolder(), "b.epub"), "Big", null, false, text.toString(), text.toString());
		App.start();
		App.waitParsed(1);
		int cache = CacheManager.cacheSize;
		CacheManager.cacheSize = 0; // an image is more than the cache holds
		BookSourceRenderer r;
		try {
			r = new BookSourceRenderer(Brinelia.baseDisplay, new FileEntity(epub.getPath()));
		} finally {
			// Restored in finally so a throwing constructor does not leave the shared static limit
			// at zero for later tests.
			CacheManager.cacheSize = cache;
		}
		r.setWidth(320);
		r.setHeight(420);
		r.render();
		Block b = r.getFirstVisibleBlock();
		assertEquals("word", ((LinesBlock) b).getWords().get(0).text);
		// getNextBlock may load new blocks and drop old ones, so the count is checked after every
		// step, not just at the end.
		for (; b != null; b = r.getNextBlock(b)) {
			assertCounted(r);
		}
	}

	/** The counted size is that of the chain from firstBlock to lastBlock, its ends. */
	private static void assertCounted(SourceRenderer r) throws Exception {
		Block b = get(r, "firstBlock"), last = null;
		// The head must have no predecessor; a block linked before firstBlock would sit outside
		// the count.
		assertNull(b.prevBlock);
		int sum = 0;
		for (; b != null; b = b.nextBlock) {
			sum += b.getSize();
			last = b;
		}
		assertSame(last, get(r, "lastBlock"));
		assertEquals((int) (Integer) get(r, "size"), sum);
	}

	@SuppressWarnings("unchecked")
	private static <T> T get(SourceRenderer r, String name) throws Exception {
		// getDeclaredField looks only at SourceRenderer itself, so the fields must be declared
		// there; a renamed field fails with NoSuchFieldException.
		java.lang.reflect.Field f = SourceRenderer.class.getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(r);
	}
}
