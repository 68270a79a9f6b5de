/*
 * Style flags for a run of text; two instances are equal when all seven flags match.
 */
package org.brinelia.components;

public class WordProperties {
	public boolean bold;
	public boolean italic;
	public boolean underline;
	public boolean strike;
	public boolean sub;
	public boolean sup;
	public boolean link;
	
	@Override
	public boolean equals(Object obj) {
		WordProperties other = (WordProperties)obj;
		return other.bold == bold && other.italic == italic && other.underline == underline &&other.strike == strike &&other.sub ==sub &&other.sup ==sup&&other.link == link ;
	}
	
}
