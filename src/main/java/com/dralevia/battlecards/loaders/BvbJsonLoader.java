/*
 * Loads a BvbDescriptor from a JSON file in two phases. loadAsync reads and parses the file off
 * the render thread and keeps the result in a field. loadSync then hands that result over and
 * clears the field. Because the result passes through one shared field, each loader instance
 * carries one load at a time, from its loadAsync to the matching loadSync.
 */
package com.dralevia.battlecards.loaders;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.battlecards.utils.bvb.BvbDescriptor;

public class BvbJsonLoader extends AsynchronousAssetLoader<BvbDescriptor, BvbJsonLoader.BvbParameter> {

    private BvbDescriptor bvbDescriptor;

    public BvbJsonLoader (FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public void loadAsync (AssetManager manager, String fileName, FileHandle file, BvbJsonLoader.BvbParameter parameter) {
        // Clears any descriptor left over from an earlier load before parsing starts.
        bvbDescriptor = null;

        String jsonString = file.readString();

        JsonReader reader = new JsonReader();
        JsonValue jsonValue = reader.parse(jsonString);

        bvbDescriptor = new BvbDescriptor(jsonValue);
    }

    @Override
    public BvbDescriptor loadSync (AssetManager manager, String fileName, FileHandle file, BvbJsonLoader.BvbParameter parameter) {
        BvbDescriptor effect = bvbDescriptor;
        // Clearing the field here means the loader does not keep the returned descriptor alive.
        bvbDescriptor = null;
        return effect;
    }

    @Override
    public Array<AssetDescriptor> getDependencies (String fileName, FileHandle file, BvbJsonLoader.BvbParameter parameter) {
        return null;
    }


    public static class BvbParameter extends AssetLoaderParameters<BvbDescriptor> {
        public String atlasName;
    }
}
