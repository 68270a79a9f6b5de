/*
 * Loads the whole document into one String and walks it with index, while offset counts the same
 * ground in position units: one per character, or each character's UTF-8 size. next() classifies
 * what starts at index. Text runs up to the next markup, comments and <! or <? constructs are
 * skipped, and tags are read by readTag and split by parseTag into a Tag. A self-closing tag
 * leaves pendingEnd set, which the following call returns before reading on.
 */
package org.brinelia.utils.xml;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.brinelia.objects.FileEntity;
import org.brinelia.utils.Utils;

/**
 * Lenient pull parser over a file, a "zipfile:<archive>,<entry>" path or a StringBuffer.
 * next() gives 1 for a start tag, 2 at the end of the document (and on every later call), 4 for an
 * end tag and 5 for text. A self-closing tag is followed by its end event. Positions count UTF-8
 * bytes when the encoding is UTF-8 and characters otherwise: after a tag the offset just past it,
 * at a text event the offset of its first character. Text comes raw, entities not decoded.
 * Declarations, processing instructions and comments are skipped.
 */
public class XMLParser {
	private static final Charset UTF8 = Charset.forName("utf-8");
	private static final Pattern DECLARED_ENCODING = Pattern.compile("^\\W*<\\?xml[^>]*encoding\\s*=\\s*[\"']([^\"']+)");
	/**
	 * Only used by getHTMLChar; next() never decodes entities.
	 */
	private static final Map<String, String> ENTITIES = new HashMap<String, String>();
	static {
		String[] pairs = {"amp", "&", "lt", "<", "gt", ">", "quot", "\"", "apos", "'", "nbsp", "\u00a0",
				"mdash", "\u2014", "ndash", "\u2013", "hellip", "\u2026", "laquo", "\u00ab", "raquo", "\u00bb",
				"copy", "\u00a9", "reg", "\u00ae", "trade", "\u2122", "lsquo", "\u2018", "rsquo", "\u2019",
				"ldquo", "\u201c", "rdquo", "\u201d", "bdquo", "\u201e", "sbquo", "\u201a", "bull", "\u2022",
				"middot", "\u00b7", "deg", "\u00b0", "shy", "\u00ad", "times", "\u00d7", "sect", "\u00a7",
				"euro", "\u20ac", "thinsp", "\u2009", "ensp", "\u2002", "emsp", "\u2003", "dagger", "\u2020"};
		for (int i = 0; i < pairs.length; i += 2) {
			ENTITIES.put(pairs[i], pairs[i + 1]);
		}
	}

	private String data;
	private boolean utf8;
	private int index;		// next character to read
	private int offset;		// position of the character at index
	private int position;
	private int size;
	private Tag tag;
	private Tag pendingEnd;	// end event owed to a self-closing tag
	private String text = "";

	public XMLParser(String path, Charset encoding) throws IOException {
		InputStream in = new FileEntity(path).getInputStream();
		byte[] bytes = in.readAllBytes();
		in.close();
		if (encoding == null) {
			// With no encoding given, the declaration in the first 200 bytes decides, else UTF-8.
			encoding = getDeclaredEncoding(bytes);
		}
		init(new String(bytes, encoding), encoding);
	}

	public XMLParser(StringBuffer content) {
		init(content.toString(), UTF8);
	}

	private void init(String content, Charset encoding) {
		data = content;
		utf8 = UTF8.equals(encoding);
		// size is the total in position units, which is also the position next() reports at the
		// end of the document.
		for (int i = 0; i < data.length(); i++) {
			size += unit(data.charAt(i));
		}
	}

	// The encoding named by <?xml ... encoding="..."?>, else UTF-8.
	private static Charset getDeclaredEncoding(byte[] bytes) {
		// Read as Latin-1 so each byte is one character, and an ASCII declaration reads the same
		// whatever the file's encoding.
		Matcher m = DECLARED_ENCODING.matcher(new String(bytes, 0, Math.min(bytes.length, 200), Charset.forName("iso-8859-1")));
		try {
			// An unknown or illegal name makes Charset.forName throw, which also gives UTF-8.
			return m.find() ? Charset.forName(m.group(1).trim()) : UTF8;
		} catch (Exception e) {
			return UTF8;
		}
	}

	private int unit(char c) {
		return utf8 ? Utils.getUTFCharSize(c) : 1;
	}

	private void moveTo(int newIndex) {
		// Advances index and offset together, so offset always counts the units before index; it
		// only moves forward.
		for (; index < newIndex; index++) {
			offset += unit(data.charAt(index));
		}
	}

	// '<' opens markup only when a name, '/', '!' or '?' follows; otherwise it is text.
	private boolean isMarkup(int i) {
		if (data.charAt(i) != '<' || i + 1 >= data.length()) {
			return false;
		}
		char c = data.charAt(i + 1);
		return Character.isLetter(c) || c == '/' || c == '!' || c == '?';
	}

