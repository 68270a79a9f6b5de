/*
 * Reads an EPUB zip's package file and table of contents into fields the reader queries. extract
 * must run first: it takes the first .opf entry, reads its metadata, manifest and spine, orders
 * chapters by spine with their uncompressed sizes summed into contentSize, builds toc from the
 * first .ncx entry, and last parses every CSS file in the manifest into per-file style sets and
 * one shared font set. getFileByHref and getChapterByHref drop "../" and return the first
 * substring match.
 */
package org.brinelia.source.epub;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.brinelia.objects.FileEntity;
import org.brinelia.utils.Utils;
import org.brinelia.utils.xml.XMLParser;

public class EPUBMetadata {
	private static final String MANIFEST = "manifest";
	private static final Object MANIFEST_ITEM = "item";
	private static final String METADATA = "metadata";
	private static final Object SPINE = "spine";
	private static final Object SPINE_ITEM = "itemref";

	public String id;
	public String lang;
	public String description;
	public List<String> authors = new ArrayList<String>();
	public String title;
	public EPUBFile cover;
	public Charset encoding;
	/**
	 * Size of the book file in bytes, cast to int.
	 */
	public int fileSize;
	
	private List<EPUBFile> chapters;
	private List<EPUBFile> allFiles;

	/**
	 * Spine idrefs in reading order; extract replaces it with an empty list when an NCX file is
	 * found.
	 */
	private List<String> spines;
	private String coverId;
	// Stays empty for a book without an NCX file.
	private List<EPUBChapter> toc = new ArrayList<EPUBChapter>();
	
	/**
	 * Sum of chapter sizes; EPUBAnchorFinder lays chapters out by the same sizes.
	 */
	public int contentSize;
	/**
	 * Style sets keyed by the CSS file's manifest href.
	 */
	private Map<String, Set<EPUBStyle>> styles = new HashMap<String, Set<EPUBStyle>>();

	private Set<EPUBFont> fonts = new HashSet<EPUBFont>();

	public List<EPUBFile> getAllFiles() {
		return allFiles;
	}

	public void setAllFiles(List<EPUBFile> allFiles) {
		this.allFiles = allFiles;
	}

