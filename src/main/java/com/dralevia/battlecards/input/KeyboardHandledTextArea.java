/*
 * A libGDX text area whose text is driven by a custom on-screen keyboard, which reports back
 * through an anonymous feedback object built in the constructor. The feedback object writes the
 * keyboard's input into the area and exposes the current text, the keyboard type and the show-text
 * flag. On desktop, a change listener signals completion after each edit instead.
 */
package com.dralevia.battlecards.input;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.TextArea;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.dralevia.battlecards.utils.keyboard.IKeyboardHandler;
import com.dralevia.battlecards.utils.keyboard.KeyboardFeedbackInterface;

public class KeyboardHandledTextArea extends TextArea {

    /**
     * Returned to the keyboard through shouldShowCurrentText(); it starts as true.
     */
    private boolean shouldShowCurrentText = true;

    private KeyboardHandledTextField.TextCompleteListener completeListener;

    public KeyboardHandledTextArea(String text, TextField.TextFieldStyle style, IKeyboardHandler<?> instance, KeyboardFeedbackInterface.KeyboardType type) {
        super(text, style);

        KeyboardFeedbackInterface feedbackInterface = new KeyboardFeedbackInterface() {
            @Override
            public void hideKeyboard(String currentInput) {
                // Closing the keyboard commits its input and then signals completion; nothing is
                // signalled while no listener is set.
                KeyboardHandledTextArea.this.setText(currentInput);

                if (completeListener != null) {
                    completeListener.onComplete();
                }
            }

            @Override
            public void completedMessage(String currentInput) {
                // A finished message only updates the text and does not notify the listener.
                KeyboardHandledTextArea.this.setText(currentInput);
            }

            @Override
            public String getText() {
                return KeyboardHandledTextArea.this.getText();
            }

            @Override
            public KeyboardType getType() {
                return type;
            }

            @Override
            public boolean shouldShowCurrentText() {
                return shouldShowCurrentText;
            }
        };

        // The platform is checked once, at construction.
        boolean onDesktop = Gdx.app.getType() == Application.ApplicationType.Desktop;

        // On desktop, text is typed directly, so every change counts as completion
        if (onDesktop) {
            this.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent changeEvent, Actor actor) {
                    if (completeListener != null) {
                        completeListener.onComplete();
                    }
                }
            });
        }

        setOnscreenKeyboard(new CustomOnScreenKeyboard(instance, feedbackInterface));
    }
}
