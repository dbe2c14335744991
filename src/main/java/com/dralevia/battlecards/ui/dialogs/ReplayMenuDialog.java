/*
 * Menu dialog for watching a replay or a spectated game, holding one red exit item.
 */
package com.dralevia.battlecards.ui.dialogs;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.lang.I18NKeys;

public class ReplayMenuDialog extends MenuDialog {

    public ReplayMenuDialog () {
        super(500, 0);
    }

    @Override
    protected void buildMenuItems () {
        createMenuItem(I18NKeys.EXIT, "btn-red", new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                // Exit hides this menu first, then stops replay playback and also ends any
                // spectate session, so one item serves both modes.
                super.clicked(event, x, y);
                BattleCards.API().UI().Dialogs().hideCurrentDialog();
                BattleCards.API().Game().stopReplaying();
                BattleCards.API().Network().stopSpectate();
            }
        });
    }

}
