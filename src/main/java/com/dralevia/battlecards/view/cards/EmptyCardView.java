/*
 * Card placeholder with no stats whose background region depends on the arena: the replay's arena
 * index while a replay runs, otherwise the user's current arena. getBgRegionName runs during
 * construction, from CardView.build.
 */
package com.dralevia.battlecards.view.cards;

import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.cards.Card;

public class EmptyCardView extends CardView {

    @Override
    public String getBgRegionName() {
        int arenaId;
        if (BattleCards.API().Network().replaying) {
            arenaId = BattleCards.API().Game().getReplayArenaIndex();
        } else {
            arenaId = BattleCards.API().Game().getUserData().getArena();
        }
        String emptyRegionName = BattleCards.API().Game().getGlobalGameConfig().getEmptyRegionName(arenaId);
        return emptyRegionName;
    }

    @Override
    protected void build() {
        super.build();
    }

    @Override
    public void reloadView(Card card) {

    }
}
