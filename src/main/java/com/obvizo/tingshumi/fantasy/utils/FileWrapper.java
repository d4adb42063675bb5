/*
 * Wraps a File so that files can be sorted by name: compareTo compares the two File.getName values
 * and reduces the String.compareTo result to -1, 0 or 1.
 */
package com.obvizo.tingshumi.fantasy.utils;

import java.io.File;

class FileWrapper implements Comparable<Object> {
	private File file;

	public FileWrapper(File file) {
		this.file = file;
	}

	@Override
	public int compareTo(Object o) {
		assert (o instanceof FileWrapper);
		FileWrapper castObj = (FileWrapper) o;
		return file.getName().compareTo(castObj.getFile().getName()) > 0 ? 1
				: (file.getName().compareTo(castObj.getFile().getName()) < 0 ? -1
						: 0);
	}

	public File getFile() {
		return file;
	}
}
