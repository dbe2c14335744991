/*
 * Resolves a name to the file in local storage when one exists, and otherwise to the internal
 * file, so a local copy overrides the packaged asset at the same path.
 */
package com.dralevia.battlecards.loaders;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;

public class FallbackFileHandleResolver implements FileHandleResolver {
    @Override
    public FileHandle resolve (String fileName) {
        FileHandle local = Gdx.files.local(fileName);
        if(local.exists()) {
            return local;
        }
        return Gdx.files.internal(fileName);
    }

}
