package com.dralevia.battlecards.loaders;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.attachments.AtlasAttachmentLoader;

/**
 * Reads a binary Spine skeleton (.skel) off the render thread. Attachments come from the atlas
 * named in the parameter, or without one from the atlas beside the skeleton with the same name.
 */
public class SkeletonDataLoader extends AsynchronousAssetLoader<SkeletonData, SkeletonDataLoader.SkeletonDataParameter> {

    /**
     * Holds the result between loadAsync and loadSync; each loadSync is assumed to follow the
     * loadAsync of the same file before another load starts.
     */
    private SkeletonData skeletonData;

    public SkeletonDataLoader (FileHandleResolver resolver) {
        super(resolver);
    }

    private String atlasName (FileHandle file, SkeletonDataParameter parameter) {
        // Example: without a parameter, ui/hero.skel takes its attachments from ui/hero.atlas.
        return parameter != null && parameter.atlasName != null ? parameter.atlasName : file.pathWithoutExtension() + ".atlas";
    }

    @Override
    public Array<AssetDescriptor> getDependencies (String fileName, FileHandle file, SkeletonDataParameter parameter) {
        Array<AssetDescriptor> dependencies = new Array<>();
        // As a dependency, the atlas is loaded before loadAsync, whose manager.get needs it
        // already in the manager.
        dependencies.add(new AssetDescriptor(atlasName(file, parameter), TextureAtlas.class));
        return dependencies;
    }

    @Override
    public void loadAsync (AssetManager manager, String fileName, FileHandle file, SkeletonDataParameter parameter) {
        SkeletonBinary binary = new SkeletonBinary(new AtlasAttachmentLoader(manager.get(atlasName(file, parameter), TextureAtlas.class)));
        // Without a parameter the scale is 1, so lengths keep the file's units.
        binary.setScale(parameter != null ? parameter.scale : 1);
        skeletonData = binary.readSkeletonData(file);
    }

    @Override
    public SkeletonData loadSync (AssetManager manager, String fileName, FileHandle file, SkeletonDataParameter parameter) {
        // The result is handed over and the field cleared, so a later load cannot return it again.
        SkeletonData data = skeletonData;
        skeletonData = null;
        return data;
    }

    public static class SkeletonDataParameter extends AssetLoaderParameters<SkeletonData> {
        /** The texture atlas the skeleton's attachments are read from. */
        public String atlasName;
        /** Factor applied to every length read from the file. */
        public float scale = 1;
    }
}