	// parser events: 1 - start tag, 2 - end of document, 4 - end tag
	public void extract(String path) throws Exception {
		File bookFile = new File(path);
		fileSize = (int)bookFile.length();
		
		encoding = Charset.forName("utf-8");
		ZipFile zipFile = new ZipFile(path);
		// The entries are copied so the list outlives the closed zip; later reads open entries
		// through "zipfile:" paths.
		List<ZipEntry> zipEntries = new ArrayList<ZipEntry>(Collections.list(zipFile.entries()));
		zipFile.close();
		String opfFile = null;
		for (ZipEntry entry : zipEntries) {
			if(entry.getName().toLowerCase().endsWith(".opf")) {
				opfFile = entry.getName();
				break;
			}
		}
		// Directory of the package file with its separator, e.g. "OEBPS/content.opf" gives
		// "OEBPS/"; manifest hrefs are resolved against it.
		String opfPath = "";
		if(opfFile.lastIndexOf('/') != -1){
			opfPath = opfFile.substring(0, opfFile.lastIndexOf('/') + 1);
		} else if (opfFile.lastIndexOf('\\') != -1){
			opfPath = opfFile.substring(0, opfFile.lastIndexOf('\\') + 1);
		}
		// Path form "zipfile:<book>,<entry>" handed to XMLParser and FileEntity.
		opfFile = "zipfile:" + path+","+opfFile;
		XMLParser parser = new XMLParser(opfFile, null);
		int eventCode = parser.next();
		allFiles = new ArrayList<EPUBFile>();
		spines = new ArrayList<String>();
		while(eventCode != 2){
			// Each section is read by its own inner loop, which stops on that section's end tag.
			if(eventCode == 1 && parser.getTag().getName().equals(METADATA)){
				//metadata clause
				
				while(eventCode != 2 && 
						!(eventCode == 4 && parser.getTag().getName().equals(METADATA))){
					if(eventCode == 1 && parser.getTag().getName().equals("dc:title")){
						// Each dc field takes the text of the event right after its start tag,
						// trimmed; later values replace earlier ones, except creators, which
						// accumulate.
						parser.next();
						title = parser.getText().trim();
					}
					if(eventCode == 1 && parser.getTag().getName().equals("dc:creator")){
						parser.next();
						authors.add(parser.getText().trim());
					}
					if(eventCode == 1 && parser.getTag().getName().equals("dc:identifier")){
						parser.next();
						id = parser.getText().trim();
					}
					if(eventCode == 1 && parser.getTag().getName().equals("dc:language")){
						parser.next();
						lang = parser.getText().trim();
					}
					if(eventCode == 1 && parser.getTag().getName().equals("dc:description")){
						parser.next();
						description = parser.getText().trim();
					}
					if(eventCode == 1 && parser.getTag().getName().equals("output")){
						try {
							// A missing or unknown charset name throws, and UTF-8 is used instead.
							encoding = Charset.forName(parser.getTag().getAttributeValue("encoding"));
						} catch (Exception e){
							encoding = Charset.forName("utf-8");
						}
					}
					if(eventCode == 1 && parser.getTag().getName().equals("meta")){
						String name = parser.getTag().getAttributeValue("name");
						if(name != null && name.equals("cover")){
							coverId = parser.getTag().getAttributeValue("content");
						}
					}
					eventCode = parser.next();					
				}
			} 
			
			if(eventCode == 1 && parser.getTag().getName().equals(MANIFEST)){
				//parse manifest here
								
				while(eventCode != 2 && 
						!(eventCode == 4 && parser.getTag().getName().equals(MANIFEST))){
					if(eventCode == 1 && parser.getTag().getName().equals(MANIFEST_ITEM)){
						EPUBFile epubFile = new EPUBFile();
						epubFile.id = parser.getTag().getAttributeValue("id");
						epubFile.href = parser.getTag().getAttributeValue("href");
						epubFile.mediaType = parser.getTag().getAttributeValue("media-type");
						epubFile.path = "zipfile:" + path+","+opfPath+epubFile.href;
						allFiles.add(epubFile);
						// cover is set only when coverId was already read, so the metadata section
						// has to come before the manifest.
						if(epubFile.id.equals(coverId)){
							cover = epubFile; 
						}
					}
					eventCode = parser.next();
				}
			}
			if(eventCode == 1 && parser.getTag().getName().equals(SPINE)){
				//parse spine here
				
				while(eventCode != 2 && 
						!(eventCode == 4 && parser.getTag().getName().equals(SPINE))){
					if(eventCode == 1 && parser.getTag().getName().equals(SPINE_ITEM)){
						spines.add(parser.getTag().getAttributeValue("idref"));
					}
					eventCode = parser.next();
				}
			}
			eventCode = parser.next();
		}
		if(this.allFiles .size() == 0 || this.spines.size() == 0) throw new EPUBException("No chapters specified in opf file.");
		//choose here chapters
		chapters = new ArrayList<EPUBFile>();
		// Looping over the spine keeps reading order; an idref with no manifest item is dropped.
		for(String spine : spines){
			for(EPUBFile epubFile : allFiles){
				if(epubFile.id.equals(spine)){
					updateFileSize(epubFile, zipEntries);
					contentSize += epubFile.size;
					chapters.add(epubFile);
					break;
				}
			}
		}
		
		//here find TOC
		String ncxFile = null;
		for (ZipEntry entry : zipEntries) {
			if(entry.getName().toLowerCase().endsWith(".ncx")) {
				ncxFile = entry.getName();
				break;
			}
		}
		if(ncxFile != null){
			
			ncxFile = "zipfile:" + path+","+ncxFile;
			XMLParser ncxParser = new XMLParser(ncxFile, null);
			eventCode = ncxParser.next();
			spines = new ArrayList<String>();
			
			// Placeholder so text or content before the first navpoint has a target; it is never
			// added to toc.
			EPUBChapter chapter = new EPUBChapter();
			toc = new ArrayList<EPUBChapter>();
			int level = 0;
			while(eventCode != 2){
				// The end tag lowers the level before a sibling raises it again: a top entry is 1,
				// its child 2, and the next top entry 1 again.
				if(eventCode == 4 && ncxParser.getTag().getName().equals("navpoint")) level--;
				if(eventCode == 1 && ncxParser.getTag().getName().equals("navpoint")){
					level++;
					chapter = new EPUBChapter();
					chapter.level = level;
					toc.add(chapter);
				}
				if(eventCode == 1 && ncxParser.getTag().getName().equals("text")){
					// Title and href always go to the most recently opened entry.
					chapter.title = extractTagText(ncxParser);
				}
				if(eventCode == 1 && ncxParser.getTag().getName().equals("content")){
					chapter.href = ncxParser.getTag().getAttributeValue("src");
				}
				eventCode = ncxParser.next();
			}
		} 
		// Runs last, once allFiles is complete.
		extractCSS();
	}

