/*
 * Turns a string of markup into display blocks on demand. One forward-only XMLParser walks the
 * text: each start tag in PROCESS_TAGS becomes a LinesBlock that runs to its end tag, or an
 * ImageBlock for img, and every block built is kept in stack for getFromStack. A position behind
 * the parser rebuilds parser, open tags and stack from the start. Events pass through parserNext,
 * which skips style and script content and keeps the open-tag list that getWordProperties turns
 * into word flags.
 */
package org.brinelia.source;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.brinelia.components.Block;
import org.brinelia.components.ImageBlock;
import org.brinelia.components.LinesBlock;
import org.brinelia.components.Word;
import org.brinelia.components.WordProperties;
import org.brinelia.objects.BookStyle;
import org.brinelia.utils.UI;
import org.brinelia.utils.xml.Tag;
import org.brinelia.utils.xml.XMLParser;

public class StringSource extends Source{

	private static final String IMAGE = "img";
	private String text;
	private XMLParser parser;
	private List<String> tags;
	private Stack<Block> stack;
	private BookStyle style;
	private static String[] SKIP_TAGS = new String[]{"style", "script"};
	/**
	 * A block runs to the first end tag of its own name, so listed tags nested inside add their
	 * text to the outer block.
	 */
	private String[] PROCESS_TAGS = new String[]{"p", "i", "h1", "h2", "h3", "h4", "h5", "a", "div", IMAGE};
	/**
	 * Set once a forward search from a block's end finds nothing; getNextBlock then answers that
	 * block with null without parsing.
	 */
	private int endPosition = -1;
	
	public StringSource(String content, BookStyle style) throws Exception {
		super();
		this.style = style;
		text = content;
	}

	@Override
	public Block getBlock(int position) {
		return getBlock(position, DIRECTION_UNDEFINED);
	}

	// direction: DIRECTION_FORWARD - next block, DIRECTION_UNDEFINED - current block, DIRECTION_BACKWARD - previous block
	private Block getBlock(int position, int direction){
		try {
			if(parser == null) prepareParser();
			int pos = 0;
			if(-1 == position) pos = 0;
			else pos = position;
			// The parser only moves forward, so an earlier target needs a fresh parser from offset
			// 0.
			if(pos < parser.getPosition()){
				prepareParser();
			}
			Block cachedBlock = getFromStack(pos, direction);
			return ((cachedBlock != null) ? cachedBlock : createBlockForPosition(pos, direction));
		} catch (Exception e){
			// Failures are printed and return null, the same answer as running past the end.
			e.printStackTrace();
		}
		return null;
	}

	private void prepareParser() throws Exception{
		if(parser != null) parser.closeFile();
		tags = new ArrayList<String>();
		stack = new Stack<Block>(25);
		parser = new XMLParser(new StringBuffer(text));
	}

	// parser events: 1 - start tag, 2 - end of document, 4 - end tag, 5 - text
	private void skipTag(Tag tag) throws IOException{
		int eventCode = parser.next();
		// Uses parser.next, not parserNext, so tags inside the skipped element never reach the
		// open-tag list; stops at the first end tag of the same name or at the document's end.
		while(eventCode != 2 && !(eventCode == 4 && tag.getName().equals(parser.getTag().getName()))){
			eventCode = parser.next();
		}
	}
	
	private Block createBlockForPosition(int position, int direction) throws Exception{
		int pos = position;
		// With nothing cached, building starts up to CacheManager.getCacheByteSize() before the
		// target, clamped at 0, so earlier blocks get cached too: target 5000 and size 2000 build
		// listed tags from 3000 on.
		if(!stack.hasElements()){
			pos = pos - CacheManager.getCacheByteSize();
			if(pos < 0) pos = 0;
		}
		Block block = null;
		Block prevBlock = null;
		int eventCode = parserNext();
		while(eventCode != 2){
			if(eventCode == 1){
				String tag = parser.getTag().getName();
				boolean found = false;
				for(int i = 0; i < PROCESS_TAGS.length; i++){
					if(PROCESS_TAGS[i].equals(tag)){
						found = true;
						break;
					}
				}
				if(found){
					// Passed-over tags still went through parserNext, so the open-tag list stays
					// right.
					if(parser.getPosition() < pos){
						eventCode = parserNext();
						continue;
					}
					if(tag.equals(IMAGE)){
						block = precessImageBlock(parser.getTag());
					} else {
						block = processBlock();
					}
					// Only an img without src yields null.
					if(block == null){
						eventCode = parserNext();
						continue;
					}
					stack.put(block);
					// The parser now sits at the block's end, so the first block ending past the
					// target is the one containing it.
					if(parser.getPosition() > position && (direction == DIRECTION_FORWARD || direction == DIRECTION_UNDEFINED)){
						return block;
					}
					if(parser.getPosition() > position && direction == DIRECTION_BACKWARD){
						// BACKWARD returns the block built before it in this pass, or null if
						// there is none.
						return prevBlock;
					}
					prevBlock = block;
				}	
			}
			eventCode = parserNext();
		} 

		return null;
	}
	
