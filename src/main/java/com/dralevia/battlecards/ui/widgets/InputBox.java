/*
 * Single-line text input on an input box background. It wraps a `KeyboardHandledTextField` bound
 * to the platform keyboard in text mode, passes text through, and can show or hide that field's
 * on-screen keyboard.
 */
package com.dralevia.battlecards.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.input.KeyboardHandledTextField;
import com.dralevia.battlecards.utils.keyboard.KeyboardFeedbackInterface;

public class InputBox extends Table {

    KeyboardHandledTextField textField;

    public InputBox() {
        setBackground(BattleCards.API().Resources().obtainDrawable("input-txt-box"));


        // The field is assigned inside the `add` call. The cell grows to fill the box, with 25
        // padding at the sides and 10 at the bottom.
        add( textField = new KeyboardHandledTextField("", BattleCards.API().Resources().getTextFieldStyle("selawk43"), BattleCards.API().Platform().Keyboard(), KeyboardFeedbackInterface.KeyboardType.TEXT)).grow().padLeft(25).padBottom(10).padRight(25);
    }

    public void setText (String text) {
        textField.setText(text);
    }

    public String getText () {
        return textField.getText();
    }

    public void showKeyboard () {
        // The field's own on-screen keyboard is opened here, and `hideKeyboard` closes it with
        // `show(false)`.
        textField.getOnscreenKeyboard().show(true);
    }

    public void hideKeyboard () {
        textField.getOnscreenKeyboard().show(false);
    }

    public KeyboardHandledTextField getTextField() {
        return textField;
    }
}
