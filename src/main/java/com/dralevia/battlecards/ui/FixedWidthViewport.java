/*
 * Keeps the world width fixed and derives the world height from the screen's aspect ratio, so the
 * camera covers the whole screen.
 */
package com.dralevia.battlecards.ui;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.utils.viewport.Viewport;

public class FixedWidthViewport extends Viewport {

    private final float targetWorldWidth;

    public FixedWidthViewport(float targetWorldWidth, OrthographicCamera camera) {
        this.targetWorldWidth = targetWorldWidth;
        this.setCamera(camera);
    }

    @Override
    public void update(int screenWidth, int screenHeight, boolean centerCamera) {
        // A 1080 target on a 1080 by 1920 screen gives 1920, and on 1920 by 1080 it gives 607.5.
        float worldHeight = targetWorldWidth / ((float) screenWidth / (float) screenHeight);

        setWorldSize(targetWorldWidth, worldHeight);
        setScreenBounds(0, 0, screenWidth, screenHeight);
        this.apply(centerCamera);
    }
}
