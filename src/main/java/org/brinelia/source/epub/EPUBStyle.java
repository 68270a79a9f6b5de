/*
 * Turns the declaration body of one CSS rule into typed style fields, and combines such styles.
 * The two-argument constructor stores the selector name and runs processBody, which splits the
 * body into property/value pairs and passes each to processValue. processValue fills the fields
 * and reads colors through getColor, which tries HTMLColors names before hex. Fields the rule does
 * not set stay null, or -1 for the three colors, and inheritFromStyle and merge rely on that to
 * copy only what the other style set.
 */
package org.brinelia.source.epub;

import org.brinelia.managers.DensityManager;
import org.brinelia.objects.BookStyle;
import org.brinelia.utils.Utils;

public class EPUBStyle {
	public static final Integer FLOAT_LEFT=1; 
	public static final Integer FLOAT_RIGHT=2;
	
	public String fontFamily;
	public EPUBFont font;
	public Float size;
	/**
	 * -1 means unset. inheritFromStyle and merge skip -1, and getColor returns -1 for any value it
	 * cannot read.
	 */
	public int color=-1, bgColor=-1, borderColor=-1;
	public Integer borderWidth;
	public Boolean bold, italic, underline, strikeout;
	public Integer paddingLeft, paddingRight, paddingTop, paddingBottom;
	public String name;
	public Integer alignment;//BookStyle.ALIGNMENT_CENTER, ALIGNMENT_LEFT or ALIGNMENT_RIGHT	
	public Integer floatValue;
	
	public EPUBStyle(){
		
	}
	
	public EPUBStyle(String name, String body){
		this.name = name;
		processBody(body);
	}
	
	/**
	 * Three ways to match: exact, with every dot removed (selector .note matches note), or as a
	 * suffix (selector p.note matches note). A null class name never matches.
	 */
	public boolean acceptName(String className){
		if(className==null) return false;
		return
			name.equals(className)			
			||
			name.replaceAll("[.]", "").equals(className)
			||
			name.endsWith(className)			
		;
	}
	
	/**
	 * Text before ':' becomes the lowercased, trimmed property, and text before ';' becomes the
	 * value, paired with the last property seen. For "color: Red; font-size: 2em" this calls
	 * processValue("color","red") on the ';' and ("font-size","2em") in the final flush.
	 */
	private void processBody(String body){		
		StringBuffer sb = new StringBuffer();		
		String property="";
		for(int i=0; i<body.length();i++){
			char c = body.charAt(i);
			if(c==':'){
				property = sb.toString().toLowerCase().trim(); sb = new StringBuffer();				
			} else if(c==';'){
				String value = sb.toString().toLowerCase().trim(); sb = new StringBuffer();				
				processValue(property, value);
			} else {
				sb.append(c);
			}
		}
		// Flushes the final declaration, which need not end with ';'; after a ';' nothing is left.
		String value = sb.toString().toLowerCase().trim();		
		if (value.length() > 0)
			processValue(property, value);		
	}
	
	/**
	 * Property tests are mostly substring checks tried in order, so the first match wins;
	 * properties matching none are ignored.
	 */
	private void processValue(String property, String value){		
		if(property.toLowerCase().indexOf("font-family")>-1){			
			fontFamily = stripValue(value);							
		} else if(property.indexOf("font-style")>-1){
			italic = (value.indexOf("italic")>-1);
		} else if(property.indexOf("font-weigh")>-1){
			bold = (value.indexOf("normal")==-1);
		} else if(property.indexOf("font-size")>-1){
			// Each unit branch falls back to size 1 when the number left after stripping the unit
			// won't parse; em values are kept as given, so 1.5em gives 1.5.
			if (value.contains("em")) {
				value = value.replace("em", "");

				try{
					size = (float)Double.parseDouble(value);
				} catch (Exception e) {
					size = 1f;
				}
			} else if(value.contains("pt")) {
				value = value.replace("pt", "");
				
				try{
					int pt = Integer.parseInt(value);
					
					// Points become inches at 72 per inch, then multiples of 0.12 inch: 12pt gives
					// 0.1667 / 0.12, about 1.39.
					float inches = pt / 72.0f;
					
					size = inches / 0.12f;
				}catch(Exception e){
					size = 1f;
				}
			} else {				
				// Anything without em or pt is read as pixels, with px optional, so a value equal
				// to DensityManager's pixel count for 0.12 inch gives size 1.
				value = value.replace("px", "");
				
				try {
					int px = Integer.parseInt(value);
					
					size = px / DensityManager.getPixelsForInch(0.12f);
				} catch (Exception e) {
					size = 1f;
				}
			}
		} else if(property.indexOf("text-align")>-1){
			if(value.contains("center")){
				this.alignment = BookStyle.ALIGNMENT_CENTER;				
			} else if(value.contains("right")){
				this.alignment = BookStyle.ALIGNMENT_RIGHT;
			} else if(value.contains("left")){
				this.alignment = BookStyle.ALIGNMENT_LEFT;
			}			
		} else if(property.equals("color")){
			color = getColor(value);
		} else if(property.indexOf("background-color")>-1){
			bgColor = getColor(value);
		} else if(property.indexOf("float")>-1){
			// Only the exact value left gives FLOAT_LEFT; every other value gives FLOAT_RIGHT.
			floatValue = value.equals("left")?FLOAT_LEFT:FLOAT_RIGHT;
		} else if(property.indexOf("border")>-1){
			// Tokens containing px set borderWidth, and the first other token getColor can read
			// sets borderColor. For "1px solid red": width 1, solid reads as -1 so the slot stays
			// open, and red gives 0xff0000.
			String[] values = value.split(" ");
			for(String token:values){
				if(token.contains("px")){
					token = token.replace("px", "");
					try{
						borderWidth=Integer.parseInt(token);
					} catch(Exception e){
						
					}
				} else if (borderColor == -1) {
					borderColor = getColor(token);
				}
			}			
		} 
	}
	
