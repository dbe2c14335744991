package com.badlogic.gdx.jnigen;

import java.util.zip.ZipFile;

/** Interface for a class that knows how to map an arbitrary shared library
 * name to the corresponding platform specific one. */
public interface SharedLibraryFinder {
	/**
	 * The ZipFile is the archive the library is read from and may describe a jar, which can change
	 * the expected name.
	 */
	public String getSharedLibraryNameWindows(final String sharedLibName, final boolean x64, final ZipFile isZip);

	/**
	 * The debug flag lets Linux use a separate name for debug builds.
	 */
	public String getSharedLibraryNameLinux(final String sharedLibName, final boolean x64, final boolean debug, final ZipFile isZip);

	public String getSharedLibraryNameMac(final String sharedLibName, final boolean x64, final ZipFile isZip);

	public String getSharedLibraryNameAndroid(final String sharedLibName, final ZipFile isZip);
}
