/*
 * Turns an XML list resource into typed objects. parse walks the pull events and, for each start
 * tag with attributes, passes a name-to-value map to the AtributeParser. Results accumulate in
 * list, so a second parse appends to the first.
 */
package org.brinelia.managers.xml;

import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads a list resource such as <items><item name=".." value=".."/></items>. Each element with
 * attributes becomes one object, built by the given parser, kept in document order.
 */
public class ItemParser<T> {
	private AtributeParser<T> parser;
	private List<T> list = new ArrayList<T>();

	public ItemParser(AtributeParser<T> parser) {
		this.parser = parser;
	}

	public void parse(InputStream inputStream) throws Exception {
		XmlPullParser xml = Xml.newPullParser();
		// A null encoding lets the pull parser detect it from the document.
		xml.setInput(inputStream, null);
		try {
			for (int type = xml.getEventType(); type != XmlPullParser.END_DOCUMENT; type = xml.next()) {
				// Tags without attributes, such as the root, produce nothing.
				if (type == XmlPullParser.START_TAG && xml.getAttributeCount() > 0) {
					Map<String, String> attributes = new HashMap<String, String>();
					for (int i = 0; i < xml.getAttributeCount(); i++) {
						attributes.put(xml.getAttributeName(i), xml.getAttributeValue(i));
					}
					list.add(parser.parse(attributes));
				}
			}
		} finally {
			// The stream is closed even when parsing fails.
			inputStream.close();
		}
	}

	public List<T> getList() {
		return list;
	}
}
