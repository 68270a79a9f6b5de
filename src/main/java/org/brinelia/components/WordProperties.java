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
		// Equal only when all seven flags match.
		WordProperties b = (WordProperties)obj;
		return b.bold == bold && b.italic == italic && b.underline == underline &&b.strike == strike &&b.sub ==sub &&b.sup ==sup&&b.link == link ;
	}
	
}
