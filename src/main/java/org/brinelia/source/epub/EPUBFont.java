/*
 * Parses the declarations of one @font-face rule into a family, bold and italic flags and a source
 * path, then copies the referenced font file from the book into the app directory at fontPath.
 * isFontForStyle lets EPUBMetadata attach the font to styles with the same family and flags.
 */
package org.brinelia.source.epub;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.brinelia.objects.FileEntity;
import org.brinelia.utils.Utils;

public class EPUBFont {
	public String family;
	public boolean bold;
	public boolean italic;
	public String path;
	public String fontPath;
	
	public EPUBFont(EPUBMetadata meta, String declarations){
		StringBuffer sb = new StringBuffer();
		String property = "";
		// Splits on ':' and ';', so "font-family: Serif; src: url('a.ttf')" gives family "serif"
		// and path "a.ttf".
		for (int i = 0; i < declarations.length(); i++) {
			char c = declarations.charAt(i);
			if(c == ':'){
				property = sb.toString().trim();
				sb = new StringBuffer();
			} else if (c == ';'){
				String value = sb.toString().trim();
				sb = new StringBuffer();
				processValue(property, value);
			} else {
				sb.append(c);
			}
		}
		// The last declaration need not end with ';'.
		if (sb.toString().trim().length() > 0)
			processValue(property, sb.toString().trim());
		copyFont(meta);
	}
	
	private void copyFont(EPUBMetadata meta){
		String appPath = Utils.getAppPath();
		// Only the file name is kept, and an existing file at that path is reused rather than
		// copied again.
		fontPath = appPath+"/"+Utils.getFileName(this.path);
		EPUBFile fontFile = meta.getFileByHref(this.path);
		File out = new File(fontPath);
		// A font the manifest does not hold is not copied.
		if(!out.exists() && fontFile != null){
			try {
				out.createNewFile();
				FileEntity fileEntity = new FileEntity(fontFile.path);
				try (InputStream is = fileEntity.getInputStream(); FileOutputStream fos = new FileOutputStream(out)) {
					byte[] data = new byte[10240 * 10];
					int bytesRead = 0;
					while((bytesRead=is.read(data)) > 0){
						fos.write(data, 0, bytesRead);
					}
					fos.flush();
				} catch (IOException e) {
					// A partial copy is not kept, or it would pass for the font later.
					out.delete();
					e.printStackTrace();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Properties match by substring ignoring case, so "font-weight" matches "font-weigh".
	 */
	private void processValue(String property, String value){
		if(property.toLowerCase().indexOf("font-family") > -1){
			this.family = value.toLowerCase();
		} else if (property.toLowerCase().indexOf("font-style") > -1){
			italic = value.toLowerCase().indexOf("italic") > -1;
		} else if (property.toLowerCase().indexOf("font-weigh") > -1){
			// Bold unless the value contains "normal", so "bold" and "700" both count.
			bold = value.toLowerCase().indexOf("normal") == -1;
		} else if (property.toLowerCase().indexOf("src") > -1){
			// Strips url(, the closing parenthesis and every quote: url("../f.ttf") becomes
			// ../f.ttf.
			if(value.startsWith("url")) value = value.substring(3).trim();
			if(value.startsWith("(")) value = value.substring(1);
			if(value.endsWith(")")) value = value.substring(0, value.length() - 1);
			value = value.replaceAll("[\"]", "");
			value = value.replaceAll("[']", "");
			this.path = value;
		}
	}
	
	@Override
	public boolean equals(Object o){
		EPUBFont f = (EPUBFont)o;
		return f.path.equals(this.path) && f.bold == this.bold && f.italic == this.italic;
	}

	@Override
	public String toString(){
		return "bold: "+bold+"; italic: "+italic+"\n"+path+"\n";
	}

	public boolean isFontForStyle(EPUBStyle style) {
		// A style's missing bold or italic counts as false, and the family must match exactly.
		return 
			style.fontFamily != null && style.fontFamily.equals(this.family) &&
			(style.bold == null ? false : style.bold.booleanValue()) == bold &&
			(style.italic == null ? false : style.italic.booleanValue()) == italic;
	}
}