	private void extractCSS(){
		for(EPUBFile file : this.allFiles){
			if(file.isCSS()){
				try {
					Set<EPUBStyle> styles = processCSSFile(file);
					this.styles.put(file.href, styles);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private Set<EPUBStyle> processCSSFile(EPUBFile cssFile) throws IOException {
		Set<EPUBStyle> styles = new HashSet<EPUBStyle>();
		FileEntity fileEntity = new FileEntity(cssFile.path);
		InputStream is = fileEntity.getInputStream();
		String content = Utils.getFileContent(is);

		StringBuffer sb = new StringBuffer();
		String selector = "";
		for (int i = 0; i < content.length(); i++) {
			char c = content.charAt(i);
			if(c == '{'){
				selector = sb.toString().trim();
				selector = selector.substring(selector.lastIndexOf(0x0a) + 1);
				sb = new StringBuffer();
			} else if (c == '}'){
				String value = sb.toString().trim();
				sb = new StringBuffer();
				if(selector.contains("@font-face")){
					// Creating the font also copies its file out of the book.
					EPUBFont font = new EPUBFont(this, value);
					fonts.add(font);
				} else if(selector.contains(",")) {
					// A selector list gives one style per name, all sharing the same declarations.
					String[] names = selector.split("[,]");
					for (String name : names) {
						EPUBStyle style = new EPUBStyle(name.trim(), value);
						// Only fonts from @font-face rules read earlier, in this file or a
						// previous one, can be found.
						style.font = getFont(style);
						styles.add(style);
					}
				} else {
					EPUBStyle style = new EPUBStyle(selector, value);
					style.font = getFont(style);
					styles.add(style);	
				}
			} else {
				sb.append(c);
			}
		}
		return styles;
	}
	
	public EPUBChapter getChapterByHref(String href){
		// First toc entry whose href contains the given href.
		href = href.replace("../", "");
		for(EPUBChapter c : toc){
			if(c.href.indexOf(href) != -1){
				return c;
			}
		}
		return null;
	}
	
	public EPUBFile getFileByHref(String href){
		href = href.replace("../", "");
		// First manifest entry, in manifest order, whose href contains the given href.
		for(EPUBFile file : allFiles){
			if(file.href.indexOf(href) != -1){
				return file;
			}
		}
		return null;
	}
	
	private void updateFileSize(EPUBFile epubFile, List<ZipEntry> zipEntries) {
		// Takes the first zip entry whose name contains the href; ZipEntry.getSize gives the
		// uncompressed size, or -1 when unknown, and size stays 0 with no match.
		for(ZipEntry entry : zipEntries){
			if(entry.getName().indexOf(epubFile.href) != -1){
				epubFile.size = (int)entry.getSize();
				break;
			}
		}
	}

	public List<EPUBFile> getChapters() {
		return chapters;
	}

	public List<EPUBChapter> getTableOfContents(){
		return toc;
	}
	
	public List<String> getSpines(){
		return spines;
	}

	// parser events: 4 - end tag, 5 - text
	private String extractTagText(XMLParser parser) {
		try {
			if (parser.getTag().hasPair) {
				String startTag = parser.getTag().getName();
				StringBuffer val = new StringBuffer();
				int eventCode = parser.next();
				while (eventCode != 4
					|| !startTag.equals(parser.getTag().getName())) {
					if (eventCode == 5) {
						String text = parser.getText();
						if(!"".equals(text) && !"\n".equals(text)) val.append(text+" ");
					}
					eventCode = parser.next();
				}
				return val.toString().trim();
			}
		} catch (Exception e) {
			Log.e("FB2Extractor.extractTagText", e.getLocalizedMessage());
		} 
		return "";
	}

	public EPUBFont getFont(EPUBStyle epubStyle){
		// Returns the first match in the set's iteration order, or null.
		for(EPUBFont font : this.fonts){
			if(font.isFontForStyle(epubStyle)) return font;
		}
		return null;
	}

	public Set<EPUBStyle> getStyleSetForPath(String path) {
		// Returns the set for the first key, in map order, that occurs in path, or null if none
		// does.
		Set<String> names = styles.keySet();
		for(String name : names){
			if(path.contains(name)) return styles.get(name);
		}
		return null;
	}
	
}
