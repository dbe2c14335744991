/*
 * Callback for sign-out; AndroidAccountManager runs it after its own onSignedOut.
 */
package com.dralevia.battlecards.auth;

public interface SignOutCallback {
    void onSignedOut();
}
