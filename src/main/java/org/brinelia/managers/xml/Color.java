/*
 * Pairs a name with an Integer value, which stays null until set.
 */
package org.brinelia.managers.xml;

public class Color {
    public String name;
    public Integer value;
}
