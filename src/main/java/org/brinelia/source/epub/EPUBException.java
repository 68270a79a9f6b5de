/*
 * EPUB error whose getMessage returns the text given to the constructor.
 */
package org.brinelia.source.epub;

public class EPUBException extends Exception{
	private String message;
	@Override
	public String getMessage(){
		return message;
	}
	public EPUBException(String message){
		super();
		this.message = message;
	}
}
