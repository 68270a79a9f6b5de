/*
 * Builds EPUB 2 test books as zip files. write() emits the mimetype and container entries, then
 * one XHTML file per chapter string while collecting the matching manifest items, spine refs and
 * NCX navPoints. It finishes with the OPF, the NCX, a stylesheet, an embedded font, a generated
 * PNG image and an optional cover. full() and words() supply chapter bodies with headings, styled
 * text, links and long runs of numbered words.
 */
package org.brinelia;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Writes small EPUB files for the tests: OPF, NCX, CSS with an embedded font (class clock), chapters, an image and optionally a cover. */
public class Epubs {

	/** A book with a cover, an author, a table of contents of two chapters, CSS, an image and links. */
	public static File full(File dir, String name, String title) throws Exception {
		// Chapter one links to the id far in chapter two and to an external address, and both
		// chapters contain the word zanzibar.
		return write(new File(dir, name), title, "Anna Author", true,
				"<h1>Chapter one</h1><p class=\"red\">The <b>first</b> chapter tells of zanzibar and of a "
						+ "<a href=\"ch2.xhtml#far\">link</a> to the second, and <a href=\"http://example.org/\">the web</a>.</p>"
						+ "<p><img src=\"pic.png\"/></p>" + words(300),
				"<h1>Chapter two</h1>" + words(200) + "<p id=\"far\">Far away in zanzibar &amp; beyond.</p>" + words(100));
	}

	public static String words(int n) {
		StringBuilder sb = new StringBuilder("<p>");
		for (int i = 0; i < n; i++) {
			// Every twelfth word closes its paragraph: words(24) gives word0 to word11 and word12
			// to word23 as two paragraphs, then a final paragraph holding end.
			sb.append("word").append(i).append(i % 12 == 11 ? ".</p><p>" : " ");
		}
		return sb.append("end.</p>").toString();
	}

	public static File write(File file, String title, String author, boolean cover, String... chapters) throws Exception {
		file.getParentFile().mkdirs();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			// EPUB requires the mimetype entry to come first in the archive.
			put(zip, "mimetype", "application/epub+zip");
			put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" "
					+ "xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles><rootfile "
					+ "full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
			StringBuilder manifest = new StringBuilder(), spine = new StringBuilder(), nav = new StringBuilder();
			// Chapters are numbered from 1, so chapter i becomes OEBPS/ch<i>.xhtml with manifest
			// id ch<i>, a spine itemref in the same order, and a navPoint labelled Chapter i with
			// playOrder i.
			for (int i = 1; i <= chapters.length; i++) {
				manifest.append("<item id=\"ch").append(i).append("\" href=\"ch").append(i)
						.append(".xhtml\" media-type=\"application/xhtml+xml\"/>");
				spine.append("<itemref idref=\"ch").append(i).append("\"/>");
				nav.append("<navPoint id=\"n").append(i).append("\" playOrder=\"").append(i)
						.append("\"><navLabel><text>Chapter ").append(i).append("</text></navLabel><content src=\"ch")
						.append(i).append(".xhtml\"/></navPoint>");
				put(zip, "OEBPS/ch" + i + ".xhtml", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<!DOCTYPE html>\n"
						+ "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>" + title + "</title>"
						+ "<link rel=\"stylesheet\" type=\"text/css\" href=\"style.css\"/></head><body>" + chapters[i - 1]
						+ "</body></html>");
			}
			// A null author leaves out dc:creator. The cover meta names the manifest item whose id
			// is cover, and that item and its image are added only when cover is true.
			put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<package xmlns=\"http://www.idpf.org/2007/opf\" "
					+ "version=\"2.0\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>" + title
					+ "</dc:title>" + (author == null ? "" : "<dc:creator>" + author + "</dc:creator>")
					+ "<dc:language>en</dc:language><dc:description>A test book.</dc:description>"
					+ (cover ? "<meta name=\"cover\" content=\"cover\"/>" : "") + "</metadata><manifest>" + manifest
					+ "<item id=\"css\" href=\"style.css\" media-type=\"text/css\"/>"
					+ "<item id=\"pic\" href=\"pic.png\" media-type=\"image/png\"/>"
					+ "<item id=\"font\" href=\"clock.ttf\" media-type=\"application/x-font-ttf\"/>"
					+ (cover ? "<item id=\"cover\" href=\"cover.png\" media-type=\"image/png\"/>" : "")
					+ "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/></manifest>"
					+ "<spine toc=\"ncx\">" + spine + "</spine></package>");
			put(zip, "OEBPS/toc.ncx", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" "
					+ "version=\"2005-1\"><docTitle><text>" + title + "</text></docTitle><navMap>" + nav + "</navMap></ncx>");
			// The font-face points at the clock.ttf entry written below; .red colours chapter
			// one's first paragraph.
			put(zip, "OEBPS/style.css", "@font-face { font-family: clock; src: url(clock.ttf); }\n.clock { font-family: clock; }\n"
					+ ".red { color: #ff0000; }\nh1 { font-weight: bold; text-align: center; }\n");
			// A small font that Robolectric's native runtime ships.
			zip.putNextEntry(new ZipEntry("OEBPS/clock.ttf"));
			zip.write(Epubs.class.getResourceAsStream("/fonts/AndroidClock.ttf").readAllBytes());
			zip.putNextEntry(new ZipEntry("OEBPS/pic.png"));
			zip.write(png(40, 30, 0xff3366cc));
			if (cover) {
				zip.putNextEntry(new ZipEntry("OEBPS/cover.png"));
				zip.write(png(120, 160, 0xffcc3333));
			}
		}
		return file;
	}

	private static void put(ZipOutputStream zip, String name, String text) throws Exception {
		// putNextEntry closes the previous entry, so entries need no explicit close.
		zip.putNextEntry(new ZipEntry(name));
		zip.write(text.getBytes(StandardCharsets.UTF_8));
	}

	static byte[] png(int w, int h, int color) {
		// A solid w by h image of one colour, encoded as PNG bytes.
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		new Canvas(b).drawColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
