/*
 * Scene2D label whose text the language service looks up or formats from an I18NKeys key; each
 * instance registers itself with that service, and the last key is kept so setArg can reformat it.
 */
package com.dralevia.battlecards.lang;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.dralevia.battlecards.BattleCards;

public class IntLabel extends Label {
    /**
     * Stays null when built from plain text or style only; setText(String) leaves it unchanged.
     */
    private I18NKeys key;

    @Deprecated
    public IntLabel (String text, LabelStyle style){
        super(text, style);
        BattleCards.API().Lang().registerLabel(this);
    }

    public IntLabel (LabelStyle style){
        super(null, style);
        BattleCards.API().Lang().registerLabel(this);
    }

    public IntLabel(I18NKeys key, LabelStyle style) {
        super(BattleCards.API().Lang().get(key), style);
        BattleCards.API().Lang().registerLabel(this);
        this.key = key;
    }

    @Deprecated
    public void setText(String text) {
        super.setText(text);
    }

    public void setText(I18NKeys key) {
        this.key = key;
        super.setText(BattleCards.API().Lang().get(key));
    }

    public void setText(I18NKeys key, Object ... args) {
        this.key = key;
        super.setText(BattleCards.API().Lang().format(key, args));
    }

    public void setArg(Object... args){
        // Reuses the key from the key constructor or a key-based setText; only the arguments
        // change.
        super.setText(BattleCards.API().Lang().format(key, args));
    }
}
