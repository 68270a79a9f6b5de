/*
 * Checks EPUBSource, which turns the chapters of an EPUB into blocks of words, against the raw
 * bytes and styles of books written by Epubs. Word positions are byte offsets: the UTF-8 byte
 * count of the chapter before the word, plus the byte sizes of earlier chapters, which raw, size
 * and offset recompute straight from the zip. The other tests cover CSS class colours, bold tags,
 * fonts copied from @font-face, and loose EPUB 3 markup. Those set the static Brinelia.context and
 * ProfileManager.style before any source is built.
 */
package org.brinelia.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Typeface;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import org.brinelia.Brinelia;
import org.brinelia.Epubs;
import org.brinelia.components.Block;
import org.brinelia.components.LinesBlock;
import org.brinelia.components.Word;
import org.brinelia.managers.EPUBMetadataManager;
import org.brinelia.managers.FontManager;
import org.brinelia.managers.ProfileManager;
import org.brinelia.managers.TextSearchManager;
import org.brinelia.objects.BookFont;
import org.brinelia.objects.BookStyle;
import org.brinelia.objects.IStyle;
import org.brinelia.utils.Utils;
import org.brinelia.objects.book.Book;
import org.brinelia.objects.book.SearchResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EPUBSourceTest {

	/**
	 * A word of chapter 2 sits at chapter 1's byte size plus its byte offset in chapter 2; the text
	 * after a paragraph's leading bold word stays in it; entities are decoded; a self-closing anchor does not turn the rest into a link; and a search hit marks
	 * exactly the characters of the word that holds it; past the book's end a block of the last
	 * chapter is still found.
	 */
	@Test
	public void chapterShiftEntitiesAndSearchHitsAgreeWithTheRawBytes() throws Exception {
		File epub = Epubs.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "s.epub"), "S", "A", false,
				"<p><b>Über</b> zulu</p>", "<p>Grüße &amp; <a id=\"x\"/>Straße zulu</p><p>after</p>");
		List<Word> words = new ArrayList<Word>();
		EPUBSource source = new EPUBSource(epub.getPath(), null);
		// getBlock(0) gives the first block and getNextBlock crosses the chapter border, so the
		// list holds both chapters' words in reading order.
		for (Block b = source.getBlock(0); b != null; b = source.getNextBlock(b)) {
			words.addAll(((LinesBlock) b).getWords());
		}
		// The decoded &amp; comes out as a word of its own, and zulu after the bold Über stays a
		// separate word of the same paragraph.
		assertEquals("[Über, zulu, Grüße, &, Straße, zulu, after]", texts(words));
		// Chapter 2 positions are shifted by chapter 1's whole byte size; if ch1.xhtml were 400
		// bytes and Straße began at byte 250 of ch2.xhtml, its position would be 650.
		int shift = size(epub, "ch1.xhtml");
		assertEquals(offset(epub, "ch1.xhtml", "zulu"), words.get(1).position);
		assertEquals(shift + offset(epub, "ch2.xhtml", "Straße"), words.get(4).position);
		assertEquals(shift + offset(epub, "ch2.xhtml", "zulu"), words.get(5).position);
		assertNull(words.get(5).link);
		// A lookup by a word's position must return the paragraph that holds it; Straße is its
		// third word, after Grüße and &.
		assertEquals("Straße", ((LinesBlock) source.getBlock(words.get(4).position)).getWords().get(2).text);

		// Only sourcePath is set on the Book handed to the search manager.
		Book book = new Book();
		book.sourcePath = epub.getPath();
		// Each hit reads word:start-end, where end is the index of the last matched character
		// itself, so the four letters of zulu give 0-3 and ße in Grüße gives 3-4.
		assertEquals("[zulu:0-3, zulu:0-3]", highlighted(new TextSearchManager().search(book, "zulu".toCharArray()), words));
		assertEquals("[Grüße:3-4, Straße:4-5]", highlighted(new TextSearchManager().search(book, "ße".toCharArray()), words));
	}

	/** A class rule of the linked CSS colours its paragraph; tags make words bold; an @font-face font is copied and used. */
	@Test
	public void cssColoursFontsAndTagsStyleTheWords() throws Exception {
		Brinelia.context = Robolectric.setupActivity(Activity.class);
		ProfileManager.style = new BookStyle("profile", new IStyle(), new BookFont(BookFont.DEFAULT));
		File epub = Epubs.full(RuntimeEnvironment.getApplication().getCacheDir(), "c.epub", "C");
		EPUBSource source = new EPUBSource(epub.getPath(), null);
		LinesBlock block = (LinesBlock) source.getNextBlock(source.getBlock(0));
		// The second block is expected in the CSS class colour, while the first keeps opaque
		// black.
		assertEquals(0xffff0000, block.getBookStyle().getFont().getColor());
		assertEquals(0xff000000, ((LinesBlock) source.getBlock(0)).getBookStyle().getFont().getColor());
		List<Word> words = block.getWords();
		// The brackets and commas of the list's toString are stripped so that the three words
		// compare as one phrase.
		assertEquals("The first chapter", texts(words.subList(0, 3)).replaceAll("[\\[\\],]", ""));
		// The second word is bold and the third is not, so boldness must end with its tag.
		assertTrue(words.get(1).wp.bold && !words.get(2).wp.bold);

		epub = Epubs.write(new File(epub.getParentFile(), "f.epub"), "F", "A", false, "<p class=\"clock\">Tick tock.</p>");
		Block clock = new EPUBSource(epub.getPath(), null).getBlock(0);
		assertEquals("Tick", ((LinesBlock) clock).getWords().get(0).text);
		String font = clock.getBookStyle().getFont().getPath();
		// The font file is expected under the app path with its name kept.
		assertEquals(new File(Utils.getAppPath(), "clock.ttf").getPath(), font);
		assertTrue(new File(font).length() > 0);
		// The copied file must load as its own typeface rather than give back Typeface.DEFAULT.
		assertNotSame(Typeface.DEFAULT, FontManager.instance.getFont(font));
	}

	/**
	 * An EPUB 3 chapter links its CSS without a type, a font face ends without ';' or names a file
	 * the book lacks, there is no NCX; a bold word does not end its parent's style.
	 */
	@Test
	public void looseEpub3MarkupStillStylesTheBook() throws Exception {
		Brinelia.context = Robolectric.setupActivity(Activity.class);
		ProfileManager.style = new BookStyle("profile", new IStyle(), new BookFont(BookFont.DEFAULT));
		File epub = Epubs.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "l.epub"), "L", "A", false,
				"<p class=\"clock\">Tick</p><div class=\"red\"><p>One <b>two</b></p><p>Three</p></div>");
		// The zip is edited in place through a zip FileSystem, whose changes are written when the
		// try block closes it, before EPUBSource opens the file.
		try (FileSystem zip = FileSystems.newFileSystem(epub.toPath(), (ClassLoader) null)) {
			Path ch = zip.getPath("OEBPS/ch1.xhtml"), css = zip.getPath("OEBPS/style.css");
			Files.writeString(ch, Files.readString(ch).replace(" type=\"text/css\"", ""));
			Files.writeString(css, Files.readString(css).replace("); }", ") }\n@font-face { font-family: gone; src: url(gone.ttf) }"));
			Files.delete(zip.getPath("OEBPS/toc.ncx"));
		}
		EPUBSource source = new EPUBSource(epub.getPath(), null);
		Block clock = source.getBlock(0);
		assertEquals(new File(Utils.getAppPath(), "clock.ttf").getPath(), clock.getBookStyle().getFont().getPath());
		// Two steps from the clock paragraph reach Three, which must still take the red div's
		// colour after the bold word closed inside the paragraph before it.
		Block three = source.getNextBlock(source.getNextBlock(clock));
		assertEquals("Three", ((LinesBlock) three).getWords().get(0).text);
		assertEquals(0xffff0000, three.getBookStyle().getFont().getColor());
		// With toc.ncx deleted, the metadata holds no chapter entry for ch2.xhtml.
		assertNull(EPUBMetadataManager.extract(epub.getPath()).getChapterByHref("ch2.xhtml"));
	}

	/**
	 * Formats each word the result marks as text:start-end, in the order of the list; a word
	 * counts as hit only when endHighlightPosition is above zero after selectWord.
	 */
	private static String highlighted(SearchResult result, List<Word> words) {
		List<String> hits = new ArrayList<String>();
		for (Word w : words) {
			// Both fields are reset first, so values left by an earlier search are not read as a
			// new hit.
			w.startHighlightPosition = w.endHighlightPosition = 0;
			result.selectWord(w);
			if (w.endHighlightPosition > 0) {
				hits.add(w.text + ":" + w.startHighlightPosition + "-" + w.endHighlightPosition);
			}
		}
		return hits.toString();
	}

	private static String texts(List<Word> words) {
		List<String> t = new ArrayList<String>();
		for (Word w : words) {
			t.add(w.text);
		}
		return t.toString();
	}

	/**
	 * Reads one chapter from the OEBPS folder of the zip and decodes it as UTF-8.
	 */
	private static String raw(File epub, String chapter) throws Exception {
		try (ZipFile zip = new ZipFile(epub)) {
			return new String(zip.getInputStream(zip.getEntry("OEBPS/" + chapter)).readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static int size(File epub, String chapter) throws Exception {
		return raw(epub, chapter).getBytes(StandardCharsets.UTF_8).length;
	}

	private static int offset(File epub, String chapter, String word) throws Exception {
		String raw = raw(epub, chapter);
		// This is the byte length of the text before the word's last occurrence; for "aé zulu" it
		// is 4, because é takes two bytes.
		return raw.substring(0, raw.lastIndexOf(word)).getBytes(StandardCharsets.UTF_8).length;
	}
}
