/*
 * Base for book sources: it declares navigation between blocks by byte position and gives
 * subclasses word-building helpers that pick up formatting from getWordProperties.
 */
package org.brinelia.source;

import java.util.ArrayList;
import java.util.List;

import org.brinelia.components.Block;
import org.brinelia.components.LinesBlock;
import org.brinelia.components.Link;
import org.brinelia.components.Word;
import org.brinelia.components.WordProperties;

public abstract class Source {
	public static final int DIRECTION_FORWARD 	= 1;
	public static final int DIRECTION_BACKWARD	= 2;
	public static final int DIRECTION_UNDEFINED	= -1;
	private List<WordProperties> wpList	 		= new ArrayList<WordProperties>();
	
	/**
	 * Equality is by WordProperties.equals; each distinct combination is stored once, so the list
	 * grows with the number of distinct formats met.
	 */
	protected WordProperties cacheWordProperties(WordProperties wp){
		WordProperties result;
		if (wpList.contains(wp)){
			result = wpList.get(wpList.indexOf(wp));
		}
		else{
			wpList.add(wp);
			result = wp;
		}
		
		return result;
	}
	
	protected abstract WordProperties getWordProperties();
		
	/**
	 * Blank text adds no word. A fresh buffer is returned in every case, so callers reset with sb
	 * = createWord(...).
	 */
	protected StringBuffer createWord(LinesBlock block, StringBuffer sb, int wordSPos, int len, Link link){
		final String text = sb.toString();
		if (text.trim().length() > 0){
			Word word = new Word(text, wordSPos, len, getWordProperties());
			word.block = block;
			word.link = link;
			// The first word sets the block's start; each word moves its end to position plus
			// length.
			if (block.getWords().size() == 0) {
				block.startPosition = word.position;
			}
			block.getWords().add(word);
			block.endPosition = word.position + word.len;
		}
		return new StringBuffer();
	}

	protected StringBuffer createWord(LinesBlock block, StringBuffer sb, int wordSPos, int len){
		return createWord(block, sb, wordSPos, len, null);
	}
	
	/**
	 * Unlike the block variant, this sets neither the word's block nor any block positions.
	 */
	protected StringBuffer createWord(List<Word> list, StringBuffer sb, int wordSPos, int len, Link link){
		final String text = sb.toString();
		if (text.trim().length() > 0){
			Word word = new Word(text, wordSPos, len, getWordProperties());
			word.link = link;
			list.add(word);
		}
		return new StringBuffer();
	}

	protected StringBuffer createWord(List<Word> list, StringBuffer sb, int wordSPos, int len){
		return createWord(list, sb, wordSPos, len, null);
	}	
	
	public abstract Block getNextBlock(Block block) throws Exception;
	
	public abstract Block getPrevBlock(Block block) throws Exception;
	
	public abstract Block getBlock(int position) throws Exception;

	public abstract void close();
	
	public abstract int getSize();

	public abstract int getPositionForHref(String href);
}