	/**
	 * Only DIRECTION_BACKWARD and DIRECTION_FORWARD consult the cache. The current-block lookup always parses.
	 */
	private Block getFromStack(int position, int direction){
		if(direction == DIRECTION_BACKWARD){
			List<Block> cachedBlocks = stack.getObjects();
			for(int i= 0; i< cachedBlocks.size(); i++){
				Block block = cachedBlocks.get(i);
				if(block.startPosition <= position){
					return block;
				}
			}
		} else if(direction == DIRECTION_FORWARD){
			List<Block> cachedBlocks = stack.getObjects();
			for(int i= cachedBlocks.size() - 1; i >=0; i--){
				Block block = cachedBlocks.get(i);
				if(block.startPosition >= position){
					return block;
				}
			}
		}
		
		return null;
	}
	
	private Block processBlock() throws IOException{
		String tag = parser.getTag().getName();
		LinesBlock block = new LinesBlock();
		block.setBookStyle(this.style);
		int eventCode = parserNext();
		List<Word> words = new ArrayList<Word>();
		block.startPosition = parser.getPosition();
		boolean textTaken = false;
		while(eventCode != 2){
			if(eventCode == 4 && parser.getTag().getName().equals(tag)){
				break;
			}
			if(eventCode == 5) {
				int startPos = parser.getPosition();
				String text = parser.getText();
				if(text == null || "".equals(text)){
					if(!textTaken){
						eventCode = parserNext();
						continue;
					} 
				}
				textTaken = true;
				
				if(text.trim().length() > 0){
					StringBuffer wordStr = new StringBuffer();
					for (int i = 0; i < text.length(); i++) {
						char c = text.charAt(i);
						// Only space and newline split words; startPos is the index inside this
						// text event, so "ab cd" gives "ab" at 0 and "cd" at 3.
						if(c != ' ' && c != '\n'){
							if(wordStr.length() == 0) startPos = i;
							wordStr.append(c);
						} else {
							wordStr = createWord(words, wordStr, startPos, wordStr.length());
						}
					}
					wordStr = createWord(words, wordStr, startPos, wordStr.length());
				}
			}
			eventCode = parserNext();
		}
		block.endPosition = parser.getPosition();
		block.setWords(words);
		return block;
	}
	
	private int parserNext() throws IOException{
		int eventCode = parser.next();
		if(eventCode == 1){
			String tag = parser.getTag().getName();
			for (int i = 0; i < SKIP_TAGS.length; i++) {
				if(SKIP_TAGS[i].equals(tag)){
					skipTag(parser.getTag());
					break;
				}
			}
			if(parser.getTag().hasPair){
				if(!parser.getTag().getName().startsWith("!")) 
					tags.add(tag);
			}
		} else if (eventCode == 4){
			if(tags.size() > 0){
				// Removes the most recent open tag of that name; an unmatched end tag changes
				// nothing.
				for (int i = tags.size() - 1; i >= 0; i--){
					if(tags.get(i).equals(parser.getTag().getName())){
						tags.remove(i);
						break;
					}
				}
			}
		}
		return eventCode;
	}

	@Override
	protected WordProperties getWordProperties(){
		// Flags come from every open tag, so text inside both a and b gets both flags.
		WordProperties wp = new WordProperties();
		if(tags.contains("b")) wp.bold = true;
		if(tags.contains("i")) wp.italic = true;
		if(tags.contains("strike")) wp.strike = true;
		if(tags.contains("u")) wp.underline = true;
		if(tags.contains("a")) wp.link = true;
		return cacheWordProperties(wp);
	}
	

	@Override
	public Block getNextBlock(Block b){
		Block block;
		// Skips parsing when this block already ended a failed forward search.
		if(b.endPosition == endPosition){
			block = null;
		} else {
			block = getBlock(b.endPosition + 1, DIRECTION_FORWARD);
			if(block == null)
				endPosition = b.endPosition;
		}
		return block;
	}
	
	@Override
	public Block getPrevBlock(Block b){
		return getBlock(b.startPosition-1, DIRECTION_BACKWARD);
	}

	@Override
	public void close() {
		if(parser!=null) parser.closeFile();
	}

	private Block precessImageBlock(Tag tag) throws Exception{
		String href = tag.getAttributeValue("src");
		if(href == null || "".equals(href)) return null;
		ImageBlock imageBlock = new ImageBlock();
		imageBlock.href = href;
		imageBlock.startPosition = tag.position;
		imageBlock.endPosition = parser.getPosition();
		// A "source:" href holds a hexadecimal number read in base 16, so "source:1f" gives 31;
		// non-hex text throws, and getBlock then returns null.
		if(href.startsWith("source:")) 
			imageBlock.setImage(UI.getImage(Integer.parseInt(href.substring(href.indexOf(":")+1), 16)));
		return imageBlock;
	}

	@Override
	public int getSize() {
		// Needs a prior block request, which creates the parser.
		return parser.getSize();
	}

	@Override
	public int getPositionForHref(String href) {
		return 0;
	}
	
	
}
