/*
 * Builds a TextField whose typing happens in the platform keyboard's box instead of the field,
 * with the result copied back through a feedback object.
 */
package com.dralevia.battlecards.input;

import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.dralevia.battlecards.utils.keyboard.IKeyboardHandler;
import com.dralevia.battlecards.utils.keyboard.KeyboardFeedbackInterface;

/**
 * Single-line twin of KeyboardHandledTextArea: its on-screen keyboard is a CustomOnScreenKeyboard,
 * and the text typed there is written back into the field.
 */
public class KeyboardHandledTextField extends TextField {

    /**
     * Told when typing in a keyboard-handled field is complete.
     */
    public interface TextCompleteListener {
        void onComplete();
    }

    public KeyboardHandledTextField(String text, TextFieldStyle style, IKeyboardHandler<?> instance, KeyboardFeedbackInterface.KeyboardType type) {
        super(text, style);

        // Hiding the keyboard and completing the message both copy the keyboard's text into the
        // field, so typed text is kept either way.
        KeyboardFeedbackInterface feedbackInterface = new KeyboardFeedbackInterface() {
            @Override
            public void hideKeyboard(String currentInput) {
                KeyboardHandledTextField.this.setText(currentInput);
            }

            @Override
            public void completedMessage(String currentInput) {
                KeyboardHandledTextField.this.setText(currentInput);
            }

            @Override
            public String getText() {
                return KeyboardHandledTextField.this.getText();
            }

            @Override
            public KeyboardType getType() {
                return type;
            }

            // The keyboard box starts from the field's current text, which getText above supplies.
            @Override
            public boolean shouldShowCurrentText() {
                return true;
            }
        };

        // Replaces TextField's default on-screen keyboard, so showing it goes through the handler.
        setOnscreenKeyboard(new CustomOnScreenKeyboard(instance, feedbackInterface));
    }
}
