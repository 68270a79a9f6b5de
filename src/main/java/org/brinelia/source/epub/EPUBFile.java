/*
 * Manifest entry of the book; size holds uncompressed bytes and is set only for spine chapters.
 */
package org.brinelia.source.epub;

public class EPUBFile {
	public String id;
	public String href;
	public String mediaType;
	public String path;
	public int size;
	
	/**
	 * Compares ids only, and overloads equals rather than overriding it.
	 */
	public boolean equals(EPUBFile file){
		return file.id.equals(this.id);
	}
	
	public boolean isCSS(){
		return (mediaType == null) ? false : mediaType.indexOf("css") > -1;		
	}
	
	

	public boolean isFont(){
		return (mediaType == null) ? false : mediaType.indexOf("font-ttf") > -1;		
	}
}
