/*
 * Cooldown bar on the ProgressBar base with a centred label, the "bar-bg" background, the
 * "cooldown-progress" fill region, the selawk43 font, label padding 5 and pad 3, all given through
 * the overridden hooks.
 */
package com.dralevia.battlecards.ui.widgets.progressbarrs;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.dralevia.battlecards.BattleCards;

public class MoveCooldownBar extends ProgressBar {

    public MoveCooldownBar() {
        label.setAlignment(Align.center);
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        return BattleCards.API().Resources().obtainDrawable("bar-bg");
    }

    @Override
    protected TextureAtlas.AtlasRegion getBarRegion() {
        return (TextureAtlas.AtlasRegion) BattleCards.API().Resources().getUIRegion("cooldown-progress");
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
