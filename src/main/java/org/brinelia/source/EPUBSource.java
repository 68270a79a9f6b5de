/*
 * Reads an EPUB book as one flat run of text and image blocks, addressed by a single byte position
 * that spans every chapter in order. getBlock maps a position to a chapter through the running sum
 * of chapter sizes, reuses or reopens an XMLParser on that chapter file, skips to <body> while
 * collecting CSS rules, and then parses forward until a block ends past the position. parserNext
 * is the one stepping point that keeps the open-tag list, the inherited style stack and the
 * current link in step; word formatting, links and block styles are read from them. The parser,
 * tags, styles, chapterStart and fileEnd are kept between calls, so forward reads go on from where
 * the parser stopped, while a read before the parser's position reopens a chapter file from its
 * start.
 */
package org.brinelia.source;

import android.util.Log;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.brinelia.components.Block;
import org.brinelia.components.ImageBlock;
import org.brinelia.components.LinesBlock;
import org.brinelia.components.Link;
import org.brinelia.components.WordProperties;
import org.brinelia.managers.EPUBMetadataManager;
import org.brinelia.source.epub.EPUBAnchorFinder;
import org.brinelia.source.epub.EPUBFile;
import org.brinelia.source.epub.EPUBMetadata;
import org.brinelia.source.epub.EPUBStyle;
import org.brinelia.source.epub.EPUBTag;
import org.brinelia.source.imageloader.EPUBImageLoader;
import org.brinelia.utils.Utils;
import org.brinelia.utils.xml.Tag;
import org.brinelia.utils.xml.XMLParser;

public class EPUBSource extends Source{
	private static final String IMAGE = "img";
	private static String BODY = "body";

	/**
	 * Tag names that start a block; createBlockForPosition and processBlock both check against
	 * this list.
	 */
	private List<String>	PROCESS_TAGS = new ArrayList<String>();
	private String 			path;
	private EPUBMetadata	meta;
	private EPUBImageLoader imageLoader;

	private Charset			encoding;
	/**
	 * -1 means not summed yet; getSize fills it on first use.
	 */
	private int 			size = -1;
	private Charset			utf8 						= Charset.forName("utf-8");
	private XMLParser		parser;
	private EPUBFile		currentChapter;
	private boolean			chapterStart 				= true;
	/**
	 * Sum of the sizes of all chapters before currentChapter; adding it to the parser's
	 * chapter-local position gives a book position.
	 */
	private int				globalPositionShift;
	/**
	 * Open start tags in document order, pushed and removed by parserNext and scanned by
	 * tagsContains.
	 */
	private List<EPUBTag>	tags;

	/**
	 * Stack of styles for open styled tags; each entry has inherited from the one below it when
	 * pushed.
	 */
	private List<EPUBStyle>	styles 						= new ArrayList<EPUBStyle>();
	/**
	 * CSS rules from the current chapter's linked stylesheets and style elements, gathered by
	 * scrollToBody and matched by getStyleForTag.
	 */
	private Set<EPUBStyle>	possibleStyles 				= new HashSet<EPUBStyle>();

	/**
	 * Set when </body> is met; with endPosition it stops reads past the chapter's end until
	 * getParser opens a new parser.
	 */
	private boolean			fileEnd;
	private int				endPosition;
	/**
	 * First block read in the first chapter; getPrevBlock returns null for it.
	 */
	private Block			veryFirstBlock;
	/**
	 * Link of the most recent <a>; fillBlock attaches it to words only while an <a> is still open.
	 */
	private Link			currentLink;

