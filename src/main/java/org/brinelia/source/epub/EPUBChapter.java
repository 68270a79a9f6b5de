/*
 * Table-of-contents entry from the NCX; level counts nesting from 1.
 */
package org.brinelia.source.epub;

public class EPUBChapter {
	public String title;
	public String href;
	public int level;
}
