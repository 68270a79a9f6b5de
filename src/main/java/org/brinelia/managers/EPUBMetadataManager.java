/*
 * Parses EPUB metadata once per file path and serves later calls from a cache. A failed parse
 * returns null and is not cached, so the next call tries again; clean drops a path so it is parsed
 * anew.
 */
package org.brinelia.managers;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.brinelia.source.epub.EPUBMetadata;

public class EPUBMetadataManager {

	private static Map<String, EPUBMetadata> cache = new HashMap<String, EPUBMetadata>();

	public static void clean(String filePath) {
		cache.remove(filePath);
	}

	public static EPUBMetadata extract(String filePath) {
		EPUBMetadata meta = cache.get(filePath);

		if (meta == null)
			try {
				meta = new EPUBMetadata();
				meta.extract(filePath);
				cache.put(filePath, meta);
			} catch (IOException e) {
				e.printStackTrace();
				meta = null;
			} catch (Exception e) {
				e.printStackTrace();
				meta = null;
			}

		return meta;
	}

}
