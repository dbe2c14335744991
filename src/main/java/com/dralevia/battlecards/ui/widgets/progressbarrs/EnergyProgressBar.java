/*
 * Mana bar that hides the base label and shows its own large current-value number, a translated
 * max label and a mana icon, with one divider per unit of the maximum. The constructor rebuilds
 * the base layout so the fill starts PAD_LEFT units in; setValue updates the number, and
 * setMaxValue rebuilds the dividers from the bar's current width.
 */
package com.dralevia.battlecards.ui.widgets.progressbarrs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.lang.IntLabel;

public class EnergyProgressBar extends ProgressBar {
    public static int PAD_LEFT = 50;
    /**
     * Truncated maximum, used as the number of dividers.
     */
    int maxValue;

    private final Label valueLabel;
    private final IntLabel maxLabel;
    private final Group separatorGroup;

    public EnergyProgressBar () {
        label.setVisible(false);

        // Drops the base cells and re-adds only container, padded left to leave room for the icon
        // at x = 20.
        clearChildren();

        add(container).grow().padLeft(EnergyProgressBar.PAD_LEFT);
        pack();

        Image icon = new Image(BattleCards.API().Resources().obtainDrawable("ic-mana-on-bar"));
        icon.setScaling(Scaling.fit);
        icon.setScale(1.5f);
        icon.setPosition(20, 0);
        addActor(icon);

        valueLabel = new IntLabel("5", BattleCards.API().Resources().getLabelStyle("selawk60"));

        maxLabel = new IntLabel(I18NKeys.MAX, BattleCards.API().Resources().getLabelStyle("selawk30"));
        maxLabel.setArg(10);
        maxLabel.setColor(Color.valueOf("ef99ffff"));

        addActor(valueLabel);
        addActor(maxLabel);

        valueLabel.setPosition(100, 30);
        maxLabel.setPosition(80, -10);


        separatorGroup = new Group();
        separatorGroup.setTransform(false);
        addActor(separatorGroup);
    }

    @Override
    public void setValue (float value) {
        // Negative values become 0, and the number shows only the integer part: 3.7 shows "3".
        if (value < 0) value = 0;
        super.setValue(value);

        valueLabel.setText((int)value + "");
    }

    @Override
    public void setMaxValue(float value) {
        super.setMaxValue(value);

        maxValue = (int)value;

        // Clearing first keeps the divider count equal to the latest maximum.
        separatorGroup.clear();

        for(int i = 0; i < maxValue; i++) {
            Image bar = new Image(BattleCards.API().Resources().obtainDrawable("bar-divider"));
            separatorGroup.addActor(bar);
            // Splits the width into value + 1 parts: width 440 and max 10 give a step of 40, so
            // ten dividers sit at 40 to 400 plus PAD_LEFT. A zero width at call time puts every
            // divider at PAD_LEFT.
            float step = getWidth() / (1f + value);
            bar.setPosition(((i + 1) * step) + PAD_LEFT, 10);
        }
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        return BattleCards.API().Resources().obtainDrawable("bar-bg-mana");
    }

    @Override
    protected TextureAtlas.AtlasRegion getBarRegion() {
        return (TextureAtlas.AtlasRegion) BattleCards.API().Resources().getUIRegion("bar-mana-purp");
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
        return 12;
    }
}
