/*
 * Draws one or more regions either as a single image scaled by a Scaling mode or as tiles along
 * one or both axes, cycling through the regions in order. layout calls recalculate to derive tile
 * size, repetition counts and the total block size, then places that block inside the widget by
 * alignment. draw calls validate first so these fields are current, then reads them to place each
 * tile relative to the widget position.
 */
package com.dralevia.battlecards.ui.misc;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.battlecards.BattleCards;

public class RepeatableImage extends Widget {

    private boolean repeatVertically;
    private boolean repeatHorizontally;

    private float imageX, imageY;
    private float imageWidth, imageHeight;
    private float regionWidth, regionHeight;
    private float totalImageWidth, totalImageHeight;

    private Scaling scaling = Scaling.stretch;
    private int align = Align.center;

    // the repetition counts
    private int xRepCount, yRepCount;

    private boolean vignette = false;

    /**
     * Tiles take regions by index modulo the array size, so their order decides the pattern and
     * reverseOrder flips it.
     */
    private Array<TextureRegion> regions = new Array<>();

    private ShaderProgram vignetteShader;

    /**
     * recalculate, the preferred sizes and draw all read regions.first(), so at least one region
     * is expected.
     */
    public RepeatableImage(TextureRegion ... region) {
        regions.addAll(region);

        vignetteShader = BattleCards.API().Resources().getShaderProgram("vignette");
    }


    @Override
    public void layout() {

        // Alignment below uses totalImageWidth and totalImageHeight, so they must be recomputed
        // first.
        recalculate();

        if ((align & Align.left) != 0) {
            imageX = 0;
        } else if ((align & Align.right) != 0) {
            // Offsets are truncated to whole pixels, e.g. width 300 and total 256 give 44 here, or
            // 22 when centred.
            imageX = (int)(getWidth() - totalImageWidth);
        } else {
            imageX = (int)(getWidth() / 2 - totalImageWidth / 2);
        }
        // Y grows upward, so top alignment puts the block's bottom edge at height minus total
        // height.
        if ((align & Align.top) != 0) {
            imageY = (int)(getHeight() - totalImageHeight);
        } else if ((align & Align.bottom) != 0) {
            imageY = 0;
        } else {
            imageY = (int)(getHeight() / 2 - totalImageHeight / 2);
        }
    }

    public void recalculate() {
        // A null first slot leaves all values from the previous layout in place.
        if (regions.first() == null) return;

        regionWidth = regions.first().getRegionWidth();
        regionHeight = regions.first().getRegionHeight();

        imageWidth = regionWidth * getScaleX();
        imageHeight = regionHeight * getScaleY();

        // Counts round up to cover the widget, e.g. 200 / 64 gives ceil(3.125) = 4, and the zero
        // check avoids dividing by a zero tile size.
        xRepCount = imageWidth == 0 ? 0 : (int)Math.ceil(getWidth() / imageWidth);
        yRepCount = imageHeight == 0 ? 0 : (int)Math.ceil(getHeight() / imageHeight);

        Vector2 size = scaling.apply(regionWidth, regionHeight, getWidth(), getHeight());
        // A repeated axis spans whole tiles and can exceed the widget, e.g. 4 × 64 = 256 against
        // 200, which makes centred or right-aligned offsets negative.
        totalImageWidth = repeatHorizontally ? imageWidth * xRepCount : size.x;
        totalImageHeight = repeatVertically ? imageHeight * yRepCount : size.y;
    }

    @Override
    public void draw (Batch batch, float parentAlpha) {
        // Runs layout if the widget was invalidated, so counts and offsets match the current size.
        validate();

        Color color = getColor();
        // Parent alpha is multiplied in so fading a parent group fades the tiles too.
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);

        float x = getX() + imageX;
        float y = getY() + imageY;


        ShaderProgram oldShader = null;
        if (vignette) {
            oldShader = batch.getShader();
            batch.setShader(vignetteShader);
            vignetteShader.setUniformf("res", getWidth(), getHeight());
        }


