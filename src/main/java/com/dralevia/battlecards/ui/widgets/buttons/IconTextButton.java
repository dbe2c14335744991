/*
 * A clickable Table with an icon at its native size beside a centered localized label, whose
 * background follows the same rule as CustomButton: the base drawable, its "-pressed" variant
 * during a visual press, or "btn-disabled" when the flag is off. build loads the pair and attaches
 * the listener, and draw picks the background every frame.
 */
package com.dralevia.battlecards.ui.widgets.buttons;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.lang.IntLabel;

public class IconTextButton extends Table {

    private Drawable btnBackground;
    private Drawable btnBackgroundPressed;
    protected Image icon;
    protected IntLabel label;

    private ClickListener clickListener;

    private boolean isEnabled = true;

    public IconTextButton(String iconName, String backgroundDrawableBaseName, I18NKeys i18NKey) {
        build(iconName, backgroundDrawableBaseName, i18NKey, true);
    }

    public IconTextButton(String iconName, String backgroundDrawableBaseName, I18NKeys i18NKey, boolean wrap) {
        build(iconName, backgroundDrawableBaseName, i18NKey, wrap);
    }

    /**
     * The label is built from I18NKeys.DEFAULT, and the text parameter is not read.
     */
    @Deprecated
    public IconTextButton(String iconName, String backgroundDrawableBaseName, String text) {
        build(iconName, backgroundDrawableBaseName, I18NKeys.DEFAULT, true);
    }

    private void build(String iconName, String backgroundDrawableName, I18NKeys i18NKey, boolean wrapText) {
        btnBackground = BattleCards.API().Resources().obtainDrawable(backgroundDrawableName);
        btnBackgroundPressed = BattleCards.API().Resources().obtainDrawable(backgroundDrawableName + "-pressed");
        icon = new Image(BattleCards.API().Resources().getUIRegion(iconName));
        setBackground(btnBackground);

        label = new IntLabel(i18NKey, BattleCards.API().Resources().getLabelStyle("selawk43"));
        label.setAlignment(Align.center);
        label.setWrap(wrapText);

        // The icon cell takes the region's own width and height, so the icon is drawn unscaled.
        add(icon).pad(20).size(icon.getWidth(), icon.getHeight());
        // minWidth(0) lets the growing label cell shrink below its text width, so wrapped text
        // breaks into lines instead of widening the button; the -10 left pad pulls the label
        // toward the icon.
        add(label).pad(10f, -10f, 25f, 10f).minWidth(0).grow();

        setTouchable(Touchable.enabled);

        addListener(clickListener = new ClickListener());
    }

    public void setText(String text) {
        label.setText(text);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // Runs after super.draw, so a change in press or enabled state is visible from the next
        // frame.
        if (isEnabled) {
            if (clickListener.isVisualPressed()) {
                setBackground(btnBackgroundPressed);
            } else {
                setBackground(btnBackground);
            }
        } else {
            setBackground(BattleCards.API().Resources().obtainDrawable("btn-disabled"));
        }
    }

    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    public boolean isEnabled() {
        return isEnabled;
    }
}
