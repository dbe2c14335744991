/*
 * Labeled stat box. A value label is centered on a bar background, a title label is overlaid at a
 * fixed offset, and an icon hangs half off the left edge. The `setData` overloads choose the icon,
 * the title and the value color; a null icon name hides the icon. The `setValue` overloads set
 * only the value text. Until they are called, the widget shows placeholder title, value and icon.
 */
package com.dralevia.battlecards.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.lang.IntLabel;

public class InfoStatWidget extends Table {

    protected IntLabel titleLabel;
    protected IntLabel valueLabel;
    protected Table content;
    protected Image icon;

    public InfoStatWidget() {
        build();
    }

    protected void build () {
        content = new Table();
        content.setBackground(BattleCards.API().Resources().obtainDrawable("bar-bg"));

        // The value text starts as a placeholder key and is replaced by `setValue`.
        valueLabel = new IntLabel(I18NKeys.RARITY_COMMON, BattleCards.API().Resources().getLabelStyle("selawk43"));
        valueLabel.setEllipsis(true);
        valueLabel.setAlignment(Align.center);
        // `minWidth(0)` lets the cell shrink below the text's width, so the ellipsis can cut off
        // long values.
        content.add(valueLabel).minWidth(0).padTop(25).padBottom(25).growX();
        add(content).growX();

        titleLabel = new IntLabel(I18NKeys.RARITY, BattleCards.API().Resources().getLabelStyle("selawk30"));
        titleLabel.setEllipsis(true);
        // `setFillParent` sizes the label to the widget, and `setPosition(30, 55)` then offsets
        // it.
        titleLabel.setFillParent(true);
        addActor(titleLabel);
        titleLabel.setPosition(30, 55);

        icon = new Image(BattleCards.API().Resources().obtainDrawable("ic-stamina"));
        addActor(icon);
        // The icon's x is minus half its width, which centers it horizontally on the widget's left
        // edge.
        icon.setPosition(-icon.getWidth() / 2, 0);
    }

    public void setData (String iconName, I18NKeys title) {
        // The value color defaults to white.
        setData(iconName, title, Color.WHITE);
    }

    public void setData (String iconName, I18NKeys title, I18NKeys titleText) {
        // `titleText` becomes the value text, not the title.
        setData(iconName, title, Color.WHITE);
        setValue(titleText);
    }

    @Deprecated
    public void setData (String iconName, Color color) {
        // With a null first argument and a String second, this call resolves to the `(String,
        // String, Color)` overload. The icon is hidden and the argument named `iconName` is shown
        // as the title text.
        setData(null, iconName, color);
    }

    @Deprecated
    public void setData (String iconName, String iconTitle, Color color) {
        // A non-null name only swaps the drawable and never calls `setVisible(true)`. An icon
        // hidden by an earlier null call therefore stays hidden.
        if(iconName == null) {
            icon.setVisible(false);
        } else {
            icon.setDrawable(BattleCards.API().Resources().obtainDrawable(iconName));
        }
        titleLabel.setText(iconTitle);

        valueLabel.setColor(color);
    }

    public void setData (I18NKeys iconTitle, Color color) {
        // The null first argument resolves to the `(String, I18NKeys, Color)` overload, so the
        // icon is hidden.
        setData(null, iconTitle, color);
    }

    public void setData (String iconName, I18NKeys strIcon, Color color) {
        if(iconName == null) {
            icon.setVisible(false);
        } else {
            icon.setDrawable(BattleCards.API().Resources().obtainDrawable(iconName));
        }
        titleLabel.setText(strIcon);

        valueLabel.setColor(color);
    }

    public void setValue (I18NKeys value) {
        // The key is translated through `Lang` before it is shown, unlike the String overload,
        // which shows its text as given.
        valueLabel.setText(BattleCards.API().Lang().get(value));
    }

    public void setValue (String value) {
        valueLabel.setText(value);
    }

    public void setValue (int value) {
        // The int is turned into its decimal text, for example 7 becomes "7".
        valueLabel.setText(value + "");
    }

}
