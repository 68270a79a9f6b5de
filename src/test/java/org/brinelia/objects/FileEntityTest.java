/*
 * Reads a UTF-8 zip entry through FileEntity's "zipfile:" address of zip path, comma, entry name.
 * The zip's own name holds a comma, so the address must not be split there. The reads check that a
 * short read and a read at the end fill the buffer's unused slots with '\0'.
 */
package org.brinelia.objects;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileEntityTest {

	/** A zip entry reads in full buffers, then the tail, then nothing: no character of an earlier read is left over. */
	@Test
	public void readPastTheEndLeavesNoOldCharacters() throws Exception {
		File zip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a,b.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("OEBPS/t.txt"));
			out.write("abcdéf".getBytes(StandardCharsets.UTF_8));
		}
		FileEntity file = new FileEntity("zipfile:" + zip.getPath() + ",OEBPS/t.txt");
		assertEquals("t.txt", file.getName());
		// openFile must come before read, and sets the charset that turns the entry's bytes into
		// chars.
		file.openFile(StandardCharsets.UTF_8);
		char[] buffer = new char[4];
		assertEquals(4, file.read(buffer));
		assertEquals("abcd", new String(buffer));
		// Reads count characters, not bytes: "é" is two bytes in UTF-8 but fills one slot, leaving
		// two of the four unused.
		assertEquals(2, file.read(buffer));
		assertEquals("éf\0\0", new String(buffer));
		assertEquals(-1, file.read(buffer));
		// At the end the read returns -1 and blanks the whole buffer.
		assertEquals("\0\0\0\0", new String(buffer));
	}
}
