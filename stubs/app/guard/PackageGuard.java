/*
 * Stand-in for app.guard.PackageGuard, outside code that no package registry serves. It does the
 * two file look-ups that the app calls, for real, on the file system.
 */
package app.guard;

import java.io.File;

public class PackageGuard {

	/** The file's last-modified time in milliseconds; the gallery sorts by it. */
	public static long getFileTime(File file) {
		return file.lastModified();
	}

	/** The file's length in bytes; exportImage toasts it. */
	public static long getFileSize(File file) {
		return file.length();
	}
}
