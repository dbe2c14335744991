/*
 * Adapts a Firebase FirebaseUser to FirebaseUserWrapper by reading each profile field from the
 * wrapped user when it is asked for. It also carries the IDTokenProvider that
 * AndroidAccountManager builds for the account. getUserInfos exposes the per-provider entries that
 * the manager searches for linked providers and their display names.
 */
package com.dralevia.battlecards.auth;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;

import java.util.List;

public class FirebaseAndroidAccount extends FirebaseUserWrapper {

    private final FirebaseUser firebaseUser;

    public FirebaseUser getFirebaseUser() {
        return firebaseUser;
    }

    @Override
    public IDTokenProvider getIDTokenProvider() {
        return IDTokenProvider;
    }

    /**
     * Not final, unlike firebaseUser, although only the constructor assigns it.
     */
    private IDTokenProvider IDTokenProvider;

    /**
     * Package-private, so only code in this package can create these accounts.
     */
    FirebaseAndroidAccount(FirebaseUser firebaseUser, IDTokenProvider IDTokenProvider) {
        this.firebaseUser = firebaseUser;
        this.IDTokenProvider = IDTokenProvider;
    }


    @Override
    public String getDisplayName() {
        return firebaseUser.getDisplayName();
    }

    @Override
    public String getEmail() {
        return firebaseUser.getEmail();
    }

    @Override
    public String getPhoneNumber() {
        return firebaseUser.getPhoneNumber();
    }

    @Override
    public String getUID() {
        return firebaseUser.getUid();
    }

    @Override
    public String getPhotoUrl() {
        // Converts the photo Uri to a String, or returns null when the user has no photo.
        return firebaseUser.getPhotoUrl() == null ? null : firebaseUser.getPhotoUrl().toString();
    }

    @Override
    public String getProviderID() {
        return firebaseUser.getProviderId();
    }

    public List<? extends UserInfo> getUserInfos() {
        return firebaseUser.getProviderData();
    }

    @Override
    public boolean isAnonymous() {
        return firebaseUser.isAnonymous();
    }
}
