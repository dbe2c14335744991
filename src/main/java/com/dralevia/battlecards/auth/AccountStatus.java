package com.dralevia.battlecards.auth;

/**
 * Used inside the {@link AccountManager}
 */
public enum AccountStatus {
    UN_AUTHENTICATED,
    /**
     * Set on sign in while the ID token is still pending.
     */
    AUTHENTICATING,
    AUTHENTICATED
}
