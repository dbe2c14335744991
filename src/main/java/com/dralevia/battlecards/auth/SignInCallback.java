/*
 * Callback that signals a completed sign-in.
 */
package com.dralevia.battlecards.auth;

public interface SignInCallback {
    void onSignedIn();
}
