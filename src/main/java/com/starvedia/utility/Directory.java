/*
 * Removes a file or a folder tree depth first, because a folder can only be deleted once it is
 * empty.
 */
package com.starvedia.utility;

import java.io.File;

public final class Directory {

	private Directory() {
	}

	/**
	 * Deletes a folder with all it holds. Returns true when it is gone.
	 */
	public static boolean remove(File dir) {
		File[] files = dir.listFiles();
		if (files != null)
			for (File f : files)
				remove(f);
		// Also true when the path did not exist to begin with.
		return dir.delete() || !dir.exists();
	}
}
