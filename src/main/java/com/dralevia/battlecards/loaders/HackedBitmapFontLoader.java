package com.dralevia.battlecards.loaders;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.BitmapFontLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FileTextureData;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.OrderedMap;

/**
 * Bitmap font loader that reads the .fnt file from local storage and can take its pages from a
 * texture atlas.
 */
public class HackedBitmapFontLoader extends AsynchronousAssetLoader<BitmapFont, BitmapFontLoader.BitmapFontParameter> {
	BitmapFont.BitmapFontData data;

	public HackedBitmapFontLoader (FileHandleResolver resolver) {
		super(resolver);
	}

	@Override
	public Array<AssetDescriptor> getDependencies (String fileName, FileHandle file, BitmapFontLoader.BitmapFontParameter parameter) {
		// the font file is always read from local storage
		FileHandle fontFile = Gdx.files.local(file.path().replace(".fnt", "").trim() + ".fnt");
		fileName.trim();

		Array<AssetDescriptor> deps = new Array<AssetDescriptor>();

		// Font data supplied by the caller is used as it is, and no texture dependencies are
		// added.
		if (parameter != null && parameter.bitmapFontData != null) {
			data = parameter.bitmapFontData;
			return deps;
		}

		data = new BitmapFont.BitmapFontData(fontFile, parameter != null && parameter.flip);

		// With an atlas the pages come from it, so the image paths in the .fnt file are not loaded
		// as separate textures.
		if (parameter != null && parameter.atlasName != null)
			deps.add(new AssetDescriptor(parameter.atlasName, TextureAtlas.class));
		else {
			for (String path : data.getImagePaths()) {
				FileHandle resolved = resolve(path);
				TextureLoader.TextureParameter texParams = new TextureLoader.TextureParameter();
				if (parameter != null) {
					texParams.genMipMaps = parameter.genMipMaps;
					texParams.minFilter = parameter.minFilter;
					texParams.magFilter = parameter.magFilter;
				}
				deps.add(new AssetDescriptor(resolved, Texture.class, texParams));
			}
		}

		return deps;
	}

	@Override
	public BitmapFont loadSync (AssetManager manager, String fileName, FileHandle file, BitmapFontLoader.BitmapFontParameter parameter) {
		if (parameter != null && parameter.atlasName != null) {
			TextureAtlas atlas = manager.get(parameter.atlasName, TextureAtlas.class);

			// hack to get the file handles of the atlas textures to sort them by name
			OrderedMap<String, Texture> map = new OrderedMap();
			Array<TextureRegion> regions = new Array<>();

			// Atlas textures are keyed by file name without extension, so pages with the same name
			// collapse into one entry.
			for (Texture texture : atlas.getTextures()) {
				FileHandle fileHandle = ((FileTextureData)texture.getTextureData()).getFileHandle();
				map.put(fileHandle.nameWithoutExtension(), texture);
			}

			// Sorting by name puts the pages in file-name order, and that order is taken to match
			// the font's page indices.
			map.orderedKeys().sort();
			for (ObjectMap.Entry<String, Texture> entry : map) {
				regions.add(new TextureRegion(entry.value));
			}

			// The final true makes the font own and dispose the given regions' textures.
			return new BitmapFont(data, regions, true);
		} else {
			// Looks textures up by the image paths from the .fnt data, which were queued as
			// dependencies in the same form.
			int n = data.getImagePaths().length;
			Array<TextureRegion> regions = new Array<TextureRegion>(n);
			for (int i = 0; i < n; i++)
				regions.add(new TextureRegion(manager.get(data.getImagePath(i), Texture.class)));
			return new BitmapFont(data, regions, true);
		}
	}

	@Override
	public void loadAsync (AssetManager manager, String fileName, FileHandle file, BitmapFontLoader.BitmapFontParameter parameter) {
	}

	static public class BitmapFontParameter extends AssetLoaderParameters<BitmapFont> {
		/** Flips the font vertically if {@code true}. Defaults to {@code false}. */
		public boolean flip = false;
		/** Generates mipmaps for the font if {@code true}. Defaults to {@code false}. */
		public boolean genMipMaps = false;
		/** The TextureFilter to use for minification. Defaults to {@link Texture.TextureFilter#Nearest}. */
		public Texture.TextureFilter minFilter = Texture.TextureFilter.Nearest;
		/** The TextureFilter to use for magnification. Defaults to {@link Texture.TextureFilter#Nearest}. */
		public Texture.TextureFilter magFilter = Texture.TextureFilter.Nearest;
		/** Optional BitmapFontData */
		public BitmapFont.BitmapFontData bitmapFontData = null;
		/** The name of a TextureAtlas to load the font images from. */
		public String atlasName = null;
	}
}
