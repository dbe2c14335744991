/*
 * Central asset store for the game, covering startup loading and downloadable media packs. On
 * first launch for a given asset version and language, it rasterizes fonts and packs raw images
 * into atlas files in a local cache. It then queues those atlases, fonts, particle effects and
 * Spine skeletons on an AssetManager, which update() advances a time slice per frame while driving
 * the splash progress bar. When loading finishes, storeLoadedAssets builds the skins, the label,
 * text field and select box styles, and the lookup maps that the getters and obtain*Drawable
 * methods serve, applying a "scale-" naming convention for enlarged nine-patches. Media packs use
 * a second AssetManager: fetchMediaPack unzips off-thread, startLoadMediaPackFiles queues the
 * files, and updateAdditionalLoaders stores them and fires an event. The expected order is
 * constructor, generateTexturePacksIfNotExist, loadSplashAssets, load, then update every frame;
 * most getters return null before storeLoadedAssets has run.
 */
package com.dralevia.battlecards;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.BitmapFontLoader;
import com.badlogic.gdx.assets.loaders.TextureAtlasLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.PixmapPacker;
import com.badlogic.gdx.graphics.g2d.PixmapPackerIO;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.Pool;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.dralevia.battlecards.events.EventManager;
import com.dralevia.battlecards.events.MediaPackLoaded;
import com.dralevia.battlecards.loaders.BvbJsonLoader;
import com.dralevia.battlecards.loaders.FallbackFileHandleResolver;
import com.dralevia.battlecards.loaders.HackedBitmapFontLoader;
import com.dralevia.battlecards.loaders.SkeletonDataLoader;
import com.dralevia.battlecards.loaders.TalosAssetLoader;
import com.dralevia.battlecards.render.ShaderFlags;
import com.dralevia.battlecards.render.ShaderSourceProvider;
import com.dralevia.battlecards.render.SpriteShaderCompiler;
import com.dralevia.battlecards.ui.GameColors;
import com.dralevia.battlecards.ui.Splash;
import com.dralevia.battlecards.utils.BitmapFontWriter;
import com.dralevia.battlecards.utils.HieroReader;
import com.dralevia.battlecards.utils.MediaDownloader;
import com.dralevia.battlecards.utils.ZipUtils;
import com.dralevia.battlecards.utils.bvb.BvbDescriptor;
import com.talosvfx.talos.runtime.ParticleEffectDescriptor;
import lombok.Data;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Resources {

	/**
	 * Root of the generated atlas cache in local storage; getCachePath appends the version and
	 * language below it, and generateTexturePacksIfNotExist deletes this whole root before
	 * regenerating.
	 */
	private static String BASE_CACHE_PATH = "atlas_cache/";
    private Skin gameSkin;
    private TextureAtlas atlas;
    private TextureAtlas uiSpine;
    private TextureAtlas uiAtlas;
    private TextureAtlas arenaAtlas;
    private TextureAtlas arenaPropsAtlas;
    private TextureAtlas battlePassAtlas;
    private TextureAtlas bgAtlas;
    private Skin uiSkin;
    private Skin bgSkin;
    private Splash splash;

    private AssetManager assets;
    /**
     * Set once the main manager reports completion, so update() stores the loaded assets only once
     * and afterwards does nothing until load() resets it.
     */
    private boolean assetsStored;

    /**
     * Media packs keyed by pack name; an entry is added as soon as its files are queued, and its
     * loaded flag is set later by storeAdditionalAssets.
     */
    private ObjectMap<String, MediaPackData> mediaPackDataMap = new ObjectMap<>();
    private AssetManager additionalAssetManager;

    private ObjectMap<String, String> characterIcons = new ObjectMap<>();
    private ObjectMap<String, String> itemIcons = new ObjectMap<>();
    private ObjectMap<String, Label.LabelStyle> gameLabelStyles = new ObjectMap<>();
    private ObjectMap<String, Label.LabelStyle> labelStyles = new ObjectMap<>();
    private ObjectMap<String, TextField.TextFieldStyle> textFieldStyles = new ObjectMap<>();
    private SelectBox.SelectBoxStyle selectBoxStyle = new SelectBox.SelectBoxStyle();
    private ObjectMap<String, ParticleEffectDescriptor> effectDescriptors = new ObjectMap<>();
    private Skin arenaSkin;
    private Skin arenaPropsSkin;
    private Skin battlePassSkin;
    /**
     * One pool per nine-patch name, created lazily by getNinePatch so patches cut from the game
     * atlas can be reused.
     */
    private ObjectMap<String, Pool<PoolableNinePatch>> ninePatchPool = new ObjectMap<>();
    /**
     * Tinted UI drawables keyed by drawable name plus the color's text form, filled by
     * obtainDrawable(String, Color).
     */
    private ObjectMap<String, Drawable> drawableCache = new ObjectMap<>();
    private ObjectMap<String, String> descriptionsMap = new ObjectMap<>();
    /**
     * Font names grouped by pack key as read from fonts/config.inf; the "game" and "ui" groups are
     * also loaded as BitmapFonts and turned into label styles.
     */
    private ObjectMap<String, Array<Object>> fontList = new ObjectMap<>();
    /**
     * Skeletons, skeleton data and bvb descriptors are all keyed by the skeleton file's base name,
     * both for built-in Spine files and for media packs, so a pack can replace a built-in entry
     * with the same name.
     */
    private ObjectMap<String, Skeleton> skeletons = new ObjectMap<>();
    private ObjectMap<String, BvbDescriptor> bvbDescriptors = new ObjectMap<>();
    private ObjectMap<String, SkeletonData> skeletonDataArray = new ObjectMap<>();
    private ObjectMap<String, ShaderProgram> shaderMap = new ObjectMap<>();
    private Label.LabelStyle mainLabelStyle;
	private TextField.TextFieldStyle mainTextFieldStyle;

    /**
     * A single worker thread, so downloaded archives are extracted one after another and never in
     * parallel.
     */
    private final ExecutorService zipExecutorService;
	private Array<String> uiSpineList = new Array<>();
	private Array<String> bvbList = new Array<>();
    private String[] vfxList;
    /**
     * Base names that have a "scale-" prefixed variant in the packed assets; checkIfScaled uses
     * this list to rewrite lookups.
     */
    private Array<String> scaledAssetNames = new Array<>();
    /**
     * Asset version read from the bundled assetVersion file; it forms part of the cache path, so a
     * new version makes generateTexturePacksIfNotExist rebuild the cache.
     */
    private String version;

    /**
     * Reads the bundled configuration files and compiles the vignette shader, so it must run where
     * a GL context exists; the loading itself starts later, in load().
     */
    public Resources () {
    	 FileHandle assetVersionHandler = Gdx.files.internal("assetVersion");
    	 version = assetVersionHandler.readString();
         // Strips carriage returns so a file saved with CRLF endings does not put "\r" into every
         // cache path.
         version = version.replace("\r","");

        characterIcons.put("crab", "ic-crab");
        characterIcons.put("skeletor", "ic-enemy1");
        characterIcons.put("ghost", "ic-ghost");
        characterIcons.put("mage", "ic-mage");
        characterIcons.put("zombie", "ic-zombie");
        characterIcons.put("heal-totem", "ic-totem");

        // loadFontList must fill fontList here, because both cache generation and load() read the
        // "game" and "ui" groups from it.
        descriptionMapFill();
        loadFontList();
        loadShaders();
        registerScaledAssetNames();

        zipExecutorService = Executors.newSingleThreadExecutor();
    }

	public ShaderProgram getShaderProgram (String shaderName) {
		return shaderMap.get(shaderName);
	}

	public MediaPackData getMediaPack(String mediaPackName) {
    	return mediaPackDataMap.get(mediaPackName);
	}

	/**
	 * The pack must already be registered; an unknown name makes get return null and the
	 * dereference throws a NullPointerException.
	 */
	public String getSkeletonForMediaPack (String packName) {
		return mediaPackDataMap.get(packName).skeletonFile.nameWithoutExtension();
	}

	/**
	 * Builds "atlas_cache/<version>/<language>/", so each asset version and language keeps its own
	 * generated atlases and .fnt files.
	 */
	private String getCachePath () {
    	return BASE_CACHE_PATH + version + "/" + BattleCards.API().Lang().getCurrentLanguage().getLanguage() + "/";
	}

    /**
     * Reads assetPaths.txt and records every line that begins with "scale-", so that lookups by
     * the plain name can be redirected to the scaled region.
     */
    private void registerScaledAssetNames () {
	    String assetPathText = Gdx.files.internal("assetPaths.txt").readString();
	    String[] assetPaths = assetPathText.split("\n");

	    for (int i = 0; i < assetPaths.length; i++) {
		    String assetPath = assetPaths[i].replace("\r","");
		    if (assetPath.startsWith("scale-")) {
			    // Drops the 6-character prefix and everything from the first dot onward:
			    // "scale-button.png" becomes "button". Each such line must contain a dot,
			    // otherwise indexOf returns -1 and substring throws.
			    String assetName = assetPath.substring(6, assetPath.indexOf("."));
			    scaledAssetNames.add(assetName);
		    }
	    }
    }

	/**
	 * Compiles the vignette program from the default sprite vertex source and the vignette
	 * fragment source, then registers it under "vignette" for getShaderProgram.
	 */
	private void loadShaders() {
    	ShaderFlags flags = new ShaderFlags();

    	String vignetteCore = "core/vignette";


		ShaderProgram program = SpriteShaderCompiler.getOrCreateShader(vignetteCore,
				ShaderSourceProvider.resolveVertex("core/defaultSprite").readString(),
				ShaderSourceProvider.resolveFragment("core/vignette").readString(), flags);

		shaderMap.put("vignette", program);
	}

    /**
     * Keys are the card names that getCardDescription receives; any other name falls back to "No
     * description".
     */
    private void descriptionMapFill() {
        descriptionsMap.put("frost", "A frozen hero drunk and lost in the land of booze, some say he is sub zeros father, some say it's the opposite");
        descriptionsMap.put("archer", "A brave hero with a bow, except there is now bow, and he isn't very brave... or a hero");
        descriptionsMap.put("knight", "A Knight, A warrior, a friend. Actually he is none of this things, but he'll whoop yo butt butt");
        descriptionsMap.put("skeletor", "A bowman at day, but skeletorr at night! It's tough to be a leader, when your army is lame, but he's trying mkay?");
        descriptionsMap.put("crab", "The first son of Poseidon. It is known to be the mightiest of the monsters and king of the underwater");
        descriptionsMap.put("ghost", "Lame and small with only 1dp and 1hp. But unlike you, ghost has a soul! I mean.. it's in the name..");
        descriptionsMap.put("potion", "A health potion to increase your health by 4HP points");
        descriptionsMap.put("empty", "Nothing to see here... move along, this is an empty tile.  Jeez");
        descriptionsMap.put("mage", "The archmage of the shroom land is here to die for you and drop A LOT OF very good LOOT");
        descriptionsMap.put("zombie", "When a ghost dies it comes back as a zombie, hungry for brains, and happy for some attention");
        descriptionsMap.put("improve-potion", "Gain DP, MAX HP and HP.. .I mean what else do you want, get high on this stuff");
        descriptionsMap.put("poison", "It's a pointson, you drink it, you loose HP, you do it all day - you ded");
        descriptionsMap.put("sword", "Equip a low durability basic sword to gain +2dp for 5 hits");
        descriptionsMap.put("sword-gold", "The one and only holy smiter of the evil, poker of the dead. +4dp for 2 turns");
        descriptionsMap.put("bow", "Equip a bow that does not add to melee damage, but will shoot every 2 seconds to a random enemy nearby");
        descriptionsMap.put("ice-cube", "Freeze your enemy for 6 seconds and have some zen time. Can't damage them while they are frozen");
        descriptionsMap.put("heal-totem", "heals it's owner by 1 every 3 seconds");
    }

    /**
     * Loads the logo straight from internal files, so unlike the rest of the splash assets it does
     * not depend on the generated cache.
     */
    public void loadCompanyLogo() {
    	splashAssets.companyLogo = new Texture(Gdx.files.internal("splash/dralevia-logo.png"));
    }

    /**
     * Holds what the splash screen needs before the main AssetManager has finished: the splash
     * atlas and skin, the background, the logo and two label styles.
     */
    public class SplashAssets {
		public TextureAtlas atlas;
		public Texture background;
		public Skin skin;
		public Label.LabelStyle font;
		public Label.LabelStyle smallFont;
		public Texture companyLogo;
	}

    public SplashAssets splashAssets = new SplashAssets();

    /**
     * Reads splash.atlas and its fonts from the local cache, so generateTexturePacksIfNotExist
     * must already have produced them for the current version and language.
     */
    public void loadSplashAssets() {

    	splashAssets.atlas = new TextureAtlas(Gdx.files.local(getCachePath() + "splash.atlas"));
    	splashAssets.background = new Texture(Gdx.files.internal("splash/splashbg.png"));
		// Both splash fonts draw their glyphs from the atlas's first page texture, so the packer
		// must have fitted the splash fonts and images onto a single page.
		TextureRegion fontRegion = new TextureRegion(splashAssets.atlas.getTextures().first());
		BitmapFont newFont = new BitmapFont(Gdx.files.local(getCachePath() + "fnt/splash.fnt"), fontRegion);

		BitmapFont newFont30 = new BitmapFont(Gdx.files.local(getCachePath() + "fnt/splash30-flat.fnt"), fontRegion);

		scaleFontBack(newFont);
		scaleFontBack(newFont30);

		splashAssets.font = new Label.LabelStyle();
		splashAssets.font.font = newFont;

		splashAssets.smallFont = new Label.LabelStyle();
		splashAssets.smallFont.font = newFont30;

		splashAssets.skin = new Skin();
		splashAssets.skin.addRegions(splashAssets.atlas);
	}

    /**
     * Called every frame. It returns at once until load() has created the manager, and again once
     * the loaded assets have been stored.
     */
    public void update() {
    	if (assets == null || assetsStored) {
    		return;
		}
        // update(20) gives the manager about 20 ms of loading per frame and returns true when
        // every queued asset is loaded.
        if (assets.update(20)) {
            // Loading complete
            assetsStored = true;
            storeLoadedAssets();
            splash.update(85);
            splash.reportDoneLoading();
        } else {
            // Update progress bar
            float v = assets.getProgress() * 85;
            // Maps the manager's 0..1 progress onto 0..85 and never reports less than 1; for
            // example, progress 0.5 reports 42.5 and progress 0.004 reports 1.
            if (v < 1) v = 1;
            splash.update(v);
        }
    }

	/**
	 * Advances the media pack manager by about 8 ms per call, and stores its assets only on the
	 * call in which it becomes finished, not on every later call.
	 */
	public void updateAdditionalLoaders() {
		if (additionalAssetManager == null) return;
		if (!additionalAssetManager.isFinished()) {
			additionalAssetManager.update(8);
			if (additionalAssetManager.isFinished()) {
				storeAdditionalAssets();
			}
		}
	}

	/**
	 * For each font name that has a .hiero settings file, it generates a bitmap font from the TTF
	 * that the settings name. Names without a settings file are skipped. The glyphs are rendered
	 * into the shared packer, so they land on the same atlas pages as the pack's images, and a
	 * .fnt descriptor is written to the cache.
	 */
	private void generateBitmapFonts(Array<Object> object, PixmapPacker packer) {
		ObjectMap<FileHandle, FreeTypeFontGenerator> generatorMap = new ObjectMap<>();
		Object[] fontNames = object.toArray();
		for (int i = 0; i < fontNames.length; i++) {
			String name = fontNames[i].toString().trim();

			FileHandle settingsLocation = Gdx.files.internal("fonts/settings/" + name + ".hiero");
			if (!settingsLocation.exists()) continue;

			HieroReader.HieroData hieroData = HieroReader.readConfig(settingsLocation);

			FileHandle fontFile = Gdx.files.internal("fonts/ttf/" + hieroData.fontName + ".ttf");

			// getFontDescale returns 1, so a configured size of 30 stays 30 after rounding.
			hieroData.config.size = Math.round(getFontDescale() * hieroData.config.size);

			// Setting the packer makes the generator put its glyph images into the pack being
			// built rather than into a texture of its own.
			hieroData.config.packer = packer;

			// One generator is created per TTF file and shared, so several sizes of the same face
			// reuse it.
			if (!generatorMap.containsKey(fontFile)) {
				generatorMap.put(fontFile, new FreeTypeFontGenerator(fontFile));
			}

			FreeTypeFontGenerator generator = generatorMap.get(fontFile);
			BitmapFont font = generator.generateFont(hieroData.config);

			FileHandle fileHandle = Gdx.files.local(getCachePath() + "fnt/" + name + ".fnt");

			// The .fnt page name is the font name itself, which lets the font loader resolve its
			// glyph regions by name in the atlas given through atlasName in load().
			String[] pages = {name.toString()};

			BitmapFontWriter.FontInfo info = new BitmapFontWriter.FontInfo();
			info.face = name.toString();

			info.padding = new BitmapFontWriter.Padding(0, 0, 0, 0);

			info.overrideMetrics(font.getData());

			info.size = hieroData.config.size;

			BitmapFontWriter.writeFont(font.getData(), pages, fileHandle, info, packer.getPageWidth(), packer.getPageHeight());
		}
	}

	/**
	 * Parses lines of the form key = "fontA", "fontB" into fontList; a line without "=" still
	 * creates an empty group for its key.
	 */
	private void loadFontList () {
		FileHandle configFile = Gdx.files.internal("fonts/config.inf");
		String txt = configFile.readString();
		String[] lines = txt.split("\n");
		String[] names = new String[lines.length];

		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];

			String[] split = line.split("=");
			names[i] = split[0].trim();

			// The key is stored exactly as written before "=", without trimming, so the lookups by
			// "game" and "ui" require no space before the "=".
			fontList.put(split[0], new Array<>());

			// Only a line with exactly one "=" contributes font names; the quotes and spaces
			// around each comma-separated name are removed.
			if (split.length == 2) {
				String[] fontNames = split[1].split(",");

				for (int j = 0; j < fontNames.length; j++) {
					String fontName = fontNames[j];
					fontName = fontName.replace("\"", "");
					fontName = fontName.trim();
					fontList.get(split[0]).add(fontName);
				}
			}
		}
	}

	/**
	 * Builds the atlas cache for the current version and language unless a marker file shows it
	 * was already built.
	 */
	public void generateTexturePacksIfNotExist () {

		FileHandle handle = Gdx.files.local(getCachePath()).child("marker");
		// The marker is written only after every pack has been saved, so an interrupted run leaves
		// no marker and the next launch rebuilds everything.
		if (handle.exists()) return;

		FileHandle file = Gdx.files.local(BASE_CACHE_PATH);
		// Clears the cache for all versions and languages, not just the current one, before
		// rebuilding.
		file.deleteDirectory();

		Array<String> keys = fontList.keys().toArray();

		String assetPathText = Gdx.files.internal("assetPaths.txt").readString();

		String[] assetPaths = assetPathText.split("\n");

		int ptr = 0;

		// assetPaths.txt is read as consecutive sections: a line naming a fontList key starts a
		// pack, and the image lines after it, up to the next key line, are packed into it. The
		// file must therefore begin with a key line, and the loop makes one pass per key.
		for (int i = 0; i < keys.size; i++) {
			String s = assetPaths[ptr].replace("\r","");

			// The pages are 2048x2048 RGBA8888 with 3 pixels of padding, and fonts are generated
			// first so their glyphs share the pages with the images that follow.
			PixmapPacker packer = new PixmapPacker(2048, 2048, Pixmap.Format.RGBA8888, 3, false);
			generateBitmapFonts(fontList.get(s), packer);

			String rawAssetFolder = "rawAssets/" + s;


			int ptrLook  = ptr+1;

			// Packs each image under its base name, so "rawAssets/ui/button.png" becomes region
			// "button". Each pixmap is disposed as soon as it is packed, because the packer keeps
			// its own copy in its pages.
			while (true) {
				if (ptrLook >= assetPaths.length) {
					break;
				}
				String packName = assetPaths[ptrLook].replace("\r","");

				if (keys.contains(packName, false)) {
					ptr = ptrLook;
					break;
				}
				String localPath = rawAssetFolder + "/" + packName;
				FileHandle packHandle = Gdx.files.internal(localPath);
				Pixmap pix = new Pixmap(packHandle);
				packer.pack(packHandle.nameWithoutExtension(),
						pix);
				pix.dispose();

				ptrLook++;
			}

			TextureAtlas generatedAtlas = packer.generateTextureAtlas(Texture.TextureFilter.MipMapLinearLinear, Texture.TextureFilter.MipMapLinearLinear, false);

			PixmapPackerIO packerIO = new PixmapPackerIO();
			FileHandle descriptorFile = Gdx.files.local(getCachePath() + s + ".atlas");

			try {
				PixmapPackerIO.SaveParameters parameters = new PixmapPackerIO.SaveParameters();
				// Only the "game" pack uses trilinear filtering; every other pack uses
				// MipMapLinearNearest.
				if (s.equals("game")) {
					parameters.minFilter = Texture.TextureFilter.MipMapLinearLinear;
					parameters.magFilter = Texture.TextureFilter.MipMapLinearLinear;
				} else {
					parameters.minFilter = Texture.TextureFilter.MipMapLinearNearest;
					parameters.magFilter = Texture.TextureFilter.MipMapLinearNearest;
				}

				packerIO.save(descriptorFile, packer, parameters);
			} catch (IOException ex) {
				ex.printStackTrace();
			}

			generatedAtlas.dispose();
			packer.dispose();

		}

		handle.writeString("hiya", false);
	}

	/**
	 * Only turns on integer glyph positions.
	 */
	public void scaleFontBack (BitmapFont fontFile) {
		fontFile.setUseIntegerPositions(true);
	}

	/**
	 * Must run after the main manager has finished loading, because every get below expects its
	 * asset to be loaded and load() must already have filled vfxList and uiSpineList. Each asset
	 * path here has to match the one queued in load().
	 */
	public void storeLoadedAssets() {
        atlas = assets.get(getCachePath() + "game.atlas");
        uiSpine = assets.get(getCachePath() + "ui-spine.atlas");
        uiAtlas = assets.get(getCachePath() + "ui.atlas");
        arenaAtlas = assets.get(getCachePath() + "arena.atlas");
        arenaPropsAtlas = assets.get(getCachePath() + "arena-props.atlas");
        battlePassAtlas = assets.get(getCachePath() + "battle-pass.atlas");
        bgAtlas = assets.get("processed/background/background.atlas");
        gameSkin = new Skin();
        gameSkin.addRegions(atlas);

		uiSkin = new Skin();
		uiSkin.addRegions(uiAtlas);

		arenaSkin = new Skin();
		arenaSkin.addRegions(arenaAtlas);

		arenaPropsSkin = new Skin();
		arenaPropsSkin.addRegions(arenaPropsAtlas);

		battlePassSkin = new Skin();
		battlePassSkin.addRegions(battlePassAtlas);

		bgSkin = new Skin();
		// Background regions are registered at skin scale 2, so drawables from bgSkin come out at
		// twice their packed size.
		bgSkin.setScale(2);
		bgSkin.addRegions(bgAtlas);

		Object[] uiArray = fontList.get("ui").toArray();

		for (int i = 0; i < uiArray.length; i++) {
			String s = uiArray[i].toString().trim();
			BitmapFont fontFile = assets.get(getCachePath() + "fnt/" + s + ".fnt");
			scaleFontBack(fontFile);

			Label.LabelStyle newLabelStyle = new Label.LabelStyle();
			newLabelStyle.font = fontFile;
			// Color markup is enabled only for the UI fonts and not for the game fonts below.
			newLabelStyle.font.getData().markupEnabled = true;

			labelStyles.put(s, newLabelStyle);

			TextField.TextFieldStyle newFontStyle = new TextField.TextFieldStyle();
			newFontStyle.font = fontFile;
			newFontStyle.fontColor = Color.WHITE;
			textFieldStyles.put(s, newFontStyle);

		}

		Object[] gameArray = fontList.get("game").toArray();

		for (int i = 0; i < gameArray.length; i++) {
			String s = gameArray[i].toString().trim();
			BitmapFont fontFile = assets.get(getCachePath() + "fnt/" + s + ".fnt");
			scaleFontBack(fontFile);

			Label.LabelStyle newFontStyle = new Label.LabelStyle();
			newFontStyle.font = fontFile;

			gameLabelStyles.put(s, newFontStyle);
		}

		String[] vfxNames = vfxList;
		for (String s : vfxNames) {
			s = s.replace("\r", "");
			ParticleEffectDescriptor effectDescriptor = assets.get("particle/" + s);
			// Removes the last two characters, that is the ".p" extension, so "particle/fire.p" is
			// stored under "fire".
			effectDescriptors.put(s.substring(0, s.length() - 2), effectDescriptor);
		}

		for(String s : uiSpineList) {
			SkeletonData uiSpineData = assets.get("spine/"+s + ".skel");
			Skeleton uiSpineSkeleton = new Skeleton(uiSpineData);
			skeletons.put(s, uiSpineSkeleton);
			skeletonDataArray.put(s, uiSpineData);

			// A bvb descriptor is fetched only for skeletons whose "-bvb.json" companion was
			// queued in load().
			if (bvbList.contains(s, false)) {
				BvbDescriptor uiSpineBvb = assets.get("spine/" + s + "-bvb.json");
				bvbDescriptors.put(s, uiSpineBvb);
			}
		}


		// "selawk30" must be one of the loaded font files, otherwise get throws.
		BitmapFont mainFont = assets.get(getCachePath() + "fnt/selawk30.fnt");

		scaleFontBack(mainFont);

		mainLabelStyle = new Label.LabelStyle();
		mainLabelStyle.font= mainFont;

		mainTextFieldStyle = new TextField.TextFieldStyle();
		mainTextFieldStyle.font = mainFont;

		selectBoxStyle.fontColor = GameColors.BROKEN_WHITE;
		selectBoxStyle.background = obtainDrawable("input-txt-box", GameColors.BROKEN_WHITE);
		// Reads "selawk60" back through the global API, so it must be in the "ui" group;
		// labelStyles was already filled by the UI loop above.
		selectBoxStyle.font = BattleCards.API().Resources().getLabelStyle("selawk60").font;

		selectBoxStyle.scrollStyle = new ScrollPane.ScrollPaneStyle();
		selectBoxStyle.scrollStyle.background = obtainDrawable("input-txt-box", GameColors.BROKEN_WHITE);

		selectBoxStyle.listStyle = new List.ListStyle();
		selectBoxStyle.listStyle.font = BattleCards.API().Resources().getLabelStyle("selawk60").font;
		selectBoxStyle.listStyle.fontColorSelected = GameColors.BROKEN_WHITE;
		selectBoxStyle.listStyle.fontColorUnselected = GameColors.BROKEN_WHITE;
		selectBoxStyle.listStyle.selection = obtainDrawable("dialog-inside-box");
		selectBoxStyle.listStyle.background = obtainDrawable("input-txt-box", GameColors.BROKEN_WHITE);
		// Pads the selection drawable so a highlighted item does not touch its edges.
		selectBoxStyle.listStyle.selection.setTopHeight(10);
		selectBoxStyle.listStyle.selection.setLeftWidth(20);
		selectBoxStyle.listStyle.selection.setRightWidth(20);
		selectBoxStyle.listStyle.selection.setBottomHeight(20);

    }

    /**
     * Creates fresh managers and queues every startup asset; nothing is loaded here, because the
     * work happens in update(). The custom loaders are set before any load call so each asset type
     * is read by them.
     */
    public void load(Splash splash) {
        this.splash = splash;
        assetsStored = false;

        // Create & set the asset manager and it's asset loaders
        assets = new AssetManager();
        additionalAssetManager = new AssetManager();

        additionalAssetManager.setLoader(ParticleEffectDescriptor.class, new TalosAssetLoader(new FallbackFileHandleResolver()));
        additionalAssetManager.setLoader(SkeletonData.class, new SkeletonDataLoader(new FallbackFileHandleResolver()));
	    additionalAssetManager.setLoader(BvbDescriptor.class, new BvbJsonLoader(new FallbackFileHandleResolver()));
	    additionalAssetManager.setLoader(TextureAtlas.class, new TextureAtlasLoader(new FallbackFileHandleResolver()));

	    assets.setLoader(ParticleEffectDescriptor.class, new TalosAssetLoader(new FallbackFileHandleResolver()));
	    assets.setLoader(BitmapFont.class, new HackedBitmapFontLoader(new FallbackFileHandleResolver()));
	    assets.setLoader(SkeletonData.class, new SkeletonDataLoader(new FallbackFileHandleResolver()));
	    assets.setLoader(BvbDescriptor.class, new BvbJsonLoader(new FallbackFileHandleResolver()));
	    assets.setLoader(TextureAtlas.class, new TextureAtlasLoader(new FallbackFileHandleResolver()));

        assets.load(getCachePath() + "game.atlas", TextureAtlas.class);

        assets.load(getCachePath() + "ui-spine.atlas", TextureAtlas.class);

        assets.load(getCachePath() + "ui.atlas", TextureAtlas.class);
        assets.load(getCachePath() + "arena.atlas", TextureAtlas.class);
        assets.load(getCachePath() + "arena-props.atlas", TextureAtlas.class);
        assets.load(getCachePath() + "battle-pass.atlas", TextureAtlas.class);
        assets.load("processed/background/background.atlas", TextureAtlas.class);

		BitmapFontLoader.BitmapFontParameter params = new BitmapFontLoader.BitmapFontParameter();
		// Fonts resolve their glyph pages from the atlas of their group: game fonts from
		// game.atlas, UI fonts from ui.atlas.
		params.atlasName = getCachePath() + "game.atlas";

		BitmapFontLoader.BitmapFontParameter uiParam = new BitmapFontLoader.BitmapFontParameter();
		uiParam.atlasName = getCachePath() + "ui.atlas";

		Object[] gameArray = fontList.get("game").toArray();
		for (int i = 0; i < gameArray.length; i++) {
			String s = gameArray[i].toString().trim();
			assets.load(getCachePath() + "fnt/" + s + ".fnt", BitmapFont.class, params);
		}

		Object[] uiArray = fontList.get("ui").toArray();
		for (int i = 0; i < uiArray.length; i++) {
			String s = uiArray[i].toString().trim();
			assets.load(getCachePath() + "fnt/" + s + ".fnt", BitmapFont.class, uiParam);
		}

		FileHandle vfxFiles = Gdx.files.internal("particlePaths.txt");
		String vfxText = vfxFiles.readString();
		vfxList = vfxText.split("\n");

		TalosAssetLoader.EffectParameter parameter = new TalosAssetLoader.EffectParameter();
		parameter.atlasName = getCachePath() + "game.atlas";



		TalosAssetLoader.EffectParameter uiParticle = new TalosAssetLoader.EffectParameter();
		uiParticle.atlasName = getCachePath() + "ui.atlas";

		// Effects whose file name starts with "particle-ui" take their textures from ui.atlas, and
		// all others take them from game.atlas.
		for (String s : vfxList) {
			s = s.replace("\r", "");
			if (s.startsWith("particle-ui")) {
				assets.load("particle/" + s, ParticleEffectDescriptor.class, uiParticle);
			} else {
				assets.load("particle/" + s, ParticleEffectDescriptor.class, parameter);
			}
		}

	    FileHandle uiSpineFiles = Gdx.files.internal("spinePaths.txt");
	    String uiSpineText = uiSpineFiles.readString();

	    SkeletonDataLoader.SkeletonDataParameter skeletonDataParameter = new SkeletonDataLoader.SkeletonDataParameter();
	    BvbJsonLoader.BvbParameter bvbParameter = new BvbJsonLoader.BvbParameter();
	    skeletonDataParameter.atlasName = getCachePath() + "ui-spine.atlas";
	    // UI skeletons are loaded at scale 2 with their regions taken from ui-spine.atlas.
	    skeletonDataParameter.scale = 2f;
	    String[] result = uiSpineText.split("\n");

	    for (String pathText : result) {
		    pathText = pathText.replace("\r", "");
	    	FileHandle fileHandle = Gdx.files.internal("spine/" + pathText);

	    	if (fileHandle.extension().equals("skel")) {
	    		assets.load(fileHandle.path(), SkeletonData.class, skeletonDataParameter);
			    uiSpineList.add(fileHandle.nameWithoutExtension());
		    } else if (fileHandle.extension().equals("json") && fileHandle.nameWithoutExtension().endsWith("bvb")) {
	    		String name = fileHandle.nameWithoutExtension();

	    		// Removes the 4-character "-bvb" suffix, so "hero-bvb.json" is recorded as "hero"
	    		// and later matched against the skeleton names.
	    		name = name.substring(0, name.length() - 4);
	    		bvbList.add(name);

 			    assets.load(fileHandle.path(), BvbDescriptor.class, bvbParameter);
		    }
	    }
    }

    /**
     * Reverse lookup by identity (the true flag), so only the exact descriptor instance stored in
     * the map is found.
     */
    public String getDescriptorName (ParticleEffectDescriptor effectDescriptor) {
    	return effectDescriptors.findKey(effectDescriptor, true);
    }

    /**
     * Looks in the game atlas only; a missing region is printed and null is returned.
     */
    public TextureRegion getRegion(String region) {

        if((atlas).findRegion(region)==null) {
            System.out.println("REGION NOT FOUND: " + region);
        }

        return atlas.findRegion(region);
    }

    /**
     * Creates the pool for a name on first use, then obtains an instance from it, which is either
     * a freed one or a new patch cut from the game atlas.
     */
    public NinePatch getNinePatch(final String patchName) {
		Pool<PoolableNinePatch> ninePatchPool = this.ninePatchPool.get(patchName);
		if (ninePatchPool == null) {
			ninePatchPool = addNinePatchPool(patchName);
		}

		PoolableNinePatch poolableNinePatch = ninePatchPool.obtain();
    	return poolableNinePatch.getNinePatch();
	}

	/**
	 * newObject wraps any failure, such as a name that is not a nine-patch in the atlas, in a
	 * GdxRuntimeException.
	 */
	private Pool<PoolableNinePatch> addNinePatchPool(final String patchName) {
		Pool<PoolableNinePatch> pool = new Pool<PoolableNinePatch>() {
			@Override
			protected PoolableNinePatch newObject() {
				try {
					return new PoolableNinePatch(patchName);
				} catch (Exception e) {
					throw new GdxRuntimeException(e);
				}
			}
		};

		ninePatchPool.put(patchName, pool);
		return pool;
	}

	/**
	 * Wraps a nine-patch so it can be pooled; the pool resets its tint when an instance is freed.
	 */
	private class PoolableNinePatch implements Pool.Poolable {
    	private NinePatch ninePatch;

    	public PoolableNinePatch(String patchName) {
    		ninePatch = atlas.createPatch(patchName);
		}

    	@Override
		public void reset() {
    		ninePatch.setColor(Color.WHITE);
		}

		public NinePatch getNinePatch() {
    		return ninePatch;
		}
	}

	/**
	 * Maps the item name to a region name and then looks it up in the game atlas; an unmapped name
	 * passes null on to getRegion.
	 */
	public TextureRegion getItemIcon(String itemName) {
		return getRegion(itemIcons.get(itemName));
	}

    public Label.LabelStyle getMainLabelStyle() {
	    return mainLabelStyle;
    }

    public TextField.TextFieldStyle getMainTextFieldStyle () {
    	return mainTextFieldStyle;
    }

    public Label.LabelStyle getGameLabelStyle (String name) {
    	return gameLabelStyles.get(name);
    }

    public Label.LabelStyle getLabelStyle (String name) {
    	return labelStyles.get(name);
    }

    public TextField.TextFieldStyle getTextFieldStyle (String name) {
		return textFieldStyles.get(name);
	}

	public SelectBox.SelectBoxStyle getSelectBoxStyle() {
    	return selectBoxStyle;
	}

    public ObjectMap<String, ParticleEffectDescriptor> getDescriptors() {
        return effectDescriptors;
    }

    public ParticleEffectDescriptor getEffectDescriptor(String name) {
    	return effectDescriptors.get(name);
    }

    public String getCardDescription(String s) {
        if (!descriptionsMap.containsKey(s)) {
            return "No description";
        }
        return descriptionsMap.get(s);
    }

	/**
	 * Background drawables do not go through checkIfScaled, so only a name that already carries
	 * "scale-" is enlarged.
	 */
	public Drawable obtainBgDrawable(String drawable) {
    	Drawable d = bgSkin.getDrawable(drawable);
		return scaleNinePatchBack(d);
    }

	/**
	 * Applies the "scale-" rewrite, prints the name if the region is missing, and returns null in
	 * that case.
	 */
	public TextureRegion getUIRegion(String region) {
    	String name = checkIfScaled(region);

		if(uiAtlas.findRegion(name)==null) {
			System.out.println(name);
		}

		return uiAtlas.findRegion(name);
	}

	public TextureRegion getBattlePassRegion(String region) {
		String name = checkIfScaled(region);

		if(battlePassAtlas.findRegion(name)==null) {
			System.out.println(name);
		}

		return battlePassAtlas.findRegion(name);
	}

	/**
	 * For example, "button" becomes "scale-button" if assetPaths.txt listed a scaled version, and
	 * any other name is returned unchanged.
	 */
	private String checkIfScaled(String region) {
		if (scaledAssetNames.contains(region, false)) {
			region = "scale-" + region;
		}
		return region;
	}

	public Drawable obtainGameDrawable(String drawable) {
        return gameSkin.getDrawable(drawable);
    }

    /**
     * Returns the skin's own drawable, so a change to it affects every user; the obtainNewDrawable
     * variants return copies instead.
     */
    public Drawable obtainDrawable(String drawable) {

    	drawable = checkIfScaled(drawable);

		Drawable d = uiSkin.getDrawable(drawable);
		return scaleNinePatchBack(d);
    }

	public Drawable obtainArenaDrawable(String name) {
		name = checkIfScaled(name);

		Drawable d = arenaSkin.getDrawable(name);
		return scaleNinePatchBack(d);
	}

	public Drawable obtainArenaPropsDrawable(String name) {
		name = checkIfScaled(name);

		Drawable d = arenaPropsSkin.getDrawable(name);
		return scaleNinePatchBack(d);
	}

	public Drawable obtainBattlePassDrawable(String name) {
		name = checkIfScaled(name);

		Drawable d = battlePassSkin.getDrawable(name);
		return scaleNinePatchBack(d);
	}

	public Drawable obtainNewDrawable(String drawable) {
    	drawable = checkIfScaled(drawable);

    	Drawable d = uiSkin.newDrawable(drawable);
		return scaleNinePatchBack(d);
	}

	public Drawable obtainNewDrawable(String drawable, Color color) {
    	drawable = checkIfScaled(drawable);

		Drawable d = uiSkin.newDrawable(drawable, color);
		return scaleNinePatchBack(d);
	}

	/**
	 * Tinted copies are cached, so repeated calls with the same name and color return one shared
	 * instance.
	 */
	public Drawable obtainDrawable(String drawable, Color color) {
    	drawable = checkIfScaled(drawable);

		// Color.toString gives the RGBA hex digits, so "input-txt-box" with white becomes the key
		// "input-txt-boxffffffff".
		String name = drawable + color.toString();

		if (drawableCache.containsKey(name)) return drawableCache.get(name);

		Drawable d = uiSkin.newDrawable(drawable, color);

		Drawable newDrawable = scaleNinePatchBack(d);

		drawableCache.put(name, newDrawable);

		return newDrawable;
	}

	/**
	 * Patches that have already been enlarged, so that a patch shared by several drawables is
	 * scaled only once.
	 */
	ObjectSet<NinePatch> scaledPatches = new ObjectSet<>();

	/**
	 * Enlarges only nine-patch drawables whose name contains "scale-", by 1.25 on both axes; for
	 * example, a 20-pixel border becomes 25 pixels. All other drawables are returned untouched.
	 */
	private Drawable scaleNinePatchBack(Drawable d) {
		if (!(d instanceof NinePatchDrawable)) {
			return d;
		}

		NinePatchDrawable nine = ((NinePatchDrawable) d);

		if (!nine.getName().contains("scale-")) {
			return d;
		}

		NinePatch ninePatch = nine.getPatch();

		if (!scaledPatches.contains(ninePatch)) {
			ninePatch.scale(1.25f, 1.25f);
			nine.setPatch(ninePatch);
			scaledPatches.add(ninePatch);
		}


		return d;
	}

	/**
	 * The local path lists files already extracted under media-cache. The remote path downloads
	 * the archive, unzips it on the worker thread and queues it from the render thread.
	 */
	public void fetchMediaPack (ResourcePackService.ResourcePack resourcePack, boolean local) {
		if (local) {
    		FileHandle versionMedia = Gdx.files.local("media-cache/" + resourcePack.name);

    		Array<FileHandle> list = new Array<>(versionMedia.list());
    		startLoadMediaPackFiles(resourcePack, list);
		} else {
			MediaDownloader.downloadMedia(Network.getMediaURL() + resourcePack.resourcePath, new MediaDownloader.DownloadHandler() {
				@Override
				public void complete(byte[] bytes) {
					try {
						String path = "media-cache/" + resourcePack.name;
						FileHandle file = Gdx.files.local(path);
						file.mkdirs();

						// Extract the archive off the main thread, then load the files on it
						zipExecutorService.submit( new Runnable() {
							@Override
							public void run() {
								Array<FileHandle> mediaFiles = ZipUtils.unzip(bytes, path);

								// Queuing on the AssetManager is handed back to the application
								// thread, because the loaded atlases need the GL context.
								Gdx.app.postRunnable(new Runnable() {
									@Override
									public void run() {
										startLoadMediaPackFiles(resourcePack, mediaFiles);
									}
								});
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				@Override
				public void failed() {

				}
			});
		}

	}

	/**
	 * Runs once the media manager is finished. A pack counts as loaded when its skeleton path is
	 * among the manager's assets; it is then stored, flagged so it is not stored twice, and
	 * announced with a MediaPackLoaded event.
	 */
	private void storeAdditionalAssets () {

		Array<String> allAssetNames = additionalAssetManager.getAssetNames();

		for (String mediaPackName : mediaPackDataMap.keys()) {
			MediaPackData mediaPackData = mediaPackDataMap.get(mediaPackName);

			if (mediaPackData.isLoaded()) continue;

			if (allAssetNames.contains(mediaPackData.skeletonFile.path(), false)) {
				mediaPackData.setLoaded(true);
				storeMediaPack(mediaPackData);

				MediaPackLoaded event = EventManager.getInstance().obtainEvent(MediaPackLoaded.class);
				event.packName = mediaPackData.packName;
				EventManager.getInstance().fireEvent(event);
			}
		}

	}

	/**
	 * Sorts the extracted files by extension, records the pack's metadata in version.json and
	 * queues its assets on the media manager.
	 */
	private void startLoadMediaPackFiles(ResourcePackService.ResourcePack resourcePack, Array<FileHandle> fileList) {
		MediaPackData mediaPackData = new MediaPackData();
		mediaPackData.packName = resourcePack.name;

		Array<FileHandle> particleFiles = new Array<>();
		FileHandle textureAtlasFile = null;
		FileHandle skeletonFile = null;
		FileHandle bvbFile = null;
		// If several files share a type, the last one in the list wins; any file matching none of
		// the cases is ignored.
		for (FileHandle fileHandle : fileList) {
			if (fileHandle.extension().equals("skel")) {
				skeletonFile = fileHandle;
			} else if (fileHandle.extension().equals("p")) {
				particleFiles.add(fileHandle);
			} else if (fileHandle.extension().equals("atlas")) {
				textureAtlasFile = fileHandle;
			} else if (fileHandle.nameWithoutExtension().endsWith("-bvb")) {
				bvbFile = fileHandle;
			}
		}

		// A pack without both an atlas and a skeleton is reported and left unregistered.
		if (textureAtlasFile == null || skeletonFile == null) {
			new Exception("Naughty media pack").printStackTrace();
			return;
		}

		String path = "media-cache/" + resourcePack.name;
		FileHandle file = Gdx.files.local(path);
		file.mkdirs();

		FileHandle versionFile = Gdx.files.local(path + File.separator + "version.json");
		versionFile.writeString(new Json().prettyPrint(resourcePack), false);

		additionalAssetManager.load(textureAtlasFile.path(), TextureAtlas.class);
		mediaPackData.setAtlasFile(textureAtlasFile);

		additionalAssetManager.load(skeletonFile.path(), SkeletonData.class);
		mediaPackData.setSkeletonFile(skeletonFile);

		if (bvbFile != null) {
			additionalAssetManager.load(bvbFile.path(), BvbDescriptor.class);
			mediaPackData.setBvbFile(bvbFile);
		}

		TalosAssetLoader.EffectParameter parameter = new TalosAssetLoader.EffectParameter();
		// Particle effects in a pack take their textures from that pack's own atlas.
		parameter.atlasName = textureAtlasFile.path();
		for (FileHandle particleFile : particleFiles) {
			additionalAssetManager.load(particleFile.path(), ParticleEffectDescriptor.class, parameter);
			mediaPackData.getParticleFiles().add(particleFile);
		}

		// Registration happens at queue time, before anything has loaded.
		mediaPackDataMap.put(resourcePack.name, mediaPackData);
	}

	/**
	 * This is true once the files are queued, not once they are loaded; MediaPackData.isLoaded or
	 * the MediaPackLoaded event shows completion.
	 */
	public boolean isMediaLoaded (String pack) {
		return mediaPackDataMap.containsKey(pack);
	}

	@Data
    public class MediaPackData {
    	public String packName;
    	FileHandle atlasFile;
    	TextureAtlas textureAtlas;
    	Array<FileHandle> particleFiles = new Array<>();

    	FileHandle skeletonFile;
    	FileHandle bvbFile = null;
	    boolean loaded = false;
    }

	/**
	 * Copies the loaded pack assets into the shared maps. Particle effects are keyed by base name
	 * without extension, so they can replace built-in entries of the same name.
	 */
	private void storeMediaPack (MediaPackData mediaPackData) {

		TextureAtlas textureAtlas = additionalAssetManager.get(mediaPackData.getAtlasFile().path());

		mediaPackData.setTextureAtlas(textureAtlas);

		SkeletonData mediaSkeletonData = additionalAssetManager.get(mediaPackData.skeletonFile.path());
		Skeleton mediaSkeleton = new Skeleton(mediaSkeletonData);
		skeletons.put(mediaPackData.skeletonFile.nameWithoutExtension(), mediaSkeleton);
		skeletonDataArray.put(mediaPackData.skeletonFile.nameWithoutExtension(), mediaSkeletonData);

		if (mediaPackData.bvbFile != null) {
			BvbDescriptor mediaBvbDescriptor = additionalAssetManager.get(mediaPackData.bvbFile.path());
			bvbDescriptors.put(mediaPackData.skeletonFile.nameWithoutExtension(), mediaBvbDescriptor);
		}

		for (FileHandle particleFile : mediaPackData.particleFiles) {
			ParticleEffectDescriptor descriptor = additionalAssetManager.get(particleFile.path());
			effectDescriptors.put(particleFile.nameWithoutExtension(), descriptor);
		}
	}

	public Skin getUISkin() {
		return uiSkin;
	}

	public AssetManager getAssetManager() {
		return assets;
	}

	public TextureAtlas getUiSpineAtlas() {
		return uiSpine;
	}

	public Skeleton getSkeleton(String skeletonName) {
		return skeletons.get(skeletonName);
	}

	public SkeletonData getSkeletonData(String skeletonName) {
		return skeletonDataArray.get(skeletonName);
	}

	public BvbDescriptor getBvBDescriptor(String skeletonName) {
		return bvbDescriptors.get(skeletonName);
	}

	public TextureAtlas getUIAtlas() {
		return uiAtlas;
	}

	/**
	 * Disposing the managers releases everything they loaded; shutdown stops new archive jobs but
	 * lets a running extraction finish.
	 */
	public void dispose() {
		if (assets != null) {
			assets.dispose();
		}
		if (additionalAssetManager != null) {
			additionalAssetManager.dispose();
		}
		if (zipExecutorService != null) {
			zipExecutorService.shutdown();
		}

		for (ObjectMap.Entry<String, MediaPackData> entry : mediaPackDataMap) {
			TextureAtlas textureAtlas = entry.value.getTextureAtlas();
			if (textureAtlas != null) {
				textureAtlas.dispose();
			}
		}
	}

	/**
	 * Multiplier applied to every configured font size during generation; at 1 the sizes are
	 * unchanged.
	 */
	public float getFontDescale() {
    	return 1f;
	}
}
