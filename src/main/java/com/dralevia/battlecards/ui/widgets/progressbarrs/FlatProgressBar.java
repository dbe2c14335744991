/*
 * Supplies a plain stat bar look to the ProgressBar base: the "bar-bg" background, the "bar-stat"
 * fill region, the selawk43 font, no label padding and a pad of 5.
 */
package com.dralevia.battlecards.ui.widgets.progressbarrs;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.battlecards.BattleCards;

public class FlatProgressBar extends ProgressBar {

    @Override
    protected Drawable getBackgroundDrawable() {
        return BattleCards.API().Resources().obtainDrawable("bar-bg");
    }

    @Override
    protected TextureAtlas.AtlasRegion getBarRegion() {
        return (TextureAtlas.AtlasRegion) BattleCards.API().Resources().getUIRegion("bar-stat");
    }

    @Override
    protected String getFontName() {
        return "selawk43";
    }

    @Override
    protected float getLabelPadding() {
        return 0;
    }

    @Override
    protected float getPad() {
        return 5;
    }
}
