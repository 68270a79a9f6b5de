/*
 * Checks XMLParser's event stream and positions. The first test calls next() until it returns 2,
 * the end code, and sorts the events by code: 5 is text, 1 is a start tag and any other code is an
 * end tag. Each reported position is compared with the UTF-8 byte count of the document up to the
 * matching spot, found by indexOf from a moving cursor. The second test reads a file in a declared
 * single-byte encoding, where positions count characters, and the third decodes HTML entities.
 */
package org.brinelia.utils.xml;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XMLParserTest {

	/**
	 * Against the raw UTF-8 bytes: a tag starts at its '<' and leaves the parser just past its '>', a
	 * text starts at its first character; declarations and comments give no events; text comes raw;
	 * a self-closing tag is followed by its end; the end of the document repeats.
	 */
	@Test
	public void eventsAndPositionsFollowTheRawBytes() throws Exception {
		String doc = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<!DOCTYPE html>\n<!-- <p>no</p> -->"
				+ "<body><p class=\"x\">déjà &amp; € \uD83D\uDE00 <a id=\"n\"/>zz</p></body>";
		XMLParser parser = new XMLParser(new StringBuffer(doc));
		StringBuilder events = new StringBuilder();
		// from is a character index just past the last matched event, so indexOf cannot find an
		// earlier copy of the same text or tag.
		int from = 0;
		for (int e = parser.next(); e != 2; e = parser.next()) {
			Tag tag = parser.getTag();
			if (e == 5) {
				int i = doc.indexOf(parser.getText(), from);
				assertEquals(bytes(doc, i), parser.getPosition());
				// The cursor moves past the raw text, so the next tag search starts after it.
				from = i + parser.getText().length();
				// Events are joined with '|' so that one string shows both their kind and their
				// order; bars with nothing between them are text events that trim to empty.
				events.append("|").append(parser.getText().trim());
			} else if (e == 1) {
				int i = doc.indexOf("<" + tag.getName(), from);
				// After a start tag the parser must sit just past the tag's '>'.
				from = doc.indexOf('>', i) + 1;
				assertEquals(bytes(doc, i), tag.position);
				assertEquals(bytes(doc, from), parser.getPosition());
				events.append("|<").append(tag.getName()).append(tag.hasPair ? "" : "/");
				events.append(tag.getAttributeValue("class") == null ? "" : "." + tag.getAttributeValue("class"));
			} else {
				// A self-closing tag has no pair, so its end event comes with the parser still
				// just past "/>" and from does not move.
				if (tag.hasPair) {
					from = doc.indexOf('>', doc.indexOf("</" + tag.getName(), from)) + 1;
				}
				assertEquals(bytes(doc, from), parser.getPosition());
				events.append("|</").append(tag.getName());
			}
		}
		// The text keeps &amp; as written, and the emoji, four bytes in UTF-8, counts fully in the
		// positions after it.
		assertEquals("|||<body|<p.x|déjà &amp; € \uD83D\uDE00|<a/|</a|zz|</p|</body", events.toString());
		// Calling next() again after the end returns the end code once more.
		assertEquals(2, parser.next());
		assertEquals(bytes(doc, doc.length()), parser.getPosition());
	}

	/** A file without a given encoding is read in the one it declares, and then positions count characters. */
	@Test
	public void declaredSingleByteEncodingCountsCharacters() throws Exception {
		String doc = "<?xml version=\"1.0\" encoding=\"windows-1251\"?><p>привет мир</p>";
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cp.xml");
		Files.write(f.toPath(), doc.getBytes(Charset.forName("windows-1251")));
		// With null as the encoding, the parser takes windows-1251 from the declaration.
		XMLParser parser = new XMLParser(f.getPath(), null);
		assertEquals(1, parser.next());
		assertEquals(5, parser.next());
		assertEquals("привет мир", parser.getText());
		// Positions here are character indexes, so doc.indexOf matches them directly; in UTF-8
		// each Cyrillic letter would take two bytes.
		assertEquals(doc.indexOf("привет"), parser.getPosition());
		assertEquals(doc.length(), parser.getSize());
	}

	@Test
	public void getHTMLCharDecodesNamedAndNumericEntities() {
		assertEquals("&", XMLParser.getHTMLChar("&amp;"));
		assertEquals("<", XMLParser.getHTMLChar("&lt;"));
		assertEquals("\u00a0", XMLParser.getHTMLChar("&nbsp;"));
		assertEquals("\u2014", XMLParser.getHTMLChar("&mdash;"));
		assertEquals("é", XMLParser.getHTMLChar("&#233;"));
		assertEquals("€", XMLParser.getHTMLChar("&#x20AC;"));
		// An unknown name and a bad hex number are both handed back exactly as written.
		assertEquals("&bogus;", XMLParser.getHTMLChar("&bogus;"));
		assertEquals("&#xZZ;", XMLParser.getHTMLChar("&#xZZ;"));
	}

	/**
	 * This is the UTF-8 length of the first index characters; for "déjà" and index 4 it gives 6,
	 * because é and à take two bytes each.
	 */
	private static int bytes(String doc, int index) {
		return doc.substring(0, index).getBytes(StandardCharsets.UTF_8).length;
	}
}
