/*
 * Static token-refresh hooks whose empty bodies make each call do nothing.
 */
package com.dralevia.battlecards.auth;

public class Auth {
    public static void tokenRefreshed() {
    }

    public static void tokenRefreshFailed() {

    }
}
