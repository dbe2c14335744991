/*
 * Button whose style comes from the subclass hook, which is called inside this constructor before
 * subclass fields are initialized; its children go in a growing content table.
 */
package com.dralevia.battlecards.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

public abstract class BaseButton extends Button {

    protected Table content;

    public BaseButton () {
        content = new Table();
        setStyle(createButtonStyle());

        add(content).grow();
        setTouchable(Touchable.enabled);
    }

    protected abstract ButtonStyle createButtonStyle ();
}
