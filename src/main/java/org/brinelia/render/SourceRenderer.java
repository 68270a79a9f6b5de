/*
 * Base for renderers that keep a doubly linked window of blocks loaded from a Source. firstBlock
 * and lastBlock mark the window's ends, and size holds the blocks' summed byte size. getBlock
 * starts a fresh window at a position, while getNextBlock and getPrevBlock extend it one block at
 * a time and trim the far end once size passes the cache limit. Each loaded block is set to the
 * current width and goes through processBlock, which assigns shared font copies and applies any
 * active search highlight. Subclasses supply drawing and input handling; the bookmark, style and
 * search methods act on the current window.
 */
package org.brinelia.render;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import org.brinelia.components.Block;
import org.brinelia.components.Line;
import org.brinelia.components.LinesBlock;
import org.brinelia.components.Part;
import org.brinelia.components.Word;
import org.brinelia.components.WordProperties;
import org.brinelia.objects.BookFont;
import org.brinelia.objects.BookStyle;
import org.brinelia.objects.book.Bookmark;
import org.brinelia.objects.book.SearchResult;
import org.brinelia.source.CacheManager;
import org.brinelia.source.Source;
import org.brinelia.view.BaseDisplay;

public abstract class SourceRenderer {

	public static final int PAGING_MODE_FLIP = 3;
	public static final int PAGING_MODE_SCROLL = 1;
	public static final int PAGING_MODE_SWIPE = 2;

	/**
	 * Byte budget for the window, read once from CacheManager when the renderer is built.
	 */
	private final int MAX_SIZE = CacheManager.getCacheByteSize();

	BaseDisplay bd;

	public Source source;

	public abstract void click(int x, int y) throws Exception;

	public abstract void pointerPressed(int x, int y);

	public abstract void pointerDragged(int x, int y) throws Exception;

	public abstract void pointerReleased(int x, int y) throws Exception;

	/**
	 * Summed getSize() and number of the blocks in the window. getBlock resets both, and trimming
	 * subtracts from them.
	 */
	private int size, blockCount;
	/**
	 * Window ends kept here are separate from any same-named fields declared in subclasses.
	 */
	private Block firstBlock, lastBlock;

	private int bgColor = Color.BLACK;

	private int width, height;
	private int left, top;

	private SearchResult searchResult;

	public int getBgColor() {
		return bgColor;
	}

	public void setBgColor(int bgColor) {
		this.bgColor = bgColor;
	}

