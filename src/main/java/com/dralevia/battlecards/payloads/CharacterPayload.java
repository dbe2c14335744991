/*
 * Unlocks a character, selects it on the main page, switches to that page and takes the cost. It
 * then waits one second before reporting done, so the next queued payload starts after that pause.
 * set() treats the whole node as the name, while getDetailsWidget() reads a "name" child.
 */
package com.dralevia.battlecards.payloads;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.lang.I18NKeys;

public class CharacterPayload extends PayloadProcessor {

    private String characterName;

    @Override
    public void set(JsonValue payloadValue) {
        characterName = payloadValue.asString();
    }

    @Override
    public void execute() {
        BattleCards.API().Game().getUserData().unlockCharacter(characterName);
        BattleCards.API().UI().getMainPage().setCharacter(characterName);
        BattleCards.API().UI().setPageMain();
        updateDataByCost();
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                PayloadQue.reportDone(CharacterPayload.this);
            }
        }, 1);
    }

    public static PayloadDetailWidgetHolder getDetailsWidget(JsonValue payloadValue) {
        String characterName = payloadValue.getString("name");
        String characterIconName = BattleCards.API().UI().getMainPage().getBattlePage().getCharacterIconName(characterName);
        Drawable characterIconDrawable = BattleCards.API().Resources().obtainDrawable(characterIconName);

        // A character always shows a count of one and uses a two-column widget.
        Table mainTable = getCountableDetailWidget(I18NKeys.CHARACTER, characterIconDrawable, 1);

        return new PayloadDetailWidgetHolder(mainTable, 2);
    }
}
