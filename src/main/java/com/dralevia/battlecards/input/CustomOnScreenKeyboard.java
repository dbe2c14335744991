package com.dralevia.battlecards.input;

import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.dralevia.battlecards.utils.keyboard.IKeyboardHandler;
import com.dralevia.battlecards.utils.keyboard.KeyboardFeedbackInterface;

/**
 * On-screen keyboard of the keyboard-handled text widgets: it opens the platform keyboard with its
 * input box, which reports the typed text through the widget's feedback interface.
 */
public class CustomOnScreenKeyboard implements TextField.OnscreenKeyboard {

    private final IKeyboardHandler<?> keyboardHandler;
    private final KeyboardFeedbackInterface feedback;

    public CustomOnScreenKeyboard(IKeyboardHandler<?> keyboardHandler, KeyboardFeedbackInterface feedback) {
        this.keyboardHandler = keyboardHandler;
        this.feedback = feedback;
    }

    @Override
    public void show(boolean visible) {
        if (visible) {
            // The handler gets this widget's feedback, so the text typed there goes back to the
            // widget that opened the keyboard.
            keyboardHandler.showKeyboard(true, feedback);
        } else {
            // Hiding passes no feedback; which widget's text is affected is left to the handler.
            keyboardHandler.hideKeyboard();
        }
    }
}