	public int getTop() {
		return top;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public int getLeft() {
		return left;
	}

	public void setLeft(int left) {
		this.left = left;
	}

	public Block getNextBlock(Block block) throws Exception {
		Block nextBlock = null;
		if (block.nextBlock != null) {
			nextBlock = block.nextBlock;
		} else {
			nextBlock = source.getNextBlock(block);
			if (nextBlock != null) {
				size += nextBlock.getSize();
				// block becomes lastBlock before trimming, so freeUpBuffer drops blocks from the
				// front; then the loaded block is the end.
				lastBlock = block;
				blockCount++;
				freeUpBuffer(block);
				processBlock(nextBlock);
				nextBlock.prevBlock = block;
				block.nextBlock = nextBlock;
				lastBlock = nextBlock;
				// The source may hand back a block that already links to a successor; that
				// successor is counted, styled and made the window end as well.
				if (nextBlock.nextBlock != null) {
					size += nextBlock.nextBlock.getSize();
					blockCount++;
					processBlock(nextBlock.nextBlock);
					lastBlock = nextBlock.nextBlock;
				}
			}
		}
		// Width is reapplied even to blocks that were already linked, so a width change reaches
		// them as they are walked.
		if (nextBlock != null) {
			nextBlock.setWidth(getWidth());
			if (nextBlock.nextBlock != null) {
				nextBlock.nextBlock.setWidth(getWidth());
			}
		}
		return nextBlock;
	}

	public Block getPrevBlock(Block block) throws Exception {
		Block prevBlock = null;
		if (block.prevBlock != null) {
			prevBlock = block.prevBlock;
		} else {
			prevBlock = source.getPrevBlock(block);
			if (prevBlock != null) {
				size += prevBlock.getSize();
				// Mirror of getNextBlock: with block as firstBlock, trimming drops blocks from the
				// back unless block is also lastBlock; then the loaded block is the start.
				firstBlock = block;
				blockCount++;
				freeUpBuffer(block);
				processBlock(prevBlock);
				prevBlock.nextBlock = block;
				block.prevBlock = prevBlock;
				firstBlock = prevBlock;
				if (prevBlock.prevBlock != null) {
					size += prevBlock.prevBlock.getSize();
					blockCount++;
					processBlock(prevBlock.prevBlock);
					firstBlock = prevBlock.prevBlock;
				}
			}
		}
		if (prevBlock != null) {
			prevBlock.setWidth(getWidth());
			if (prevBlock.prevBlock != null) {
				prevBlock.prevBlock.setWidth(getWidth());
			}
		}
		return prevBlock;
	}

	List<BookFont> fonts = new ArrayList<BookFont>();

	/**
	 * Discards the old window and the font list, then loads the block at pos and its linked
	 * successor, if any. firstBlock and lastBlock then span those one or two blocks.
	 */
	public Block getBlock(int pos) throws Exception {
		size = 0;
		blockCount = 0;
		fonts = new ArrayList<BookFont>();
		firstBlock = null;
		lastBlock = null;

		Block block = source.getBlock(pos);
		block.setWidth(getWidth());
		processBlock(block);
		size += block.getSize();
		blockCount++;
		firstBlock = block;
		lastBlock = block;
		if (block.nextBlock != null) {
			block.nextBlock.setWidth(getWidth());
			processBlock(block.nextBlock);
			size += block.nextBlock.getSize();
			blockCount++;
			lastBlock = block.nextBlock;
		}
		return block;
	}

	/**
	 * Runs only when size exceeds MAX_SIZE. Unlinks blocks from the end away from the caller's
	 * side until size fits, then moves firstBlock or lastBlock to the cut; if the chain runs out,
	 * the cut is at block.
	 */
	private void freeUpBuffer(Block block) {
		if (size > MAX_SIZE) {
			if (block.equals(lastBlock)) {
				Block b = firstBlock;
				while (true) {
					b = b.nextBlock;
					// At the chain end only block is left.
					if (b == null) {
						b = block;
						break;
					}
					// Example: MAX_SIZE 100 with blocks A, B, C and a new block, all 40 bytes,
					// gives size 160. Dropping A leaves 120 and dropping B leaves 80, so C becomes
					// firstBlock.
					size -= b.prevBlock.getSize();
					b.prevBlock.nextBlock = null;
					b.prevBlock = null;
					blockCount--;
					if (size <= MAX_SIZE)
						break;
				}
				firstBlock = b;
			} else {
				Block b = lastBlock;
				while (true) {
					b = b.prevBlock;
					if (b == null) {
						b = block;
						break;
					}
					size -= b.nextBlock.getSize();
					b.nextBlock.prevBlock = null;
					b.nextBlock = null;
					blockCount--;
					if (size <= MAX_SIZE)
						break;
				}
				lastBlock = b;
			}
		}
	}

	/**
	 * A block without a style returns here, so it gets neither fonts nor search highlights.
	 * Otherwise each word gets the style font adapted to its properties.
	 */
	private void processBlock(Block block) throws Exception {

		/*
		 * Set style to each page
		 */

		BookStyle style = block.getBookStyle();
		if (style == null)
			return;

		if (block instanceof LinesBlock) {
			LinesBlock b = (LinesBlock) block;
			b.refresh();
			for (int i = 0; i < b.getWords().size(); i++) {
				Word w = b.getWords().get(i);
				if (searchResult != null) {
					checkWordSelection(w);
				}
				WordProperties wp = w.wp;

				BookFont font = style.getFont().getCopyForProperties(wp);

				// contains and indexOf compare by equals, so fonts that are equal by value share
				// the first instance stored.
				if (fonts.contains(font)) {
					int j = fonts.indexOf(font);
					w.setFont(fonts.get(j));
				} else {
					fonts.add(font);
					w.setFont(font);
				}
			}
		}
	}

	private void checkWordSelection(Word w) {
		searchResult.selectWord(w);
	}

	public abstract void render() throws Exception;

	public void scrollBlocks(int delta) {
		Block b = firstBlock;
		while (b != null) {
			b.y += delta;
			b = b.nextBlock;
		}
	}

	public abstract void close();

	public abstract Block getCurrentBlock();

	public abstract Block getFirstVisibleBlock();

	public abstract int getReadPosition();

	public abstract int getViewPosition();

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getWidth() {
		return width;
	}

	public abstract float getPercentValueOfPosition(int pos);

	public Bookmark getBookmarkForReadPosition() {
		Bookmark b = new Bookmark();
		b.positionData = getViewPosition();
		StringBuffer sb = new StringBuffer();
		if (getCurrentBlock() instanceof LinesBlock) {
			List<Word> words = ((LinesBlock) getCurrentBlock()).getWords();
			// At most the first ten words of the current block become both the name and the text.
			for (int i = 0; i < (words.size() > 10 ? 10 : words.size()); i++) {
				sb.append(words.get(i).text + " ");
			}
		}
		b.name = sb.toString().trim();
		b.text = sb.toString().trim();
		// The stored percentage runs from 0 to 100; for example, a fraction of 0.25 stores 25.
		float f = 100 * getPercentValueOfPosition(b.positionData);
		b.percentagePosition = f;
		return b;
	}

	public void changeStyle() throws Exception {
		Block block = firstBlock;
		// Assumes firstBlock is set; every linked block is restyled before the first line is
		// restored. A block with an EPUB style drops its cached copy, so it is rebuilt from the
		// new profile style.
		do {
			if (block.getEPUBStyle() != null)
				block.setBookStyle(null);
			processBlock(block);
			block = block.nextBlock;
		} while (block != null);
		restoreFirstLine();
		render();
	}

	public void restoreFirstLine(){
		if(getCurrentBlock()!=null){
			// The block is moved up so that the line holding the saved view position sits at the
			// top.
			getCurrentBlock().y = getBlockShiftByPosition(getViewPosition());
		}
	}
	
	public int getBlockShiftByPosition(int viewPosition){
		/*
		 * we store only view position of the 
		 * first word in the first line
		 */
		if(viewPosition==-1) return 0;
		
		if(getFirstVisibleBlock() instanceof LinesBlock){
			try{
				getFirstVisibleBlock().getHeight();
			}catch (Exception e) {
			}
			LinesBlock b = (LinesBlock)getFirstVisibleBlock();
			List<Line> lines = b.lines; 
			for(int i=0;i<lines.size();i++){
				Line line = lines.get(i);
				List<Part> parts = line.parts;
				for(int j=0;j<parts.size();j++){
					Part p = parts.get(j);
					// The first part whose word starts at or after viewPosition picks its line,
					// and that line is flagged. For example, line.y 120 returns a shift of -120.
					if(p.word.position>=viewPosition){
						line.firstRenderLine = true;
						return -line.y;
					}
				}
			}
		}
		return 0;
	}

	/**
	 * Only words already in the window are checked here; blocks loaded later are checked in
	 * processBlock while searchResult is set.
	 */
	public void setSearchResult(SearchResult res) throws Exception {
		searchResult = res;
		Block block = firstBlock;
		while (block != null) {
			if (block instanceof LinesBlock) {
				LinesBlock b = (LinesBlock) block;
				for (int i = 0; i < b.getWords().size(); i++) {
					Word w = b.getWords().get(i);
					checkWordSelection(w);
				}
			}
			// The walk stops at lastBlock even when links continue past it.
			if (block.equals(lastBlock))
				break;
			block = block.nextBlock;
		}
	}

	public void stopSearch() throws Exception {
		Block block = firstBlock;
		while (block != null) {
			if (block instanceof LinesBlock) {
				LinesBlock b = (LinesBlock) block;
				for (int i = 0; i < b.getWords().size(); i++) {
					Word w = b.getWords().get(i);
					// Both bounds are reset to 0, and searchResult is cleared afterwards so blocks
					// loaded later are not highlighted.
					w.endHighlightPosition = 0;
					w.startHighlightPosition = 0;
				}
			}
			if (block.equals(lastBlock))
				break;
			block = block.nextBlock;
		}
		searchResult = null;
	}

	public Block getBlockFromCacheForPosition(int pos) throws Exception {
		Block block = firstBlock;
		while (block != null) {
			// Returns the first window block whose inclusive range covers pos, or null when pos
			// lies outside the window.
			if (block.startPosition <= pos && block.endPosition >= pos) {
				return block;
			}
			if (block.equals(lastBlock))
				break;
			block = block.nextBlock;
		}
		return null;
	}

}
