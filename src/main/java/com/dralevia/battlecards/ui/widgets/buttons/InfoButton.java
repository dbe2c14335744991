/*
 * A blue button showing a plain "i" label, made by overriding TextButton's build, which
 * TextButton's constructor calls before this class's constructor body runs.
 */
package com.dralevia.battlecards.ui.widgets.buttons;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.lang.I18NKeys;

public class InfoButton extends TextButton {

    private Label label;

    public InfoButton(String labelStyleName) {
        super("i", "btn-blue", labelStyleName);
    }

    @Override
    protected void build(I18NKeys i18NKey, String backgroundDrawableBaseName, String labelStyleName) {

        // TextButton's label stays null here, so its setText, setArg and getLabel do not reach
        // this "i" label.
        super.build(backgroundDrawableBaseName);

        label = new Label("i", BattleCards.API().Resources().getLabelStyle(labelStyleName));
        label.setAlignment(Align.center);

        add(label).pad(20).padBottom(35);
        pack();

    }
}
