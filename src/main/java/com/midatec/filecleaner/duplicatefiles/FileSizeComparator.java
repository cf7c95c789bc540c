/*
 * Orders files by length, largest first, returning zero for equal lengths, so files of the same
 * size sit next to each other.
 */
package com.midatec.filecleaner.duplicatefiles;

import java.io.File;
import java.util.Comparator;

public class FileSizeComparator implements Comparator<File>
{
	public int compare(File fileOne, File fileTwo) {
		if (fileTwo.length() < fileOne.length())
			return -1;
		
		if (fileTwo.length() > fileOne.length())
			return 1;
		
		return 0;
	}
}