	/**
	 * Named colors come first, then hex with an optional # and three-digit shorthand doubled: #abc
	 * becomes aabbcc, read as 0xaabbcc.
	 */
	private int getColor(String value){
		int color = HTMLColors.getColor(value);
		if (-1 == color) {
			value = value.replace("#", "");
			if (value.length() == 3) {
				String newValue = "";
				for (int i = 0; i < 3; i++) {
					newValue += value.charAt(i) + "" + value.charAt(i);
				}
				value = newValue;
			}
			try {
				color = Integer.parseInt(value, 16);
			} catch (Exception e) {
			}
		}
		return color;
	}
	
	/**
	 * All double quotes are removed if the value starts with one, then all single quotes if it
	 * then starts with one; values not starting with a quote come back unchanged.
	 */
	private String stripValue(String value){
		if(value.startsWith("\"")){
			value = value.replaceAll("[\"]", "");
		}
		if(value.startsWith("'")){
			value = value.replaceAll("[']", "");
		}
		return value;
	}
	
	@Override
	public String toString(){
		return "name: "+name+"\n"+
		"font-family: "+fontFamily+"\n"+
		"bold: "+bold+"\n"+
		"italic: "+italic+"\n"+
		"size: "+size+"\n"+ 
		"alignment: "+alignment+"\n"+
		"bgColor: "+bgColor+"\n"+
		"border-color: "+borderColor+"\n"+
		"border-width: "+borderWidth + "\n" +
		"float: " + floatValue + "\n";
	}

	/**
	 * Overlays every field the other style set, including an explicit false for the booleans; name
	 * and padding are left alone, and a null style changes nothing.
	 */
	public void inheritFromStyle(EPUBStyle style){
		if(style!=null){
			if (!Utils.isEmpty(style.fontFamily)) {
				this.fontFamily = style.fontFamily;
			}
			if (style.font != null) {
				this.font = style.font;
			}
			if (null != style.size) {
				this.size = style.size;
			}
			if (-1 != style.borderColor) {
				this.borderColor = style.borderColor;
			}
			if (null != style.borderWidth) {
				this.borderWidth = style.borderWidth;
			}			
			if (-1 != style.color) {
				this.color = style.color;
			}
			if (-1 != style.bgColor) {
				this.bgColor = style.bgColor;
			}
			if (null != style.bold) {
				this.bold = style.bold;
			}
			if (null != style.italic) {
				this.italic = style.italic;
			}
			if (null != style.underline) {
				this.underline = style.underline;
			}
			if (null != style.strikeout) {
				this.strikeout = style.strikeout;
			}
			if (null != style.alignment) {			
				this.alignment = style.alignment;
			}	
			if (null != style.floatValue) {			
				this.floatValue = style.floatValue;
			}
		}
	}
	
	public EPUBStyle getCopy(){
		EPUBStyle copy = new EPUBStyle();
		copy.font=font;
		copy.name=name;
		copy.fontFamily=fontFamily;
		copy.size=size;
		copy.borderColor=borderColor;
		copy.borderWidth=borderWidth;
		copy.color=color;
		copy.bgColor=bgColor;
		copy.bold=bold;
		copy.italic=italic;
		copy.underline=underline;
		copy.strikeout=strikeout;
		copy.paddingLeft=paddingLeft;
		copy.paddingRight=paddingRight;
		copy.paddingTop=paddingTop;
		copy.paddingBottom=paddingBottom;
		copy.alignment=alignment;
		copy.floatValue=floatValue;
		return copy;
	}
	
	/**
	 * Like inheritFromStyle, but appends the other name after a space and takes booleans only when
	 * true, so a merged false never clears a bold, italic, underline or strikeout already set.
	 */
	public void merge(EPUBStyle style){
		if(style!=null){
			name += " "+style.name;
			if(!Utils.isEmpty(style.fontFamily)){
				this.fontFamily=style.fontFamily;
			}
			if(style.font!=null){
				this.font=style.font;
			}
			if(null != style.size){
				this.size=style.size;
			}
			if(-1 != style.borderColor){
				this.borderColor=style.borderColor;
			}
			if(null != style.borderWidth){
				this.borderWidth=style.borderWidth;
			}
			
			if(-1 != style.color){
				this.color=style.color;
			}
			if(-1 != style.bgColor){
				this.bgColor=style.bgColor;
			}
			if(null != style.bold && style.bold){
				this.bold=style.bold;
			}
			if(null != style.italic && style.italic){
				this.italic=style.italic;
			}
			if(null != style.underline && style.underline){
				this.underline=style.underline;
			}
			if(null != style.strikeout && style.strikeout){
				this.strikeout=style.strikeout;
			}		
			if(null != style.alignment){			
				this.alignment=style.alignment;
			}
			if (null != style.floatValue) {			
				this.floatValue = style.floatValue;
			}
		}
	}
}
