package org.brinelia.components;

public class Link {
	/**
	 * Note type is a pop-up notes or foot notes. 
	 */
	public static final int TYPE_NOTE = 1;
	/**
	 * Plain link http:// or #fragment
	 */
	public static final int TYPE_HREF = 2;
	/**
	 * New links are notes unless set otherwise.
	 */
	public int type = TYPE_NOTE;
	public String href;
	
}
