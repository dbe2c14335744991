/*
 * Replaces the base layout for a splash-screen bar: the splash assets give a black background and
 * a white-pixel fill, and the label shows the value as a whole percent. The label is a free actor
 * that act recentres each frame; no table lays it out.
 */
package com.dralevia.battlecards.ui.widgets.progressbarrs;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.lang.IntLabel;
import com.dralevia.battlecards.ui.GameColors;
import com.dralevia.battlecards.ui.misc.ClippedNinePatchDrawable;

public class SplashProgressBar extends ProgressBar{
    @Override
    protected void build () {
        this.setBackground(getBackgroundDrawable());

        Stack stack = new Stack();

        Table barTable = new Table();
        {
            barTableContent = new Table();

            barDrawable = new ClippedNinePatchDrawable(getBarRegion());
            barTableContent.setBackground(barDrawable);

            // The bar content keeps its preferred size and sits at the left rather than growing as
            // in the base layout.
            barTable.add(barTableContent).pad(getPad()).expandX().left();
        }

        Table labelTable = new Table();
        {
            label = new IntLabel("0%", BattleCards.API().Resources().splashAssets.font);
            labelTable.addActor(label);
        }

        stack.add(barTable);
        stack.add(labelTable);

        this.add(stack).expand().grow().fill();
        this.pack();

        barDrawable.setMaskScale(0f, 1f);
    }

    @Override
    public void act (float delta) {
        super.act(delta);

        // Centres the label horizontally at a fixed 25 units up, using the label's current width.
        label.setPosition(getWidth() / 2 - label.getWidth() / 2, 25);
    }

    @Override
    protected void updateLabel () {
        // Ignores maxValue, visibility and any override, so 42.7 shows "42%". The fill still
        // divides by maxValue, so the text and the fill agree only when maxValue is 100.
        label.setText((int) value + "%");
    }

    @Override
    protected Drawable getBackgroundDrawable () {
        final Drawable bgDrawable = BattleCards.API().Resources().splashAssets.skin.newDrawable("white-pixel", GameColors.BLACK);
        return bgDrawable;
    }

    @Override
    protected TextureAtlas.AtlasRegion getBarRegion () {
        return BattleCards.API().Resources().splashAssets.atlas.findRegion("white-pixel");
    }

    @Override
    protected String getFontName () {
        return "selawk-24";
    }

    @Override
    protected float getLabelPadding () {
        return 0;
    }

    @Override
    protected float getPad () {
        return 1;
    }
}
