package com.dralevia.battlecards.loaders;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.talosvfx.talos.runtime.ParticleEffectDescriptor;

/**
 * Loads a Talos ParticleEffectDescriptor whose images come from a TextureAtlas. getDependencies
 * declares the atlas so the AssetManager loads it first. loadAsync then fetches that atlas, builds
 * the descriptor and parks it in a field until loadSync returns and clears it. A load therefore
 * needs an EffectParameter with atlasName set.
 */
public class TalosAssetLoader extends AsynchronousAssetLoader<ParticleEffectDescriptor, TalosAssetLoader.EffectParameter> {

    private ParticleEffectDescriptor particleEffectDescriptor;

    public TalosAssetLoader (FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public Array<AssetDescriptor> getDependencies (String fileName, FileHandle file, TalosAssetLoader.EffectParameter parameter) {
        Array<AssetDescriptor> array = new Array<AssetDescriptor>();
        // Without an atlas name, nothing is queued, so no atlas is loaded ahead of loadAsync.
        if (parameter != null && parameter.atlasName != null) {
            array.add(new AssetDescriptor(parameter.atlasName, TextureAtlas.class));
        }
        return array;
    }

    @Override
    public void loadAsync (AssetManager manager, String fileName, FileHandle file, TalosAssetLoader.EffectParameter parameter) {
        particleEffectDescriptor = null;
        // The parameter is dereferenced directly here, so a null parameter or missing atlas name
        // stops the load at this point.
        TextureAtlas atlas = manager.get(parameter.atlasName, TextureAtlas.class);
        particleEffectDescriptor = new ParticleEffectDescriptor(file, atlas);
    }

    @Override
    public ParticleEffectDescriptor loadSync (AssetManager manager, String fileName, FileHandle file, TalosAssetLoader.EffectParameter parameter) {
        ParticleEffectDescriptor effect = particleEffectDescriptor;
        // The field is reset so the loader holds no reference to the effect once it has been
        // handed to the manager.
        particleEffectDescriptor = null;
        return effect;
    }


    static public class EffectParameter extends AssetLoaderParameters<ParticleEffectDescriptor> {
        /** The texture atlas the particle effect's images are read from. */
        public String atlasName;
    }
}
