/*
 * Spectator version of the replay menu that adds an item for switching which player is watched,
 * ahead of the inherited exit item.
 */
package com.dralevia.battlecards.ui.dialogs;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.lang.I18NKeys;

public class SpectateMenuDialog extends ReplayMenuDialog {
    @Override
    protected void buildMenuItems () {

        createMenuItem(I18NKeys.SWITCH, new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                BattleCards.API().UI().Dialogs().hideCurrentDialog();
                BattleCards.API().Network().switchSpectatingPlayer();
            }
        });

        // The inherited builder creates the exit item, so calling it last creates switch before
        // exit.
        super.buildMenuItems();
    }
}
