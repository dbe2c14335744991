/*
 * Multi-line text input on an input box background. It wraps a `KeyboardHandledTextArea` bound to
 * the platform keyboard in text mode, and its get and set methods pass straight through to that
 * area.
 */
package com.dralevia.battlecards.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.input.KeyboardHandledTextArea;
import com.dralevia.battlecards.utils.keyboard.KeyboardFeedbackInterface;

public class InputArea extends Table {

    KeyboardHandledTextArea textField;

    public KeyboardHandledTextArea getTextField() {
        return textField;
    }

    public InputArea() {
        setBackground(BattleCards.API().Resources().obtainDrawable("input-txt-box"));


        // The field is assigned inside the `add` call. The cell grows to fill the box, with side
        // and bottom padding keeping text off the frame.
        add( textField = new KeyboardHandledTextArea("", BattleCards.API().Resources().getTextFieldStyle("selawk43"), BattleCards.API().Platform().Keyboard(), KeyboardFeedbackInterface.KeyboardType.TEXT)).grow().padLeft(25).padBottom(10).padRight(25);
    }

    public void setText (String text) {
        textField.setText(text);
    }

    public String getText () {
        return textField.getText();
    }
}