	public int next() throws IOException {
		// Nothing is read, so getPosition still gives the offset just past the self-closing tag.
		if (pendingEnd != null) {
			tag = pendingEnd;
			pendingEnd = null;
			return 4;
		}
		text = "";
		while (index < data.length()) {
			int start = offset;
			if (!isMarkup(index)) {
				int from = index;
				// Takes at least one character, so a stray '<' is absorbed into the text: "a < b"
				// gives one text event.
				do {
					moveTo(index + 1);
				} while (index < data.length() && !isMarkup(index));
				text = data.substring(from, index);
				position = start;
				return 5;
			}
			if (data.startsWith("<!--", index)) {
				int end = data.indexOf("-->", index + 4);
				// An unclosed comment swallows the rest of the document.
				moveTo(end < 0 ? data.length() : end + 3);
				continue;
			}
			if (data.charAt(index + 1) == '!' || data.charAt(index + 1) == '?') {
				// <!DOCTYPE ... [ ... ]>, <![CDATA[ ... ]]> and <?xml ... ?> end at a '>' outside brackets
				int depth = 0;
				int i = index + 2;
				for (; i < data.length(); i++) {
					char c = data.charAt(i);
					if (c == '[') {
						depth++;
					} else if (c == ']') {
						depth--;
					} else if (c == '>' && depth <= 0) {
						break;
					}
				}
				moveTo(Math.min(i + 1, data.length()));
				continue;
			}
			String body = readTag();
			// After readTag, offset is just past the '>'; the Tag keeps the offset of its '<'.
			position = offset;
			tag = new Tag();
			tag.position = start;
			if (body.startsWith("/")) {
				tag.type = 4;
				tag.setName(body.substring(1).trim().split("\\s+")[0]);
				return 4;
			}
			tag.type = 1;
			parseTag(body);
			// For "br /", parseTag names the tag br and drops the lone slash, which has no '='.
			// The end event then follows on the next call.
			if (body.trim().endsWith("/")) {
				tag.hasPair = false;
				pendingEnd = new Tag();
				pendingEnd.setName(tag.getName());
				pendingEnd.position = start;
				pendingEnd.type = 4;
				pendingEnd.hasPair = false;
			}
			return 1;
		}
		position = offset;
		return 2;
	}

	// Returns what stands between '<' and '>' and moves past the '>'. Quotes opened right after '=' hide '>'.
	private String readTag() {
		// Example: a title="x>y" comes back as that whole body. An unclosed tag runs to the end of
		// the data.
		char quote = 0;
		char last = 0;
		int i = index + 1;
		for (; i < data.length(); i++) {
			char c = data.charAt(i);
			if (quote != 0) {
				if (c == quote) {
					quote = 0;
				}
			} else if ((c == '"' || c == '\'') && last == '=') {
				quote = c;
			} else if (c == '>') {
				break;
			}
			if (!Character.isWhitespace(c)) {
				last = c;
			}
		}
		String body = data.substring(index + 1, Math.min(i, data.length()));
		moveTo(Math.min(i + 1, data.length()));
		return body;
	}

	// The name, then key=value tokens (value quoted or up to whitespace) for Tag.addAttribute.
	private void parseTag(String body) {
		int n = body.length();
		int i = 0;
		while (i < n && !Character.isWhitespace(body.charAt(i))) {
			i++;
		}
		tag.setName(body.substring(0, i));
		while (i < n) {
			while (i < n && Character.isWhitespace(body.charAt(i))) {
				i++;
			}
			int from = i;
			while (i < n && body.charAt(i) != '=' && !Character.isWhitespace(body.charAt(i))) {
				i++;
			}
			String key = body.substring(from, i);
			while (i < n && Character.isWhitespace(body.charAt(i))) {
				i++;
			}
			// A key without '=' is dropped, and the outer loop resumes at the next non-space.
			if (i >= n || body.charAt(i) != '=') {
				continue;
			}
			i++;
			while (i < n && Character.isWhitespace(body.charAt(i))) {
				i++;
			}
			from = i;
			// Quotes stay in the value passed on: href="a.html" id=n1 gives the strings
			// href="a.html" and id=n1. An unclosed quote takes the rest of the body.
			if (i < n && (body.charAt(i) == '"' || body.charAt(i) == '\'')) {
				int end = body.indexOf(body.charAt(i), i + 1);
				i = end < 0 ? n : end + 1;
			} else {
				while (i < n && !Character.isWhitespace(body.charAt(i))) {
					i++;
				}
			}
			tag.addAttribute(key + "=" + body.substring(from, i));
		}
	}

	public Tag getTag() {
		return tag;
	}

	public String getText() {
		return text;
	}

	public int getPosition() {
		return position;
	}

	public int getSize() {
		return size;
	}

	public void closeFile() {
		data = "";
		index = 0;
	}

	/**
	 * Decodes a whole entity such as "&amp;", "&#8212;" or "&#x2014;"; an unknown one comes back
	 * unchanged.
	 */
	public static String getHTMLChar(String entity) {
		// The entity must include its '&' and ';', both cut off here.
		String name = entity.substring(1, entity.length() - 1);
		try {
			if (name.startsWith("#x") || name.startsWith("#X")) {
				return new String(Character.toChars(Integer.parseInt(name.substring(2), 16)));
			}
			if (name.startsWith("#")) {
				return new String(Character.toChars(Integer.parseInt(name.substring(1))));
			}
		} catch (IllegalArgumentException e) {
			return entity;
		}
		String c = ENTITIES.get(name);
		return c != null ? c : entity;
	}
}
