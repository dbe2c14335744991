package com.dralevia.battlecards.device;

import android.os.Bundle;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.dralevia.battlecards.R;
import com.jalrivik.jwise.JWise;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * Temporary proof that the device stand-ins (EGL, GPU shadow, GL thread driver, jwise library) start a libGDX
 * AndroidApplication under Robolectric, with a trivial listener instead of the game. Drop it once the game's
 * own start test exists.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceStandInsProofTest {

    /** Test-only activity, not in the manifest. */
    public static class ProofActivity extends AndroidApplication {
        final ProofListener listener = new ProofListener();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            initialize(listener, new AndroidApplicationConfiguration());
        }
    }

    static class ProofListener extends ApplicationAdapter {
        int created, rendered, touched;
        SpriteBatch batch;
        Texture texture;

        @Override
        public void create() {
            created++;
            batch = new SpriteBatch();
            Pixmap pixmap = new Pixmap(8, 8, Pixmap.Format.RGBA8888);
            pixmap.setColor(Color.RED);
            pixmap.fill();
            texture = new Texture(pixmap);
            pixmap.dispose();
            Gdx.input.setInputProcessor(new InputAdapter() {
                @Override
                public boolean touchDown(int x, int y, int pointer, int button) {
                    touched++;
                    return true;
                }
            });
        }

        @Override
        public void render() {
            rendered++;
            Gdx.gl.glClearColor(0, 0, 0, 1);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
            batch.begin();
            batch.draw(texture, 10, 10);
            batch.end();
        }
    }

    @Test
    public void startsDrawsAndTakesTouches() {
        GlThread<ProofActivity> gl = GlThread.start(ProofActivity.class);
        gl.frames(3);
        gl.touch(20, 30);
        ProofListener listener = gl.activity.listener;
        assertEquals(1, listener.created);
        assertEquals(5, listener.rendered);
        assertEquals(1, listener.touched);
        assertTrue(listener.batch.getShader().isCompiled());
        assertNotEquals(0, listener.texture.getTextureObjectHandle());
        assertTrue(Gdx.graphics.getWidth() > 0 && Gdx.graphics.getHeight() > 0);
        assertEquals("Battle Cards", gl.activity.getString(R.string.app_name));
    }

    @Test
    public void jwiseLibraryLoads() {
        JWise jwise = JWise.Instance();
        jwise.loadBank("Init.bnk");
        jwise.postEvent("Play_Proof", 1);
        jwise.setRTPCValue("Volume", 0.5f, 1);
        assertEquals(1000000000L, jwise.performanceFrequency());
        assertTrue(jwise.performanceCounter() > 0);
    }
}
