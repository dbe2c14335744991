package com.dralevia.battlecards.utils.keyboard;

/**
 * A feedback interface for the platform dependent keyboard implementation.
 */
public interface KeyboardFeedbackInterface {
    /**
     * Reflects the type of expected input.
     */
    KeyboardType getType ();

    /**
     * @return the current text.
     */
    String getText ();

    /**
     * @return true if the current text should be shown by the keyboard.
     */
    boolean shouldShowCurrentText ();

    /**
     * Hides the keyboard and tells the feedback object the final text.
     */
    void hideKeyboard (String text);

    /**
     * Receives the text once input is completed.
     */
    void completedMessage (String text);

    /**
     * Lets the platform keyboard pick a numeric or text layout for the current input.
     */
    enum KeyboardType {
        NUMERIC, TEXT
    }
}
