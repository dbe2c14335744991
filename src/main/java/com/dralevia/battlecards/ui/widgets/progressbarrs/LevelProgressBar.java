/*
 * Blue level bar on the ProgressBar base, with the "bar-bg" background, the selawk36 font and pads
 * of 5, whose centred label is pushed to the right.
 */
package com.dralevia.battlecards.ui.widgets.progressbarrs;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.dralevia.battlecards.BattleCards;

public class LevelProgressBar extends ProgressBar {

    public LevelProgressBar() {
        label.setAlignment(Align.center);
        // Adds 40 units of left padding to the label cell; invalidateHierarchy applies it at the
        // next layout of this bar and its parents.
        labelCell.padLeft(40);
        invalidateHierarchy();
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        return BattleCards.API().Resources().obtainDrawable("bar-bg");
    }

    @Override
    protected TextureAtlas.AtlasRegion getBarRegion() {
        return (TextureAtlas.AtlasRegion) BattleCards.API().Resources().getUIRegion("bar-blue");
    }


    @Override
    protected String getFontName() {
        return "selawk36";
    }

    @Override
    protected float getLabelPadding() {
        return 5;
    }

    @Override
    protected float getPad() {
        return 5;
    }
}
