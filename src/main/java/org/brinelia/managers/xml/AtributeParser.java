/*
 * Builds an object of type T from a map of attribute names to string values.
 */
package org.brinelia.managers.xml;

import java.util.Map;

public interface AtributeParser<T> {
    T parse(Map<String, String> atts);
}
