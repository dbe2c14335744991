/*
 * Event that records which auth provider was used and whether the attempt succeeded. The
 * FirebaseField annotations give the key each field is stored under, and shouldSendToFireBase
 * always returns true, so every instance is flagged for sending.
 */
package com.dralevia.battlecards.auth;

import com.dralevia.battlecards.events.FireBaseEvent;
import com.dralevia.battlecards.events.FirebaseField;

public class AuthEvent extends FireBaseEvent {

    @FirebaseField(fieldName = "provider")
    private String provider;
    @FirebaseField(fieldName = "success")
    private boolean success;

    public String getProvider () {
        return provider;
    }

    public boolean isSuccess () {
        return success;
    }

    public void setProvider (String provider) {
        this.provider = provider;
    }

    public void setSuccess (boolean success) {
        this.success = success;
    }

    @Override
    public boolean shouldSendToFireBase () {
        return true;
    }
}
