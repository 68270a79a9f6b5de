/*
 * Keeps a global, mutable cache size that EPUBSource scales into the byte distance used for
 * backward restarts.
 */
package org.brinelia.source;

public class CacheManager {
	public static final int CACHE_SIZE_SMALL = 5;
	public static final int CACHE_SIZE_MEDIUM = 10;
	public static final int CACHE_SIZE_LARGE = 20;

	public static int cacheSize = CACHE_SIZE_LARGE;

	public static int getCacheByteSize() {
		return cacheSize * 1000 * 10;
	}
}
