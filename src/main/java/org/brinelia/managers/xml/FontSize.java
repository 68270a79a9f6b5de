/*
 * Pairs a name with a float value, which is zero until set.
 */
package org.brinelia.managers.xml;

public class FontSize {
    public String name;
    public float value;
}
