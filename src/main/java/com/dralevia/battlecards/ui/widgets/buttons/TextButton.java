/*
 * A CustomButton carrying a centered, ellipsized localized label. Each constructor passes a key, a
 * background base name and a label style to build, defaulting to "btn-green" and "selawk43"; build
 * is overridable and runs inside the constructor, before any subclass fields are initialized.
 */
package com.dralevia.battlecards.ui.widgets.buttons;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.lang.IntLabel;

public class TextButton extends CustomButton {

    protected IntLabel label;

    @Deprecated
    public TextButton(String text, String backgroundDrawableBaseName, String labelStyleName) {
        // The text parameter is not read; the label starts from I18NKeys.DEFAULT.
        build(I18NKeys.DEFAULT, backgroundDrawableBaseName, labelStyleName);
    }

    @Deprecated
    public TextButton(String text, String backgroundDrawableBaseName) {
        build(I18NKeys.DEFAULT, backgroundDrawableBaseName, "selawk43");
        // Unlike the other String-based constructors, this one puts the given text on the label
        // after build.
        label.setText(text);
    }

    public TextButton(I18NKeys i18NKey, String backgroundDrawableBaseName, String labelStyleName) {
        build(i18NKey, backgroundDrawableBaseName, labelStyleName);
    }

    public TextButton(I18NKeys i18NKey, String backgroundDrawableBaseName) {
        build(i18NKey, backgroundDrawableBaseName, "selawk43");
    }


    @Deprecated
    public TextButton(String text) {
        build(I18NKeys.DEFAULT, "btn-green", "selawk43");
    }
    public TextButton(I18NKeys i18NKey) {
        build(i18NKey, "btn-green", "selawk43");
    }

    protected void build(I18NKeys i18NKey, String backgroundDrawableBaseName, String labelStyleName) {

        // super.build runs first so the background and listener exist before the label is added;
        // pack then sizes the button to fit it.
        super.build(backgroundDrawableBaseName);

        label = new IntLabel(i18NKey, BattleCards.API().Resources().getLabelStyle(labelStyleName));
        label.setAlignment(Align.center);
        label.setEllipsis(true);

        // minWidth(0) lets the cell shrink below the text width, and ellipsis then shortens the
        // text instead of widening the button.
        add(label).minWidth(0).growX().pad(15f).padTop(20.f).padBottom(35.0f);
        pack();

    }

    public Label getLabel() {
        return label;
    }

    public void setText(I18NKeys i18NKey) {
        label.setText(i18NKey);
    }

    public void setText(String text) {
        label.setText(text);
    }

    public void setArg(String ...string) {
        label.setArg(string);
    }
}
