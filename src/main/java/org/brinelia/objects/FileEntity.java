/*
 * Resolves a path to either a plain file or an entry inside a zip archive and reads it as
 * characters. getComma splits the zip form into archive and entry, and getInputStream opens either
 * kind. openFile wraps that stream in a reader, and read fills buffers from it, so openFile must
 * run before read.
 */
package org.brinelia.objects;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A plain file, or a zip entry given as "zipfile:<archive>,<entry>".
 */
public class FileEntity {
	private static final String ZIP = "zipfile:";
	private String path;
	private Reader reader;

	public FileEntity(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	public String getName() {
		return new File(path.startsWith(ZIP) ? path.substring(getComma() + 1) : path).getName();
	}

	// The comma after the archive; an archive name may hold commas itself, so the first prefix that is a file wins.
	private int getComma() {
		int first = path.indexOf(',');
		// Example: "zipfile:/a,b.zip,c.html" tries "/a" first, then "/a,b.zip", which is a file,
		// so that comma splits.
		for (int c = first; c != -1; c = path.indexOf(',', c + 1)) {
			if (new File(path.substring(ZIP.length(), c)).isFile()) {
				return c;
			}
		}
		return first;
	}

	/**
	 * A zip entry is read whole and the archive closed at once.
	 */
	public InputStream getInputStream() throws IOException {
		if (!path.startsWith(ZIP)) {
			return new FileInputStream(path);
		}
		int comma = getComma();
		ZipFile zip = new ZipFile(path.substring(ZIP.length(), comma));
		try {
			ZipEntry entry = zip.getEntry(path.substring(comma + 1));
			if (entry == null) {
				throw new FileNotFoundException(path);
			}
			InputStream in = zip.getInputStream(entry);
			// Reading the entry into memory lets the returned stream outlive the closed archive.
			return new ByteArrayInputStream(in.readAllBytes());
		} finally {
			zip.close();
		}
	}

	public void openFile(Charset encoding) throws IOException {
		reader = new InputStreamReader(getInputStream(), encoding);
	}

	/**
	 * Fills the whole buffer unless the file ends first; the rest is zeroed. Returns the number of
	 * characters read, or -1 at the end.
	 */
	public int read(char[] buffer) throws IOException {
		int count = 0;
		int charsRead;
		// reader.read may return fewer characters than asked, so the loop goes on until the buffer
		// is full or the reader reports the end.
		while (count < buffer.length && (charsRead = reader.read(buffer, count, buffer.length - count)) > 0) {
			count += charsRead;
		}
		// Example: an 8-char buffer with 5 chars left returns 5 with slots 5 to 7 zeroed; the next
		// call returns -1.
		Arrays.fill(buffer, count, buffer.length, '\0');
		return count > 0 ? count : -1;
	}
}
