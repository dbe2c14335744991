package com.dralevia.battlecards.utils.keyboard;

import com.dralevia.battlecards.platform.LauncherInjectable;

/**
 * A platform dependent native virtual keyboard interface.
 */
public interface IKeyboardHandler<T> extends LauncherInjectable<T> {
    /**
     * Shows the keyboard and sets a feedback interface to hold communication.
     */
    void showKeyboard (boolean isNumeric, KeyboardFeedbackInterface feedbackInterface);

    /**
     * Whether the soft keyboard is open.
     */
    boolean isKeyboardShown ();

    /**
     * Hides the keyboard.
     */
    void hideKeyboard ();

    /**
     * Notifies the handler that the application was paused.
     */
    void onPause ();

    /**
     * Notifies the handler that the application was resumed.
     */
    void onResume ();
}
