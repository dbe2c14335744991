/*
 * Receives the outcome of removing a provider link: success, or failure with a reason.
 */
package com.dralevia.battlecards.auth;

public interface UnlinkAccountCallback {

    void onSuccess();

    void onFailure(String reason);
}
