/*
 * Accepts a file name only when it ends with the suffix given to the constructor; the match is
 * case-sensitive and the directory is ignored.
 */
package com.obvizo.tingshumi.fantasy.utils;

import java.io.File;
import java.io.FilenameFilter;

public class Filter implements FilenameFilter {
	String filterString;

	public Filter(String fString) {
		filterString = fString;
	}

	@Override
	public boolean accept(File dir, String name) {
		return name.endsWith(filterString);
	}
}
