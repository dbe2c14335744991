package com.dralevia.battlecards.auth;

import com.dralevia.battlecards.events.Event;
import lombok.Data;

/**
 * Fired by {@link AccountManager} whenever the account goes through a step,
 * carrying the current {@link AccountStatus} and a description of the step
 */
@Data
public class AccountStatusChangeEvent extends Event {
    private AccountStatus status;
    private String currentStep;

    /**
     * Both fields are set together on every call, so no field keeps a value from an earlier event.
     */
    public void set(AccountStatus status, String currentStep) {
        this.status = status;
        this.currentStep = currentStep;
    }
}
