package com.dralevia.battlecards;

import com.badlogic.gdx.Gdx;

/**
 * Finds a media pack by name: a pack already unpacked under media-cache is loaded from there,
 * otherwise it is downloaded as "<name>.zip" from the media host.
 */
public class ResourcePackService {

	public void fetchResourcePack(String name) {
		ResourcePack resourcePack = new ResourcePack();
		resourcePack.name = name;
		// Example: name "forest" is fetched as "forest.zip".
		resourcePack.resourcePath = name + ".zip";
		// Resources writes version.json only after a pack was unpacked, so it marks a cached pack.
		boolean cached = Gdx.files.local("media-cache/" + name + "/version.json").exists();
		// A pack whose unpacking stopped before version.json was written counts as not cached and
		// is downloaded again.
		BattleCards.API().Resources().fetchMediaPack(resourcePack, cached);
	}

	/**
	 * Saved as the pack's version.json, so it stays a plain Json object.
	 */
	public static class ResourcePack {
		public String name;
		public String resourcePath;
	}
}
