/*
 * Parses a dotted version string into three integers and compares it with other versions by major,
 * then minor, then revision.
 */
package com.dralevia.battlecards.utils;

import com.badlogic.gdx.utils.GdxRuntimeException;

public class VersionUtil {
	public final int MAJOR;
	public final int MINOR;
	public final int REVISION;

	public VersionUtil(String VERSION) {
		try {
			// Missing parts default to 0, so "1.2" gives 1, 2, 0; a non-numeric part or a null
			// string is rethrown as GdxRuntimeException.
			String[] split = VERSION.split("\\.");
			MAJOR = split.length < 1 ? 0 : Integer.valueOf(split[0]);
			MINOR = split.length < 2 ? 0 : Integer.valueOf(split[1]);
			REVISION = split.length < 3 ? 0 : Integer.valueOf(split[2]);
		} catch (Throwable t) {
			throw new GdxRuntimeException("Invalid version " + VERSION, t);
		}
	}

	public boolean isHigher(VersionUtil versionUtil) {
		return isHigher(versionUtil.MAJOR, versionUtil.MINOR, versionUtil.REVISION);
	}

	/**
	 * Strictly higher means higher-or-equal against the next revision: 1.2.3 is higher than 1.2.2
	 * because 3 >= 2 + 1.
	 */
	public boolean isHigher(int MAJOR, int MINOR, int REVISION) {
		return isHigherEqual(MAJOR, MINOR, REVISION + 1);
	}

	public boolean isHigherEqual(int MAJOR, int MINOR, int REVISION) {
		if (this.MAJOR != MAJOR) {
			return this.MAJOR > MAJOR;
		}

		if (this.MINOR != MINOR) {
			return this.MINOR > MINOR;
		}

		if (this.REVISION < REVISION) {
			return false;
		}

		return true;
	}

	/**
	 * Mirrors isHigher: 1.2.1 is lower than 1.2.2 because 1 <= 2 - 1.
	 */
	public boolean isLower(int MAJOR, int MINOR, int REVISION) {
		return isLowerEqual(MAJOR, MINOR, REVISION - 1);
	}

	public boolean isLowerEqual(int MAJOR, int MINOR, int REVISION) {
		if (this.MAJOR != MAJOR) {
			return this.MAJOR < MAJOR;
		}

		if (this.MINOR != MINOR) {
			return this.MINOR < MINOR;
		}

		if (this.REVISION > REVISION) {
			return false;
		}

		return true;
	}

}
