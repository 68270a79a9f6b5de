/*
 * Version constants: a build number, its display string and a release status.
 */
package org.brinelia.utils;

public class Info {
	public static final int versionNumber    = 1;
	public static final String version       = "1.0.1";
	public static final String status        = "beta";
}
