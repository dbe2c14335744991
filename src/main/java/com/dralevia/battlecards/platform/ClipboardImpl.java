/*
 * Copies text to the Android clipboard through libGDX's AndroidClipboard, which inject must create
 * before copy is called.
 */
package com.dralevia.battlecards.platform;

import com.badlogic.gdx.backends.android.AndroidClipboard;
import com.dralevia.battlecards.AndroidLauncher;

public class ClipboardImpl implements IClipboard<AndroidLauncher> {

	AndroidClipboard clipboard;

	@Override
	public void copy(String text) {
		clipboard.setContents(text);
	}

	@Override
	public void inject(AndroidLauncher application) {
		clipboard = new AndroidClipboard(application);
	}

	@Override
	public void dispose() {

	}
}