        if (repeatVertically && repeatHorizontally) {
            for (int i = 0; i < yRepCount; i++) {
                for (int j = 0; j < xRepCount; j++) {
                    // Indices run row by row, e.g. two regions and three columns give 0,1,0 then
                    // 1,0,1.
                    TextureRegion temporaryRegion = regions.get((i * xRepCount + j) % regions.size);
                    batch.draw(temporaryRegion, x + j * imageWidth, y + i * imageHeight, imageWidth, imageHeight);
                }
            }
        } else if (repeatHorizontally) {
            // Horizontal-only tiles keep the single tile height, and totalImageHeight from the
            // scaling is not used here.
            for (int i = 0; i < xRepCount; i++) {
                TextureRegion temporaryRegion = regions.get(i % regions.size);
                batch.draw(temporaryRegion, x + i * imageWidth, y, imageWidth, imageHeight);
            }
        } else if (repeatVertically) {
            for (int i = 0; i < yRepCount; i++) {
                TextureRegion temporaryRegion = regions.get(i % regions.size);
                batch.draw(temporaryRegion, x, y + i * imageHeight, imageWidth, imageHeight);
            }
        } else {
            // Without repetition only the first region is drawn, at the scaled total size.
            batch.draw(regions.first(), x, y, totalImageWidth, totalImageHeight);
        }


        if (oldShader != null) {
            batch.setShader(oldShader);
        }
    }

    /**
     * Argument order is vertical first, then horizontal.
     */
    public void setRepeat (boolean repeatVertically, boolean repeatHorizontally) {
        this.repeatVertically = repeatVertically;
        this.repeatHorizontally = repeatHorizontally;
    }

    public void setRepeatHorizontally (boolean repeatHorizontally) {
        this.repeatHorizontally = repeatHorizontally;
    }

    public void setRepeatVertically(boolean repeatVertically) {
        this.repeatVertically = repeatVertically;
    }

    public void setVignette(boolean vignette) {
        this.vignette = vignette;
    }

    public void reverseOrder() {
        regions.reverse();
    }

    /** Sets how this image should be scaled to fit its bounds. */
    public void setScaling (Scaling scaling) {
        if (scaling == null) throw new IllegalArgumentException("scaling cannot be null.");
        this.scaling = scaling;
        invalidate();
    }


    /** Sets the alignment of the image within the widget bounds. Set to {@link Align#center}, {@link Align#top},
     * {@link Align#bottom}, {@link Align#left}, {@link Align#right}, or any combination of those. */
    public void setAlign (int align) {
        this.align = align;
        invalidate();
    }

    public int getAlign() {
        return align;
    }

    @Override
    public float getPrefWidth () {
        // Preferred size is the unscaled first region, while the minimum of zero below lets a
        // layout shrink the widget freely.
        return regions.first() != null ? regions.first().getRegionWidth(): 0;
    }

    @Override
    public float getPrefHeight () {
        return regions.first() != null ? regions.first().getRegionHeight(): 0;
    }

    @Override
    public float getMinWidth () {
        return 0;
    }

    @Override
    public float getMinHeight () {
        return 0;
    }

    public String toString () {
        String name = getName();
        if (name != null) return name;
        String className = getClass().getName();
        int dotIndex = className.lastIndexOf('.');
        if (dotIndex != -1) className = className.substring(dotIndex + 1);
        // Class names holding '$', such as nested or anonymous subclasses, get an "Image " prefix.
        return (className.indexOf('$') != -1 ? "Image " : "") + className + ": " + regions.first();
    }

    /**
     * These values come from the last layout, and the width and height getters give one scaled
     * tile, not the aligned total.
     */
    public float getImageX() {
        return imageX;
    }

    public float getImageY() {
        return imageY;
    }

    public float getImageWidth() {
        return imageWidth;
    }

    public float getImageHeight() {
        return imageHeight;
    }
}
