/*
 * Completes every account operation at once and locally, with no remote sign-in service involved.
 * Both sign-in paths wrap the stored user ID in a new account whose token provider reports
 * refreshed tokens straight back to this manager. Token requests report the user ID behind a fixed
 * prefix, expiring one hour after the current epoch second. Linking, unlinking and sign-out call
 * their callbacks with success right away. A new ID given to setUserID affects only sign-ins and
 * token requests made after the call.
 */
package com.dralevia.battlecards.auth;

import com.badlogic.gdx.utils.Array;

public class UnauthenticatedAccountManager extends AccountManager<FirebaseUnauthenticatedAccount> {

    /**
     * The same array is returned as both the possible and the linked providers, so callers see
     * every provider as already linked.
     */
    private final Array<AuthProvider> authProviders = new Array<>();

    private String uniqueUserID;

    public UnauthenticatedAccountManager(String uniqueUserID) {
        this.uniqueUserID = uniqueUserID;

        //add all providers
        for(AuthProvider ap : AuthProvider.values()) {
            authProviders.add(ap);
        }
    }

    /**
     * Sets the pseudo userId
     */
    public void setUserID(String uniqueUserID) {
        this.uniqueUserID = uniqueUserID;
    }

    @Override
    public void startAnonymousSignIn() {
        // Both refresh paths report the token built from the account's user ID, with an expiry of
        // the current epoch seconds plus 3600 (one hour).
        final String userID = uniqueUserID;
        IDTokenProvider tokenProvider = new IDTokenProvider() {
            @Override
            public void refreshTokenImpl() {
                UnauthenticatedAccountManager.this.onTokenRequestRefreshSuccess("unauthenticated-user:" + userID, System.currentTimeMillis() / 1000 + 3600);
            }

            @Override
            public void getRefreshTokenNowBlocking() {
                UnauthenticatedAccountManager.this.onTokenRequestRefreshSuccess("unauthenticated-user:" + userID, System.currentTimeMillis() / 1000 + 3600);
            }
        };
        FirebaseUnauthenticatedAccount account = new FirebaseUnauthenticatedAccount(uniqueUserID, tokenProvider);
        onSignIn(account);
    }

    @Override
    public void startSignIn() {
        final String userID = uniqueUserID;
        IDTokenProvider tokenProvider = new IDTokenProvider() {
            @Override
            public void refreshTokenImpl() {
                UnauthenticatedAccountManager.this.onTokenRequestRefreshSuccess("unauthenticated-user:" + userID, System.currentTimeMillis() / 1000 + 3600);
            }

            @Override
            public void getRefreshTokenNowBlocking() {
                UnauthenticatedAccountManager.this.onTokenRequestRefreshSuccess("unauthenticated-user:" + userID, System.currentTimeMillis() / 1000 + 3600);
            }
        };
        FirebaseUnauthenticatedAccount account = new FirebaseUnauthenticatedAccount(uniqueUserID, tokenProvider);
        onSignIn(account);
    }

    @Override
    public void startSignOut() {
        onSignedOut();
    }

    @Override
    public void startSignOut(SignOutCallback callback) {
        // Only the given callback is told; unlike the overload without a callback, the manager's
        // own onSignedOut is not invoked.
        callback.onSignedOut();
    }

    @Override
    public void startIDTokenRequest() {
        // The expiry is in seconds: a clock of 5,000,000 ms gives 5000, so the token expires at
        // 8600.
        onTokenRequestSuccess("unauthenticated-user:" + uniqueUserID, System.currentTimeMillis() / 1000 + 3600);
    }

    @Override
    public void refreshIDTokenRequest() {
        onTokenRequestRefreshSuccess("unauthenticated-user:" + uniqueUserID, System.currentTimeMillis() / 1000 + 3600);
    }

    @Override
    public Array<AuthProvider> getPossibleProviders() {
        return authProviders;
    }

    @Override
    public Array<AuthProvider> getLinkedProviders() {
        return authProviders;
    }

    @Override
    public void linkToProvider(AuthProvider authProvider, LinkAccountCallback callback) {
        callback.onSuccess();
    }

    @Override
    public void unlinkFromProvider(AuthProvider authProvider, UnlinkAccountCallback callback) {
        callback.onSuccess();
    }

    @Override
    protected void getFirebaseInstallationToken(FirebaseInstallationCallBack token) {
        // No installation token exists here, so the callback gets a fixed marker string at once.
        token.onComplete("NotSupported");
    }

    @Override
    public void forceSignOut() {

    }

    @Override
    public String getIdentifierForProvider(AuthProvider authProvider) {
        return "Pat Example";
    }
}