	public EPUBSource(String path, Charset encoding) throws Exception{

		this.path = path;

		PROCESS_TAGS.add( "p" );
		PROCESS_TAGS.add( "h1" );
		PROCESS_TAGS.add( "h2" );
		PROCESS_TAGS.add( "h3" );
		PROCESS_TAGS.add( "h4" );
		PROCESS_TAGS.add( "h5" );
		PROCESS_TAGS.add( "h6" );
		PROCESS_TAGS.add( IMAGE );
		PROCESS_TAGS.add( "div" );
		PROCESS_TAGS.add( "td" );

		// Metadata has to be read first, because the image loader and the fallback encoding both
		// come from meta.
		prepareMetadata();

		imageLoader = new EPUBImageLoader(meta);

		if (encoding == null){
			this.encoding = this.meta.encoding;
		}
		else{
			this.encoding = encoding;
		}
	}

	@Override
	public Block getBlock(int position) {
		return getBlock(position, Source.DIRECTION_UNDEFINED);
	}

	private Block getBlock(int position, int direction){
		try{
			Block result = null;
			int readPosition;
			// A position equal to DIRECTION_UNDEFINED (-1) is read from position 0.
			if (Source.DIRECTION_UNDEFINED == position){
				readPosition = 0;
			}
			else{
				readPosition = position;
			}

			/**
			 * Nothing more to read once the end of the file was reached
			 * */
			if (fileEnd && readPosition >= endPosition ){
				result = null;
			}
			else{
				// getParser also stores its result in the parser field, and may switch chapter and
				// globalPositionShift.
				parser = getParser(readPosition);
				if (null == parser){
					result = null;
				}
				else{
					result = createBlockForPosition(readPosition, direction);
				}
			}

			return result;
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

	private XMLParser getParser(int readPosition) throws IOException, Exception{

		XMLParser result = null;

		//for fast back scroll the parser is restarted one cache size before the requested position
		int position = readPosition;
		// The parser only moves forward, so a target before its current book position needs a
		// restart. With cacheSize 20 the step is 200000, so a read at 250000 looks up the chapter
		// at 50000, and a read at 120000 clamps to 0. The shifted value only picks the chapter;
		// the new parser still starts at that chapter file's beginning.
		if (parser != null && readPosition < (parser.getPosition() +  globalPositionShift)){
			position = readPosition - CacheManager.getCacheByteSize();
			if (position < 0){
				position = 0;
			}
		}

		// Besides returning the chapter, this sets globalPositionShift for it.
		EPUBFile chapter = getChapterForPosition(position);

		if (chapter == null){
			result = null;
		}
		else{
			// Reopen when nothing is open yet, when the chapter changed, or when the target lies
			// behind the parser.
			if (currentChapter == null || this.parser == null || !chapter.equals(currentChapter) || readPosition < (parser.getPosition() +  globalPositionShift)){

				currentChapter = chapter;

				if (this.parser != null){
					// The old file is closed before its parser reference is dropped.
					this.parser.closeFile();
				}

				this.parser = null;
			}

			if (this.parser == null){
				// Per-chapter state starts over: new tag and style stacks, and the end-of-file
				// mark cleared.
				fileEnd		= false;
				tags		= new ArrayList<EPUBTag>();
				styles 		= new ArrayList<EPUBStyle>();
				this.parser = new XMLParser(currentChapter.path, encoding);
				// Leaves the parser on the <body> start tag and fills possibleStyles for this
				// chapter.
				scrollToBody();
				result = this.parser;
			}
			else{
				result = this.parser;
			}
		}

		return result;
	}

	private EPUBFile getChapterForPosition(int position){
		int len = 0;
		EPUBFile result = null;
		List<EPUBFile> chapters = meta.getChapters();
		for (EPUBFile chapter: chapters){
			// Both bounds are inclusive, so the boundary goes to the earlier chapter: with sizes
			// 100 and 50, position 100 gives the first chapter with shift 0, and 101 gives the
			// second with shift 100.
			if (position >= len && position <= len + chapter.size){
				result = chapter;

				//global position shift for current position in parser
				globalPositionShift = len;
				break;
			}

			len += chapter.size;
		}

		// Null when the position is past the summed size of all chapters, or when there are no
		// chapters.
		return result;
	}

	private void prepareMetadata () throws IOException, Exception{
		meta = EPUBMetadataManager.extract( path );
	}

	private void scrollToBody() throws IOException{

		// parser.next is called directly here, so head tags and <body> itself never enter the tags
		// list.
		int state = parser.next();
		possibleStyles = new HashSet<EPUBStyle>();
		// 2 - end of document, 1 - start tag
		while (state != 2){
			if (state == 1){
				Tag tag 	= parser.getTag();
				String name = tag.getName();
				/**
				 * if in <body> position parser on first start_tag and exit
				 * */
				if (BODY.equals(name)){
					// Stopping on the <body> start tag makes the next parserNext return the first
					// event inside the body.
					break;
				}
				else{
					/**
					 * File contains links to external CSS stylesheet?
					 * */
					// EPUB 3 often leaves out the type: a stylesheet link and a style element
					// without one are CSS.
					if ("link".equals(name) && (String.valueOf(tag.getAttributeValue("type")).contains("css") || String.valueOf(tag.getAttributeValue("rel")).contains("stylesheet"))){
						// The href is passed as written in the chapter; meta resolves which style
						// set belongs to it.
						String pathToCss = tag.getAttributeValue("href");

						possibleStyles.addAll( meta.getStyleSetForPath(pathToCss) );
					}

					/**
					 * File contains CSS?
					 * */
					if ("style".equals(name) && (tag.getAttributeValue("type") == null || tag.getAttributeValue("type").contains("css"))){
						// extractTagText reads on up to </style>, so the loop continues after the
						// style element.
						String cssString = extractTagText(parser);
						possibleStyles.addAll( processCSS(cssString) );
					}
				}
			}
			state = parser.next();
		}
	}

	/**
	 * Splits CSS text on braces: the text before '{' becomes the selector and the text up to '}'
	 * becomes the body. Example: "p.note {color:red}" gives EPUBStyle("p.note", "color:red").
	 */
	private Set<EPUBStyle> processCSS(String content) throws IOException{
		Set<EPUBStyle> styles = new HashSet<EPUBStyle>();

		String styleName = "";

		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < content.length(); i++){
			char c = content.charAt(i);

			if (c == '{'){
				styleName = sb.toString().trim();
				styleName = styleName.substring( styleName.lastIndexOf('\n') + 1);
				sb = new StringBuffer();
			}
			else if (c == '}'){
				String styleBody = sb.toString().trim();

				sb = new StringBuffer();
				EPUBStyle style = new EPUBStyle(styleName, styleBody);
				styles.add(style);
			}
			else{
				sb.append(c);
			}
		}

		return styles;
	}

	/**
	 * Returns the first block that ends past the position (the one holding it), or for a backward
	 * read the block before it. Breaking out of NEXT_CHAPTER continues with the next chapter, and
	 * null is returned once there is none.
	 */
	private Block createBlockForPosition(int position, int direction) throws Exception{
		Block result = null;
		Block prevBlock = null;
		int state;

		// The first event is the one after <body> for a freshly opened parser, or after the last
		// event read by an earlier call.
		state = parserNext();
		TOP_WHILE:
		while (true){
			// Leaving this block falls through to the chapter switch below; every ordinary step
			// instead jumps back with continue TOP_WHILE.
			NEXT_CHAPTER:
			{
				// end of document
				if (state == 2){
					break NEXT_CHAPTER;
				}
				// end tag of <body>
				if (state == 4 && BODY.equals(parser.getTag().getName())){
					// Book position of </body>; getBlock returns null for reads at or past it
					// until a new parser is opened.
					endPosition = parser.getPosition() + globalPositionShift;
					fileEnd = true;
					break NEXT_CHAPTER;
				}
				// start tag
				if (state == 1){
					String tag = parser.getTag().getName();

					// Every block is built, so the one holding the position (the first to end
					// past it) is found even when it starts before it.
					if (PROCESS_TAGS.contains(tag)) {
						Block block = null;
						if (tag.equals(IMAGE)) {
							// An img met outside a text block becomes a standalone image block.
							block = precessImageBlock(parser.getTag());
						} else {
							// processBlock reads through to the block's end tag and returns two
							// blocks when an inline image splits the text.
							List<Block> blocks = processBlock();
							if (blocks != null) {
								if (blocks.size() > 1) {
									// Only one of the two blocks is returned, so they are linked
									// both ways: a backward read takes the later one and a forward
									// read takes the earlier one.
									if (direction == DIRECTION_BACKWARD) {
										block = blocks.get(1);
										block.prevBlock = blocks.get(0);
										block.prevBlock.nextBlock = block;
									} else {
										block = blocks.get(0);
										block.nextBlock = blocks.get(1);
										block.nextBlock.prevBlock = block;
									}
								} else if (blocks.size() == 1) {
									block = blocks.get(0);
								}
							}
						}

						if (null == veryFirstBlock) {//Если мы первый раз запускаем парсер для нулевой позиции
							//то в парсере то что начинается с 0 всегда первый блок
							if (0 == globalPositionShift){
								veryFirstBlock = block;
							}
						}

						if (block != null){
							// Only the first block after a chapter is opened gets chapterStart
							// true; the flag is then cleared.
							block.chapterStart  = chapterStart;
							if (chapterStart){
								chapterStart = false;
							}
							// The result is the first block the parser has read past the requested position.
							// A backward read returns the block before it instead, which is null
							// when no earlier block was read in this call.
							if ((parser.getPosition() + globalPositionShift) > position && (direction == DIRECTION_FORWARD || direction == DIRECTION_UNDEFINED)){
								// Example: for position 500, a block whose end leaves the parser
								// at book position 520 is returned here.
								result = block;
								break TOP_WHILE;
							}
							else if ((parser.getPosition() + globalPositionShift) > position && direction == DIRECTION_BACKWARD){
								result = prevBlock;
								break TOP_WHILE;
							}
							// Remembers the last block that ended at or before the position, for
							// the backward case.
							prevBlock = block;
						}
					}
				}

				state = parserNext();
				continue TOP_WHILE;
			}

			// continue reading with the next chapter
			parser = getParser(currentChapter.size + globalPositionShift + 1);
			chapterStart = true;
			if (parser == null){
				// There is no later chapter, so reading has reached the end of the book.
				return null;
			}
			state = parserNext();
		}

		return result;
	}

	/**
	 * Gathers one block's words from the event after its start tag until the end tag chosen as
	 * endTag.
	 */
	private List<Block> processBlock() throws IOException{
		List<Block> blocks = new ArrayList<Block>();

		String blockTag = parser.getTag().getName();
		/**
		 * blockTag holds the name of the last opened block tag of PROCESS_TAGS (images excluded), so a leading
		 * inline tag such as b or a does not end the block. The tag that is open when the first
		 * text or a leading image is met becomes endTag, and its end tag flushes the words to the block.
		 * */
		String tag = null;
		String endTag = null;
		LinesBlock block = new LinesBlock();
		// parserNext keeps tags and styles current, so each word's formatting follows the tags
		// open around it.
		int state = parserNext();
		// 2 - end of document, 1 - start tag, 5 - characters, 4 - end tag
		while (state != 2){

			if (state == 1){
				tag = parser.getTag().getName();
				// An inline image ends the current text block when it already holds words;
				// otherwise the image starts a new block.
				if (IMAGE.equals(tag)){
					ImageBlock imageBlock = precessImageBlock(parser.getTag());
					if (imageBlock != null){
						imageBlock.setEPUBStyle( getLastStyle() );
						imageBlock.inline	= true;
					}
					// Text before the image is closed off with the image attached as its
					// inlineImage.
					if (block.getWords().size() > 0){
						block.inlineImage = imageBlock;
						blocks.add(block);
						block = new LinesBlock();
					}
					else{
						// The open block tag is fixed as endTag even though no text was seen yet,
						// so its end tag closes this block.
						endTag			= blockTag;
						block 			= new LinesBlock();
						block.inlineImage = imageBlock;
					}
				}
				else if (PROCESS_TAGS.contains(tag)){
					// A nested block tag only changes the candidate end tag; the block being
					// filled goes on.
					blockTag 	= tag;
				}
			}

			if (state == 5 ){
				String text = parser.getText();
				// Whitespace-only text is skipped; the first real text fixes endTag.
				if (text != null && text.trim().length() != 0){
					if (endTag == null){
						endTag = blockTag;
					}

					if (block.getWords().size() == 0){
						// The block takes the innermost style open at its first word.
						block.setEPUBStyle( getLastStyle() );
					}
					fillBlock (block, text);
				}
			}

			// At the chosen end tag, a block with words is kept with its end set to this tag. A
			// block that holds only an image is replaced by the image, which becomes a standalone,
			// non-inline block.
			if (state == 4 && (endTag != null && endTag.equals(parser.getTag().getName()))){
				if (block.getWords().size() > 0){
					block.endPosition = parser.getPosition() + globalPositionShift;
					blocks.add(block);
				}
				else if (block.inlineImage != null){
					block.inlineImage.endPosition	 = parser.getPosition() + globalPositionShift;
					block.inlineImage.inline 		 = false;
					blocks.add(block.inlineImage);
				}
				break;
			}

			state = parserNext();
		}

		return blocks;
	}

	/**
	 * Splits text into words at spaces and newlines and decodes &entities; positions start at the
	 * parser's book position. Example with start S and "ab cd": after the space pos is 3, so "ab"
	 * gets S and length 2; "cd" starts at S+3 and gets length 2 at the end.
	 */
	private void fillBlock (LinesBlock block, String text){
		int wordSPos 	= globalPositionShift + parser.getPosition();
		int startPosition	 = globalPositionShift + parser.getPosition();
		StringBuffer sb = new StringBuffer();

		char 	c;
		int 	pos 					= 0;
		boolean specialCharFound 		= false;
		int 	specialCharPosition 	= 0;
		// Holds an entity being read, including its '&'; at 12 chars without ';' the raw chars are
		// appended and entity mode ends.
		char	[]buf					= new char[12];

		for (int i = 0; i < text.length(); i++){
			c = text.charAt(i);
			if (encoding.equals(utf8)){
				// Offsets count the size Utils.getUTFCharSize gives for each char under UTF-8, and
				// one per char otherwise.
				pos += Utils.getUTFCharSize(c);
			}
			else{
				pos++;
			}

			if (c == '&'){
				specialCharFound = true;
				specialCharPosition = 0;
			}

			if (!specialCharFound){
				if ((c == ' ') || (c == '\n') ){
					// The separator sits at offset pos-1, so it is left out of the word's length.
					sb = createWord(block, sb, wordSPos, startPosition+pos-1 - wordSPos,
							tagsContains("a")?currentLink:null);
					wordSPos = startPosition+pos;
				}
				else if (c != '\t'){
					sb.append(c);
				}
			}

			if (specialCharFound){
				if (c == ' '){
					specialCharFound = false;
					sb.append(buf, 0, specialCharPosition);
					sb.append(c);
				}
				else if (c == ';'){
					specialCharFound = false;

					buf[specialCharPosition] = c;
					// The whole entity, '&' through ';', is looked up, e.g. "&amp;".
					sb.append(XMLParser.getHTMLChar(new String(buf, 0, specialCharPosition + 1)));
				}
				else{
					buf[specialCharPosition] = c;
					specialCharPosition++;

					if (specialCharPosition >= buf.length){
						sb.append(buf);
						specialCharFound = false;
					}
				}
			}
		}

		// Flushes the last word, whose length runs to the end of the text.
		createWord(block, sb, wordSPos, startPosition+pos - wordSPos, tagsContains("a")?currentLink:null);
	}

	/**
	 * Top of the style stack, or null when no styled tag is open.
	 */
	private EPUBStyle getLastStyle(){
		return  !styles.isEmpty()?styles.get(styles.size()-1):null;
	}

	/**
	 * Every step through the body goes through here so the tag list, the style stack and
	 * currentLink match the parser's place.
	 */
	private int parserNext() throws IOException{
		int state = parser.next();

		// start tag
		if (state == 1) {
			String tag = parser.getTag ().getName ();
			// Tags whose names start with '!' are not pushed.
			if (!tag.startsWith ("!")) {
				String styleID = parser.getTag ().getAttributeValue ("class");
				EPUBTag epubTag = new EPUBTag(tag, styleID);
				tags.add(epubTag);

				// inheritFromStyle is applied to the getCopy result, not to the matched style
				// itself.
				EPUBStyle finalStyle = getStyleForTag(epubTag);
				if (finalStyle != null) {
					EPUBStyle styleCopy = finalStyle.getCopy();
					styleCopy.inheritFromStyle( getLastStyle() );
					styles.add (styleCopy);
				}
			}

			/**
			 * The beginning of the link.
			 * */
			if ("a".equals (tag)) {
				/**
				 * Get all attributes of link    and finding for href attribute value
				 * */
				currentLink = new Link();
				// The first attribute whose name contains "href" supplies the target.
				Set<String> keySet = parser.getTag ().getAttributes ().keySet ();
				for (String key : keySet) {
					if (key.indexOf ("href") != -1) {
						currentLink.href = parser.getTag ().getAttributeValue (key);
						break;
					}
				}
			}
		// end tag
		} else if (state == 4) {
			boolean styled = false;
			if (tags.size () > 0) {
				// Searches from the top for the latest open tag of this name and removes it even
				// if other tags sit above it.
				for (int i = tags.size () - 1; i >= 0; i--) {
					if (tags.get (i).name.equals (parser.getTag ().getName ())) {
						// Its style is popped only if its start tag pushed one.
						styled = getStyleForTag(tags.remove (i)) != null;
						break;
					}
				}
			}

			if (styled && !styles.isEmpty()) {
				styles.remove (styles.size()-1);
			}
		}

		return state;
	}

	/**
	 * Finds the style for a tag. A single class tries the tag name, then "tag.class", then
	 * "class", and the first match wins. Several space-separated classes each try "tag.class" and
	 * "class"; every match is merged in that order, so class="a b" on p tries p.a, a, p.b, b.
	 */
	private EPUBStyle getStyleForTag(EPUBTag epubTag){
		if (epubTag == null){
			return null;
		}
		EPUBStyle finalStyle = null;
		//is tag have not one style?
		if (epubTag.style != null && epubTag.style.contains(" ")) {
			String[] styleNames = epubTag.style.split(" ");
			List<EPUBStyle> matchedStyles = new ArrayList<EPUBStyle>(styleNames.length);
			for (String styleName : styleNames) {
				for (String name : new String[]{epubTag.name + "." + styleName, styleName}) {
					for (EPUBStyle possibleStyle : possibleStyles) {
						if (possibleStyle.acceptName(name)) {
							matchedStyles.add(possibleStyle);
							break;
						}
					}
				}
			}
			if (matchedStyles.size() > 0) {
				// merge is applied to the getCopy result of the first match.
				finalStyle = matchedStyles.get(0).getCopy();
				for (int i = 1; i < matchedStyles.size(); i++) {
					finalStyle.merge(matchedStyles.get(i));
				}
			}
		}
		else{
			for (String name : new String [] {epubTag.name, epubTag.name + "." + epubTag.style, epubTag.style}){
				for (EPUBStyle possibleStyle : possibleStyles){
					if (possibleStyle.acceptName(name)){
						finalStyle = possibleStyle;
						break;
					}
				}

				if (finalStyle != null){
					break;
				}
			}
		}
		return finalStyle;
	}

	@Override
	protected WordProperties getWordProperties() {
		WordProperties wp = new WordProperties();
		if (tagsContains("b") || tagsContains("h1") || tagsContains("h2")
				|| tagsContains("h3") || tagsContains("h4") || tagsContains("strong")){
			wp.bold = true;
		}
		if (tagsContains("i") || tagsContains("em")){
			wp.italic = true;
		}
		if (tagsContains("strike")){
			wp.strike = true;
		}
		if (tagsContains("u")){
			wp.underline = true;
		}

		if (tagsContains("a")){
			wp.link = true;
		}

		// Returns the stored instance equal to wp, so words with the same formatting share one
		// object.
		return cacheWordProperties(wp);
	}

	private boolean tagsContains(String tagName){
		boolean result = false;
		for (EPUBTag tag : tags){
			if (tag.name.equals(tagName)){
				result = true;
				break;
			}
		}
		return result;
	}

	@Override
	public Block getNextBlock(Block block) {
		// Reading one byte past the block's end returns the next block.
		return getBlock(block.endPosition + 1, Source.DIRECTION_FORWARD);
	}

	@Override
	public Block getPrevBlock(Block block) {
		// Reading one byte before the block's start, backward, returns the block that ends before
		// it.
		return veryFirstBlock != null && block.equals(veryFirstBlock) ? null : getBlock(block.startPosition - 1, DIRECTION_BACKWARD);
	}

	/**
	 * Builds an image block from an img tag's src. Empty src gives null, and so does an src
	 * containing the cover's href.
	 */
	private ImageBlock precessImageBlock(Tag tag){

		ImageBlock result = null;
		String href = tag.getAttributeValue("src");
		if (href != null && !"".equals(href)){

			if (meta.cover != null && href.indexOf(meta.cover.href) != -1){
				// For cover not create image block
				result = null;
			}
			else {
				result = new ImageBlock();
				result.href = href;
				// Spans from the tag's own position to the parser's current position, both shifted
				// to book positions.
				result.startPosition = tag.position + globalPositionShift;
				result.endPosition = parser.getPosition() + globalPositionShift;

				imageLoader.extractImage(result);
			}
		}

		return result;
	}

	@Override
	public void close() {
		if (parser != null){
			parser.closeFile();
		}
		imageLoader = null;
	}

	@Override
	public int getSize() {
		// Summed once from the chapter sizes; it stays -1 when there is no metadata.
		if (size < 0 && meta != null){
			size = 0;

			List<EPUBFile> chapters = meta.getChapters();
			for (EPUBFile file : chapters){
				size += file.size;
			}
		}
		return size;
	}

	/**
	 * Joins the text events up to the matching end tag with single spaces; a tag without a pair or
	 * any exception gives "".
	 */
	private String extractTagText(XMLParser parser){
		String result;
		try{
			if (parser.getTag().hasPair){//для пустых элементов (<strong/>) он почему то ругатеся

				String name = parser.getTag().getName();
				StringBuffer val = new StringBuffer();

				int state = parser.next();
				// 4 - end tag, 5 - characters
				while(!(state == 4 && name.equals(parser.getTag().getName()))){
					if ( state == 5){
						String text = parser.getText();
						if (!"".equals(text) && !"\n".equals(text)){
							val.append(text).append(" ");
						}
					}
					state = parser.next();
				}

				result = val.toString().trim();
			}
			else{
				result = "";
			}
		}
		catch(Exception e){
			Log.e("FB2Extractor.extractTagText", e.getLocalizedMessage());
			result = "";
		}
		return result;
	}

	@Override
	public int getPositionForHref(String href) {
		// A new finder is built from the metadata on each call.
		EPUBAnchorFinder anchorFinder = new EPUBAnchorFinder(meta);
		return anchorFinder.getPositionForHref(href);
	}
}
