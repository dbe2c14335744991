/*
 * Reports the result of linking a provider; onFailure carries a readable reason.
 */
package com.dralevia.battlecards.auth;

public interface LinkAccountCallback {
    void onSuccess();
    void onFailure(String reason);
}
