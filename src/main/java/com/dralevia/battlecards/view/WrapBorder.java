/*
 * Frames the tile grid with four nine-patch border strips that animate in and out, each drawing a
 * dark copy of itself near its resting height. update sizes and places the strips from the grid
 * dimensions and records each resting y, which both the animations and the shadow math read.
 * animIn staggers the strips through the shared delay field. Touch is disabled so the tiles
 * underneath still get input.
 */
package com.dralevia.battlecards.view;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TransformDrawable;
import com.badlogic.gdx.utils.Align;
import com.dralevia.battlecards.BattleCards;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

public class WrapBorder extends Group {

    Vector2 target = new Vector2();

    private ImageWithYShadow top, left, right, bottom;

    public WrapBorder() {
        setTransform(false);

        setTouchable(Touchable.disabled);

        top = new ImageWithYShadow(BattleCards.API().Resources().getNinePatch("horiz-border-arena"));
        left = new ImageWithYShadow(BattleCards.API().Resources().getNinePatch("vert-border-arena"));
        right = new ImageWithYShadow(BattleCards.API().Resources().getNinePatch("vert-border-arena"));
        bottom = new ImageWithYShadow(BattleCards.API().Resources().getNinePatch("horiz-border-arena"));

        addActor(top);
        addActor(left);
        addActor(right);
        addActor(bottom);
    }

    public void update(int gridSizeX, int gridSizeY, float tileSpacing, float width, float height) {
        setSize(width, height);

        // Fixed art sizes: each column takes 170 pixels of horizontal border that is 37 tall, and
        // each row spans 217 pixels vertically.
        float borderTileWidth = 170;
        float borderTileHeight = 37;
        float verticalBorderTileHeight = 217;

        float finalWidth = borderTileWidth * gridSizeX;

        top.setSize(finalWidth, borderTileHeight);

        float totalWidth = (borderTileWidth + tileSpacing) * gridSizeX;
        float totalHeight = (verticalBorderTileHeight + tileSpacing) * gridSizeY;

        // Centres the grid. With 5 columns, spacing 10 and width 1080, totalWidth is 900, extraX
        // is 90, and the top strip is 850 wide starting at x 90.
        float extraX = (width - totalWidth)/2f;
        float extraY = (height - totalHeight)/2f;

        top.setPosition(extraX, height - (verticalBorderTileHeight + tileSpacing) * 0 - extraY + 80);
        top.setYFinalPosition(top.getY());

        // Side strips are 30 wide and 20 pixels shorter than the rows' total height. Left sits
        // just outside the grid's left edge, and right sits 5 pixels inside its right edge.
        left.setSize(30, (verticalBorderTileHeight) * gridSizeY - 20);
        left.setPosition(extraX - 30, height - (verticalBorderTileHeight + tileSpacing) * (gridSizeY) - extraY+80+10);
        left.setYFinalPosition(left.getY());

        right.setSize(30, (verticalBorderTileHeight) * gridSizeY - 20);
        right.setPosition(extraX + totalWidth - 5, height - (verticalBorderTileHeight + tileSpacing) * (gridSizeY) - extraY+80+10);
        right.setYFinalPosition(right.getY());

        bottom.setSize(finalWidth, borderTileHeight);
        bottom.setPosition(extraX, height - (verticalBorderTileHeight + tileSpacing) * (gridSizeY) - extraY + 80 - borderTileHeight);
        bottom.setYFinalPosition(bottom.getY());

        // Origins are set after sizing because Align.center uses the current size, so each strip
        // scales about its centre.
        left.setOrigin(Align.center);
        right.setOrigin(Align.center);
        top.setOrigin(Align.center);
        bottom.setOrigin(Align.center);
    }

    /**
     * Shared by the four actionIn calls, each adding 0.1 s, so left, right, bottom and top start
     * 0.1, 0.2, 0.3 and 0.4 s after animIn.
     */
    float delay = 0f;

    public void animIn() {
        setVisible(true);
        delay = 0f;
        actionIn(left);
        actionIn(right);
        actionIn(bottom);
        actionIn(top);
    }

    public void animOut() {
        delay = 0;
        actionOut(left);
        actionOut(right);
        actionOut(bottom);
        actionOut(top);
    }

    private void actionOut(ImageWithYShadow image) {
        delay += 0.05f;
        float w = getWidth();
        float h = getHeight();
        // Drops 50 pixels below rest, shrinks to nothing, then jumps back to the resting y at
        // scale 0, ready for the next animIn.
        image.addAction(sequence(moveTo(image.getX(), image.yReference - 50, 0.3f, Interpolation.fastSlow), scaleTo(0, 0, 0.4f, Interpolation.fade), moveTo(image.getX(), image.yReference, 0)));
    }

    private void actionIn(ImageWithYShadow image) {
        image.setScale(0);
        // Starts at scale 0 and 50 pixels above rest, grows in place, then falls to the resting y.
        image.addAction(sequence(delay(delay += 0.1f),moveTo(image.getX(), image.yReference+50, 0), parallel(scaleTo(1, 1, 0.4f, Interpolation.fade)), moveTo(image.getX(), image.yReference, 0.3f, Interpolation.slowFast),run(new Runnable() {
            @Override
            public void run() {
            }
        })));
    }

    private static class ImageWithYShadow extends Image {
        float mapped;
        float yReference;
        float diff;

        public ImageWithYShadow(NinePatch patch) {
            super(patch);
        }

        @Override
        public void act(float delta) {
            super.act(delta);
            float min = 50;
            // Shadow alpha falls as the strip rises: 0.2 at rest, 0.1 at 25 pixels up and 0 at 50
            // up. The map does not clamp, so below rest the shadow gets darker than 0.2.
            diff = getY() - yReference;
            mapped = MathUtils.map(0, min, 0, 0.2f, diff);
            mapped = 0.2f - mapped;
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            batch.setColor(0, 0, 0, mapped);
            float x = getX();
            float y = getY();
            float scaleX = getScaleX();
            float scaleY = getScaleY();

            Drawable drawable = getDrawable();
            // The shadow is drawn at y minus diff, which is the resting y, and 7 pixels lower
            // still, so it stays put while the strip moves. It appears only for TransformDrawable
            // art such as a nine-patch.
            if (drawable instanceof TransformDrawable) {
                float rotation = getRotation();

                ((TransformDrawable)drawable).draw(batch, x + getImageX(), y - diff + getImageY() - 7, getOriginX() - getImageX(),
                        getOriginY() - getImageY(), getImageWidth(), getImageHeight(), scaleX, scaleY, rotation);

            }

            batch.setColor(1, 1, 1, 1);

            super.draw(batch, parentAlpha);
        }

        public void setYFinalPosition(float y) {
            this.yReference = y;
        }
    }
}
