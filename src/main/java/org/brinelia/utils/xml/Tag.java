/*
 * Holds one parsed markup tag: a lowercased name, an insertion-ordered attribute map filled one
 * key=value token at a time, and public pairing, position and type fields set by the caller.
 * getAttributesString and toString turn it back into text, and toString adds a leading slash when
 * type is 4.
 */
package org.brinelia.utils.xml;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class Tag {
	private String name;
	private Map<String,String> attributes = new LinkedHashMap<String, String>();
	public boolean hasPair = true;
	public int position;
	public int type;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		// A trailing slash is dropped before lowercasing, so "BR/" is stored as "br"; a null name
		// throws.
		if(name.endsWith("/")){
			name= name.substring(0, name.length()-1);
		}
		this.name = name.toLowerCase();
	}
	public Map<String, String> getAttributes() {
		return attributes;
	}
	public void setAttributes(Map<String, String> attributes) {
		this.attributes = attributes;
	}

	public String getAttributesString(){
		StringBuffer sb = new StringBuffer();
		if(getAttributes()!=null){
			Set<String> keys = getAttributes().keySet();

			for(String key:keys){
				String value = getAttributes().get(key).toString();
				// Each pair is written as key='value' plus a space, and the result is trimmed, so
				// {a=1, b=2} gives "a='1' b='2'"; an empty or null map gives an empty string.
				sb.append(key+"='"+value+"' ");
			}
		}

		String value = sb.toString();
		if(sb.length()>0){
			value = value.trim();
		}
		return value;

	}

	public String getAttributeValue(String key){
		return attributes.get(key)!=null?attributes.get(key).toString():null;
	}
	@Override
	public String toString() {
		return "<"+(type==4?"/":"")+getName()+" "+getAttributesString()+">";
	}
	public void addAttribute(String token) {
		// A token with no '=', or with '=' as its first character, adds nothing.
		if(token.indexOf('=')>0){
			if(attributes==null){
				attributes = new LinkedHashMap<String, String>();
			}
			String key = token.substring(0,token.indexOf('=')).trim();

			String value = token.substring(token.indexOf('=')+1).trim();
			// The trailing / or ? is cut before the quotes, so "x"/ becomes "x" and then x.
			if(value.endsWith("/")||value.endsWith("?")){
				value = value.substring(0,value.length()-1);
			}
			if(value.startsWith("'")||value.startsWith("\"")){
				value = value.substring(1);
			}
			if(value.endsWith("'")||value.endsWith("\"")){
				value = value.substring(0,value.length()-1);
			}
			attributes.put(key.toLowerCase(), value);
		}
	}
	public boolean hasAttributes() {
		return attributes!=null && !attributes.isEmpty();
	}
}
