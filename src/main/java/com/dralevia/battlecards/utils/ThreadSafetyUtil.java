package com.dralevia.battlecards.utils;

import com.badlogic.gdx.utils.GdxRuntimeException;
import com.dralevia.battlecards.BATTLECARDS_BUILD;

/**
 * TL;DR - Some calls must be run on LibGDX gl thread to avoid bad multithreading access
 */
public class ThreadSafetyUtil {

	private static Thread gdxRenderThread;

	public static void init() {
		// Whichever thread calls init() becomes the reference thread, so it must be called from
		// the render thread.
		gdxRenderThread = Thread.currentThread();
	}

	/**
	 * This must be placed in gdx guarded calls
	 */
	public static void isRunningGdxThread() {
		// Before init() the reference is null, so every call counts as off-thread.
		if (Thread.currentThread() != gdxRenderThread) {
			if (BATTLECARDS_BUILD.isDebugMode()) {
				throw new GdxRuntimeException(
						"This is not ok, bad case of multithreading. Guarded calls must be run on gdx thread");
			} else {
				System.err.println("Dangerous Multithreading warning");
			}
		}
	}
}
