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

/**
 * Serves blocks from an in-memory markup string. The parser only moves forward, so blocks already
 * built are kept in a small stack for reuse.
 */
public class StringSource extends Source{

	private static final String IMAGE = "img";
	private String text;
	private XMLParser parser;
	private List<String> tags;
	private Stack<Block> stack;
	private BookStyle style;
	private static String[] SKIP_TAGS = new String[]{"style", "script"};
	private String[] PROCESS_TAGS = new String[]{"p", "i", "h1", "h2", "h3", "h4", "h5", "a", "div", IMAGE};
	private int endPosition = -1;
	
	public StringSource(String content, BookStyle style) throws Exception {
		super();
		this.style = style;
		text = content;
	}

	@Override
	public Block getBlock(int position) {
		return getBlock(position, -1);
	}

	// direction: 1 - next block, -1 - current block, 2 - previous block
	private Block getBlock(int position, int direction){
		try {
			if(parser == null) prepareParser();
			int pos = 0;
			if(-1 == position) pos = 0;
			else pos = position;
			// The parser cannot step back, so a position behind it restarts parsing from the
			// beginning with an empty stack and tag list.
			if(pos < parser.getPosition()){
				prepareParser();
			}
			Block seek = getFromStack(pos, direction);
			return ((seek != null) ? seek : createBlockForPosition(pos, direction));
		} catch (Exception e){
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
	private void skipTag(Tag t) throws IOException{
		int eventCode = parser.next();
		while(eventCode != 2 && !(eventCode == 4 && t.getName().equals(parser.getTag().getName()))){
			eventCode = parser.next();
		}
	}
	
	private Block createBlockForPosition(int position, int direction) throws Exception{
		int pos = position;
		// With an empty stack, blocks are built from up to one cache size before the request,
		// clamped at zero, so earlier blocks get cached too.
		if(!stack.hasElements()){
			pos = pos - CacheManager.getCacheByteSize();
			if(pos < 0) pos = 0;
		}
		Block blk = null;
		Block blk2 = null;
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
					// Only the start tag is skipped here; its contents still flow through
					// parserNext, so open-tag tracking stays correct.
					if(parser.getPosition() < pos){
						eventCode = parserNext();
						continue;
					}
					if(tag.equals(IMAGE)){
						blk = precessImageBlock(parser.getTag());
					} else {
						blk = processBlock();
					}
					// Image tags without src produce no block and are passed over.
					if(blk == null){
						eventCode = parserNext();
						continue;
					}
					stack.put(blk);
					// Forward and current lookups return the first block ending past the request.
					// Previous lookups return the block before it, or null when that first block
					// already passes the request.
					if(parser.getPosition() > position && (direction == 1 || direction == -1)){
						return blk;
					}
					if(parser.getPosition() > position && direction == 2){
						return blk2;
					}
					// Remembers the last block built so the previous-block lookup can return it.
					blk2 = blk;
				}	
			}
			eventCode = parserNext();
		} 

		return null;
	}
	
	/**
	 * Only directions 2 and 1 consult the cache. The current-block lookup always parses.
	 */
	private Block getFromStack(int position, int direction){
		if(direction == 2){
			List<Block> objs = stack.getObjects();
			for(int i= 0; i< objs.size(); i++){
				Block b = objs.get(i);
				if(b.startPosition <= position){
					return b;
				}
			}
		} else if(direction == 1){
			List<Block> objs = stack.getObjects();
			for(int i= objs.size() - 1; i >=0; i--){
				Block b = objs.get(i);
				if(b.startPosition >= position){
					return b;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Collects words until the end tag with the same name as the opening tag, or the end of the
	 * document.
	 */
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
				// Empty text is ignored until real text has been seen.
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
						// Only space and newline separate words. Tabs and other whitespace stay
						// inside a word.
						if(c != ' ' && c != '\n'){
							// Word starts are offsets within this text event, not parser
							// positions.
							if(wordStr.length() == 0) startPos = i;
							wordStr.append(c);
						} else {
							wordStr = createWord(words, wordStr, startPos, wordStr.length());
						}
					}
					// Flushes the word that runs to the end of the text.
					wordStr = createWord(words, wordStr, startPos, wordStr.length());
				}
			}
			eventCode = parserNext();
		}
		block.endPosition = parser.getPosition();
		block.setWords(words);
		return block;
	}
	
	/**
	 * All reads go through here so that style and script content is skipped and the open-tag list
	 * stays current for getWordProperties.
	 */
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
			// Tags whose names start with "!" are never pushed.
			if(parser.getTag().hasPair){
				if(!parser.getTag().getName().startsWith("!")) 
					tags.add(tag);
			}
		} else if (eventCode == 4){
			if(tags.size() > 0){
				// An end tag removes the most recent matching open tag. End tags with no match
				// leave the list unchanged.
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
		// endPosition holds the end of the last block known to have no successor, so asking again
		// returns null without re-parsing.
		if(b.endPosition == endPosition){
			block = null;
		} else {
			block = getBlock(b.endPosition + 1, 1);
			if(block == null)
				endPosition = b.endPosition;
		}
		return block;
	}
	
	@Override
	public Block getPrevBlock(Block b){
		return getBlock(b.startPosition-1, 2);
	}

	@Override
	public void close() {
		if(parser!=null) parser.closeFile();
	}

	private Block precessImageBlock(Tag tag) throws Exception{
		String href = tag.getAttributeValue("src");
		if(href == null || "".equals(href)) return null;
		ImageBlock b = new ImageBlock();
		b.href = href;
		// The start is the tag's own position and the end is where the parser now stands.
		b.startPosition = tag.position;
		b.endPosition = parser.getPosition();
		// The text after "source:" is read as hexadecimal. For example, "source:1f" loads image
		// 31.
		if(href.startsWith("source:")) 
			b.setImage(UI.getImage(Integer.parseInt(href.substring(href.indexOf(":")+1), 16)));
		return b;
	}

	@Override
	public int getSize() {
		return parser.getSize();
	}

	@Override
	public int getPositionForHref(String href) {
		return 0;
	}
	
	
}
