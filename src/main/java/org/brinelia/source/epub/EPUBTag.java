/*
 * Pairs an element name with its style text.
 */
package org.brinelia.source.epub;

public class EPUBTag {
	public String name;
	public String style;
	public EPUBTag(String name, String style){
		this.name = name;
		this.style = style;
	}
}
