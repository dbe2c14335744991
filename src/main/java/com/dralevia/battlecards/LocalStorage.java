/*
 * Wraps one libGDX Preferences object. Getters fall back to the caller's default, and setters stay
 * in memory until save.
 */
package com.dralevia.battlecards;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

/**
 * The game's saved settings: the libGDX preferences file "battlecards". Values are written with
 * set and kept only after save.
 */
public class LocalStorage {

	/**
	 * Opened when the object is built, so Gdx.app must already exist; BattleCards.create builds
	 * this first.
	 */
	private final Preferences preferences = Gdx.app.getPreferences("battlecards");

	public Preferences get() {
		return preferences;
	}

	public boolean has(String key) {
		return preferences.contains(key);
	}

	public String get(String key, String defaultValue) {
		return preferences.getString(key, defaultValue);
	}

	public boolean get(String key, boolean defaultValue) {
		return preferences.getBoolean(key, defaultValue);
	}

	public int getInteger(String key, int defaultValue) {
		return preferences.getInteger(key, defaultValue);
	}

	public void set(String key, String value) {
		preferences.putString(key, value);
	}

	public void set(String key, boolean value) {
		preferences.putBoolean(key, value);
	}

	public void set(String key, int value) {
		preferences.putInteger(key, value);
	}

	/**
	 * flush writes every put made since the last save.
	 */
	public void save() {
		preferences.flush();
	}
}
