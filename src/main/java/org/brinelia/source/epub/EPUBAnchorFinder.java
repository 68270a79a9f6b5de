/*
 * Turns an EPUB link into a book-wide position: chapters from the metadata are laid end to end,
 * and the anchor's start-tag position inside the matching chapter is added to the summed sizes of
 * the chapters before it.
 */
package org.brinelia.source.epub;

import java.util.List;

import org.brinelia.utils.xml.XMLParser;

public class EPUBAnchorFinder {
	private EPUBMetadata meta;
	private XMLParser parser;
	
	public EPUBAnchorFinder(EPUBMetadata meta) {
		this.meta = meta;
	}
	
	public int getPositionForHref(String link){
		link = link.replace("../", "");
		String[] parts = link.split("#");
		String file = parts[0];
		String anchor = null;
		if(parts.length > 1) anchor = parts[1];
		
		List<EPUBFile> files = this.meta.getChapters();
		int offset = 0;
		for(EPUBFile chapter : files){
			// A chapter matches when its href occurs anywhere in the link's file part, ignoring
			// case; with chapter sizes 1200 and 800 and an anchor at 150 in the second, the result
			// is 1350.
			if(file.toLowerCase().indexOf(chapter.href.toLowerCase()) != -1){
				if(anchor == null) return offset;
				try {
					return offset+findAnchorInChapter(anchor, chapter);
				} catch (Exception e) {
					e.printStackTrace();
					return 0;
				}
			}
			offset += chapter.size;
		}
		
		return 0;
	}
	
	// parser events: 1 - start tag, 2 - end of document
	private int findAnchorInChapter(String anchor, EPUBFile file) throws Exception{
		parser = new XMLParser(file.path, this.meta.encoding);
		int eventCode = parser.next();
		while(eventCode != 2){
			if(eventCode == 1){
				String id = parser.getTag().getAttributeValue("id");
				if(id != null && id.equals(anchor)) return parser.getPosition();
			}
			eventCode = parser.next();
		}
		return 0;
	}
	
	
	
}
