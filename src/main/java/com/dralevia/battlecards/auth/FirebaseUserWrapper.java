/*
 * Platform-neutral view of a signed-in user's profile fields and anonymity, plus the
 * IDTokenProvider that supplies the user's ID token.
 */
package com.dralevia.battlecards.auth;

public abstract class FirebaseUserWrapper {
    abstract public String getDisplayName();

    abstract public String getEmail();

    abstract public String getPhoneNumber();

    abstract public String getUID();

    abstract public String getPhotoUrl();

    abstract public String getProviderID();

    abstract public boolean isAnonymous();

    abstract public IDTokenProvider getIDTokenProvider();
}
