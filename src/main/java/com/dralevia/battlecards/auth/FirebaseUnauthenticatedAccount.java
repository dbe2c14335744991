/*
 * Account for a user known only by an ID string, with no Firebase user behind it. The ID serves as
 * both UID and display name, the other profile fields are fixed values or built from the ID, and
 * isAnonymous always returns true.
 */
package com.dralevia.battlecards.auth;

import com.badlogic.gdx.Gdx;

public class FirebaseUnauthenticatedAccount extends FirebaseUserWrapper {

    private final String userId;
    private final IDTokenProvider tokenProvider;

    public FirebaseUnauthenticatedAccount(String userId, IDTokenProvider tokenProvider) {
        this.userId = userId;
        this.tokenProvider = tokenProvider;
    }

    @Override
    public IDTokenProvider getIDTokenProvider() {
        return tokenProvider;
    }

    @Override
    public String getDisplayName() {
        return userId;
    }

    @Override
    public String getEmail() {
        return userId + "@420.com";
    }

    @Override
    public String getUID() {
        return userId;
    }

    @Override
    public String getProviderID() {
        // Adds the libGDX application type to the text, for example "Unauthenticated:Android" on
        // Android.
        return "Unauthenticated:"+ Gdx.app.getType();
    }

    @Override
    public String getPhoneNumber() {
        return "999";
    }

    @Override
    public String getPhotoUrl() {
        return "https://bit.ly/2Nz6mHC";
    }

    @Override
    public boolean isAnonymous() {
        return true;
    }

}
