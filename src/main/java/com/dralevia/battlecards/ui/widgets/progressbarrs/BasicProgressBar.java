/*
 * Gives the ProgressBar base a general-purpose look through its overridden hooks: the "bar-bg"
 * background, the green deck bar fill, the selawk43 font, label padding 5 and pad 3.
 */
package com.dralevia.battlecards.ui.widgets.progressbarrs;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.dralevia.battlecards.BattleCards;

public class BasicProgressBar extends ProgressBar {

    public BasicProgressBar() {
        // The base constructor has already created label by the time this body runs, so it can be
        // centred here.
        label.setAlignment(Align.center);
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        return BattleCards.API().Resources().obtainDrawable("bar-bg");
    }

    @Override
    protected TextureAtlas.AtlasRegion getBarRegion() {
        return (TextureAtlas.AtlasRegion) BattleCards.API().Resources().getUIRegion("deck-bar-green");
    }


    @Override
    protected String getFontName() {
        return "selawk43";
    }

    @Override
    protected float getLabelPadding() {
        return 5;
    }

    @Override
    protected float getPad() {
        return 3;
    }
}
